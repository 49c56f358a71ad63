package org.misatro.ldap.core;

import java.util.List;

import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.directory.ModificationItem;

import org.misatro.ldap.objects.IELdapEntry;

/**
 * Directory operations on entries. Failures other than createSubcontext's are thrown unchecked.
 */
public interface ILdapFacade {

	/** The entry, or null when there is none with this DN. */
	IELdapEntry lookup(Name dn);

	void createSubcontext(IELdapEntry entry) throws NamingException;

	void destroySubcontext(Name dn);

	void modifyAttributes(Name dn, ModificationItem[] modifications);

	void rename(Name oldDn, Name newDn);

	/** Subtree search of every entry below dn, without dn itself. */
	List<IELdapEntry> fetchChildren(Name dn);

	/** Subtree search below dn with a filter, without dn itself. */
	List<IELdapEntry> fetchChildren(Name dn, String filter);

	/** One-level search under dn with a filter. */
	List<IELdapEntry> searchOneLevelScope(Name dn, String filter);

	/** Base-level search of dn itself; a null filter matches any entry. */
	List<IELdapEntry> searchBaseLevel(Name dn, String filter);

	Name getBaseName();
}
