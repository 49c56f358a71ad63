/*
 * Repository that reads and writes LDAP entries through a facade chosen per acting DN, checking
 * rights with an authorization module. Write calls ask the module whether the acting DN holds ADD,
 * DELETE or MODIFY on the target before calling the facade. Reads check READ first, or fetch and
 * then drop entries the caller may not read. Updates pass through the entry type analyzer and
 * post-processor chain, and the resulting modification map drives a single LDAP write.
 * setAuthorizationFactory must be called before any rights check.
 */
package org.misatro.ldap.repository.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.misatro.ldap.core.ILdapFacade;
import org.misatro.ldap.core.ILdapFacadeFactory;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.PostProcessingException;
import org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.misatro.ldap.repository.DataStorageException;
import org.misatro.ldap.repository.LdapEntryRepository;
import org.galtabex.misatro.authorization.AuthorizationFactory;
import org.galtabex.misatro.authorization.IAuthorizationModule;
import org.galtabex.misatro.authorization.MisatroAuthorizationException;

/**
 * Default implementation of the <tt>LdapEntryRepository</tt>.
 * 
 */
public class DefaultLdapEntryRepository implements LdapEntryRepository {

	/** The entry post-processor to use. */
	private EntryPostProcessor entryPostProcessor;

	/** The entry type analyzer. */
	private EntryTypeAnalyzer entryTypeAnalyzer;

	/** The LDAP entry factory. */
	private ILdapFacadeFactory facadeFactory;

	/** The authorization factory. */
	private AuthorizationFactory authorizationFactory;

	/** The authorization module for this repository. */
	private IAuthorizationModule authorizationModule;

	/** The identifier template for LDAP users accounts. */
	private String userDnTemplate;

	/**
	 * Return the LDAP facade bound to the given DN, or the anonymous facade
	 * when no DN is given.
	 * 
	 * @return the facade
	 */
	private ILdapFacade getFacade(final Name authDn) {
		// A null DN selects the anonymous facade; otherwise the facade is bound to the DN's string
		// form.
		if (null == authDn) {
			return facadeFactory.getAnonymousFacade();
		}
		return facadeFactory.getUserFacade(authDn.toString());
	}

	/**
	 * Check whether authDn holds the given rights on the entry dn, using the
	 * type of the entry's last RDN as attribute name.
	 */
	private boolean evalEntry(final Name authDn, final Name dn, final int rights) {
		Properties props = new Properties();
		try {
			// For an LdapName the highest index is the leftmost RDN, so for
			// "uid=u1,ou=people,dc=org" the attribute name passed to the module is "uid".
			props.setProperty(IAuthorizationModule.ATTRIBUTE_NAME, new Rdn(dn.get(dn.size() - 1))
					.getType());
		} catch (InvalidNameException e) {
			// A malformed leftmost RDN is rethrown unchecked, so callers see a RuntimeException
			// rather than an authorization failure.
			throw new RuntimeException("Error when retrieving the RDN of the user with DN '" + dn + "'");
		}
		// authDn is converted with toString, so rights checks need a non-null acting DN.
		return authorizationModule.eval(authDn.toString(), dn.toString(), rights, props);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#create(javax.naming.Name,
	 * org.misatro.ldap.objects.IELdapEntry)
	 */
	public void create(final Name authDn, final IELdapEntry entry) throws DataStorageException,
			MisatroAuthorizationException {
		/* Create sub-context. */
		if (!evalEntry(authDn, entry.getDn(), IAuthorizationModule.ADD)) {
			throw new MisatroAuthorizationException("You do not have sufficient rights to create this entry:"
					+ entry.toString());
		}
		// Any facade failure during creation is wrapped as a DataStorageException. The rights
		// check above runs first, so a denied caller never reaches the directory.
		try {
			this.getFacade(authDn).createSubcontext(entry);
		} catch (Exception e) {
			throw new DataStorageException(e);
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#get(javax.naming.Name,
	 * javax.naming.Name)
	 */
	public IELdapEntry get(final Name authDn, final Name dn) throws MisatroAuthorizationException {
		/* Check DN. */
		if (null == dn) {
			// A null DN yields null before any rights check or directory access.
			return null;
		}

		if (!evalEntry(authDn, dn, IAuthorizationModule.READ)) {
			throw new MisatroAuthorizationException("DN '" + authDn + "' has not sufficient rights to access entry '"
					+ dn + "'");
		}

		return getFacade(authDn).lookup(dn);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#delete(javax.naming.Name,
	 * javax.naming.Name)
	 */
	public void delete(final Name authDn, final Name dn) throws MisatroAuthorizationException {
		if (!evalEntry(authDn, dn, IAuthorizationModule.DELETE)) {
			throw new MisatroAuthorizationException("You do not have sufficient rights to view the entry mathcing DN: "
					+ dn.toString());
		}
		getFacade(authDn).destroySubcontext(dn);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#update(javax.naming.Name,
	 * org.misatro.ldap.objects.IELdapEntry)
	 */
	public void update(final Name authDn, final IELdapEntry input) throws MisatroAuthorizationException,
			DataStorageException {
		// A null entry is ignored silently, and neither post-processing nor any rights check runs.
		if (null == input) {
			return;
		}
		IELdapEntry entry;

		try {
			// Post-processing returns the entry whose modification map is written below, and a
			// filter's PostProcessingException becomes a DataStorageException.
			entry = postProcess(input);
		} catch (PostProcessingException e) {
			throw new DataStorageException(e);
		}

		/* Execute modifications. */
		if (null == entry || null == entry.getModifications()) {
			// Filters signal failure by returning null, and a processed entry without a
			// modification map cannot be written, so both end the update here.
			throw new DataStorageException("An error happen during post processing.");
		}
		List<ModificationItem> modifications = new ArrayList<ModificationItem>();

		// Each map entry pairs an attribute id with a DirContext modification code such as
		// ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
		for (Map.Entry<String, Integer> item : entry.getModifications().entrySet()) {
			ModificationItem modificationItem;
			if (DirContext.REMOVE_ATTRIBUTE == item.getValue()) {
				// A REMOVE_ATTRIBUTE item with a value-less attribute deletes the whole attribute,
				// so the entry's own values are not consulted.
				modificationItem = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(item.getKey()));
			} else {
				IELdapAttribute attribute = entry.getAttribute(item.getKey());
				if (null == attribute) {
					// Any modification other than removal needs the attribute present in the entry
					// to supply its values.
					throw new RuntimeException("An attribute marked as modified is not in the entry");
				}
				Attribute modifierAttribute = new BasicAttribute(item.getKey());
				for (IByteString value : attribute.getValues()) {
					// Each value is sent as its string form when that is non-null and non-empty,
					// else as its raw bytes. Values with neither a usable string nor bytes are
					// dropped.
					if (null != value.stringValue() && !"".equals(value.stringValue())) {
						modifierAttribute.add(value.stringValue());
					} else {
						if (null != value.value()) {
							modifierAttribute.add(value.value());
						}
					}
				}
				modificationItem = new ModificationItem(item.getValue(), modifierAttribute);
			}
			modifications.add(modificationItem);
		}

		ModificationItem[] modificationItems = modifications.toArray(new ModificationItem[modifications.size()]);

		Properties props = new Properties();
		// Every attribute is checked for MODIFY before anything is written, so one denied
		// attribute rejects the whole update and leaves the directory unchanged. The same
		// Properties object is reused, with its attribute name overwritten on each pass.
		for (ModificationItem item : modificationItems) {
			props.setProperty(IAuthorizationModule.ATTRIBUTE_NAME, item.getAttribute().getID());
			if (!authorizationModule.eval(authDn.toString(), entry.getDn().toString(), IAuthorizationModule.MODIFY,
					props)) {
				throw new MisatroAuthorizationException("You do not have sufficient rights to modify the attribute ':"
						+ item.getAttribute().getID() + "' for entry " + input.getDn().toString());
			}
		}

		// All modifications go in one modifyAttributes call on the processed entry's DN.
		this.getFacade(authDn).modifyAttributes(entry.getDn(), modificationItems);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#move(javax.naming.Name,
	 * javax.naming.Name, javax.naming.Name)
	 */
	public void move(final Name authDn, final Name fromDn, final Name toDn) throws MisatroAuthorizationException {
		// A move needs the ADD right on both the source and the target DN. The check
		// short-circuits, so the target is not evaluated when the source is denied.
		if (!evalEntry(authDn, fromDn, IAuthorizationModule.ADD) || !evalEntry(authDn, toDn, IAuthorizationModule.ADD)) {
			throw new MisatroAuthorizationException("You do not have sufficient rights to move the entry mathcing DN:"
					+ fromDn.toString());
		}

		getFacade(authDn).rename(fromDn, toDn);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#getAllChildren(javax.
	 * naming.Name, javax.naming.Name)
	 */
	public List<IELdapEntry> getAllChildren(final Name authDn, final Name dn) {
		// Children are fetched first, then each one the caller cannot READ is dropped, so the
		// returned list may be shorter than the facade's.
		List<IELdapEntry> allChildren = getFacade(authDn).fetchChildren(dn);
		List<IELdapEntry> authzChildren = new ArrayList<IELdapEntry>();
		for (IELdapEntry child : allChildren) {
			if (evalEntry(authDn, child.getDn(), IAuthorizationModule.READ)) {
				authzChildren.add(child);
			}
		}
		return authzChildren;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#getDirectChildren(javax
	 * .naming.Name, javax.naming.Name)
	 */
	public List<IELdapEntry> getDirectChildren(final Name authDn, final Name dn) {
		// objectClass=* matches every entry, so this returns every entry one level below dn that
		// passes the READ check.
		List<IELdapEntry> directChildren = getFacade(authDn).searchOneLevelScope(dn, "objectClass=*");
		List<IELdapEntry> authzChildren = new ArrayList<IELdapEntry>();
		for (IELdapEntry child : directChildren) {
			if (evalEntry(authDn, child.getDn(), IAuthorizationModule.READ)) {
				authzChildren.add(child);
			}
		}
		return authzChildren;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#search(javax.naming.Name,
	 * javax.naming.Name, java.lang.String, int)
	 */
	public List<IELdapEntry> search(final Name authDn, final Name dn, final String filter, final int scope) {
		List<IELdapEntry> entries = null;
		// OBJECT_SCOPE ignores the filter and passes null. Any scope other than the three
		// SearchControls constants leaves entries null, so the method returns null rather than an
		// empty list.
		switch (scope) {
		case SearchControls.OBJECT_SCOPE:
			entries = getFacade(authDn).searchBaseLevel(dn, null);
			break;
		case SearchControls.ONELEVEL_SCOPE:
			entries = getFacade(authDn).searchOneLevelScope(dn, filter);
			break;
		case SearchControls.SUBTREE_SCOPE:
			entries = getFacade(authDn).fetchChildren(dn, filter);
			break;
		default:
			break;
		}
		List<IELdapEntry> authzEntries = null;
		if (null != entries) {
			authzEntries = new ArrayList<IELdapEntry>();
			for (IELdapEntry entry : entries) {
				// Null entries from the facade are skipped before their DN is checked.
				if (null != entry && evalEntry(authDn, entry.getDn(), IAuthorizationModule.READ)) {
					authzEntries.add(entry);
				}
			}
		}
		return authzEntries;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.misatro.ldap.repository.LdapEntryRepository#getBase()
	 */
	public Name getBase() {
		// The base name is read through the anonymous facade, whatever the caller.
		return getFacade(null).getBaseName();
	}

	/**
	 * @return the userDnTemplate
	 */
	public String getUserDnTemplate() {
		return userDnTemplate;
	}

	/**
	 * @param userDnTemplate
	 *            the userDnTemplate to set
	 */
	public void setUserDnTemplate(String userDnTemplate) {
		this.userDnTemplate = userDnTemplate;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#getDnPath(javax.naming.
	 * Name, javax.naming.Name)
	 */
	public List<Name> getDnPath(final Name fromRootDn, final Name toChildDn) {
		List<Name> path = new ArrayList<Name>();

		// Check input parameters.
		if (null == fromRootDn || fromRootDn.isEmpty() || null == toChildDn || toChildDn.isEmpty()
				|| !toChildDn.startsWith(fromRootDn)) {
			// Null or empty DNs, or a child not under the root, give an empty path rather than an
			// error.
			return path;
		}

		/* Create two mutable instances of the provided DNs. */
		Name copyChildDn = (Name) toChildDn.clone();
		// Clones are needed because Name.remove and Name.add mutate in place, and the caller's DNs
		// must not change.
		Name copyRootDn = (Name) fromRootDn.clone();

		/* Remove the base DNs elements from the current child DN. */
		for (int i = 0; i < copyRootDn.size(); i++) {
			try {
				// In an LdapName index 0 is the rightmost RDN, so removing index 0 once per root
				// component strips the root suffix. Root "dc=org" and child
				// "uid=u1,ou=people,dc=org" leave "uid=u1,ou=people".
				copyChildDn.remove(0);
			} catch (InvalidNameException e) {
				return path;
			}
		}

		/* Add the root base name. */
		path.add(fromRootDn);

		/* Walk The DN, adding each intermediate steps. */
		for (int i = 0; i < copyChildDn.size(); i++) {
			try {
				// Appending each remaining RDN from the root outward gives "ou=people,dc=org" then
				// "uid=u1,ou=people,dc=org". The example's path therefore holds three names,
				// starting with the root itself.
				copyRootDn.add(copyChildDn.get(i));
				// Each step is cloned because copyRootDn keeps growing; storing it directly would
				// make every path element the same object. The cast requires the Names to be
				// LdapName instances.
				LdapName currentName = (LdapName) copyRootDn.clone();
				path.add(currentName);
			} catch (InvalidNameException e) {
				return path;
			}
		}

		return path;
	}

	/**
	 * Process on the entry before performing update.
	 * 
	 * @param entry
	 *            the original entry
	 * @return the processed entry
	 * @throws PostProcessingException
	 *             thrown when an error happened.
	 */
	private IELdapEntry postProcess(IELdapEntry entry) throws PostProcessingException {
		// Entries the analyzer cannot specialize skip the post-processor and are returned as
		// given, so update writes their own modifications.
		IELdapEntry specialized = entryTypeAnalyzer.getSpecializedEntry(entry);
		if (null == specialized) {
			return entry;
		}
		return entryPostProcessor.process(specialized);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#getDnPath(javax.naming.
	 * Name)
	 */
	public List<Name> getDnPath(final Name toChildDn) {
		// The path starts at the directory base read from the anonymous facade.
		return getDnPath(getBase(), toChildDn);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#setFacadeFactory(org
	 * .misatro.ldap.core.ILdapFacadeFactory)
	 */
	public void setFacadeFactory(ILdapFacadeFactory facadeFactory) {
		this.facadeFactory = facadeFactory;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#setEntryPostProcessor
	 * (org.misatro.ldap.postprocessing.exec.EntryPostProcessor)
	 */
	public void setEntryPostProcessor(EntryPostProcessor postProcessor) {
		entryPostProcessor = postProcessor;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see
	 * org.misatro.ldap.repository.LdapEntryRepository#setEntryTypeAnalyzer
	 * (org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer)
	 */
	public void setEntryTypeAnalyzer(EntryTypeAnalyzer typeAnalyzer) {
		this.entryTypeAnalyzer = typeAnalyzer;
	}

	public void setAuthorizationFactory(AuthorizationFactory authorizationFactory) {
		this.authorizationFactory = authorizationFactory;
		// The authorization module is resolved once, keyed by this class's name. The factory must
		// therefore be set before any rights check, and setting it again replaces the module.
		this.authorizationModule = this.authorizationFactory.get(DefaultLdapEntryRepository.class.getName());
	}
}
