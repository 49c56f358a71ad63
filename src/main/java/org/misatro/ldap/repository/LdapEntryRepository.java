package org.misatro.ldap.repository;

import java.util.List;

import javax.naming.Name;

import org.misatro.ldap.core.ILdapFacadeFactory;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.galtabex.misatro.authorization.AuthorizationFactory;
import org.galtabex.misatro.authorization.MisatroAuthorizationException;

/**
 * This class contains generic methods to manipulate the LDAP directory content.
 * 
 */
public interface LdapEntryRepository {

	/**
	 * Set the entry factory.
	 * 
	 * @param facadeFactory
	 *            the entry factory
	 */
	void setFacadeFactory(ILdapFacadeFactory facadeFactory);

	/**
	 * Set the authorization factory.
	 * 
	 * @param authorizationFactory
	 *            the authorization factory.
	 */
	public void setAuthorizationFactory(AuthorizationFactory authorizationFactory);

	/**
	 * Set the entry type analyzer.
	 * 
	 * @param typeAnalyzer
	 *            the entry type analyzer instance
	 */
	void setEntryTypeAnalyzer(EntryTypeAnalyzer typeAnalyzer);

	/**
	 * Set the entry post processor.
	 * 
	 * @param postProcessor
	 *            the post processor instance.
	 */
	void setEntryPostProcessor(EntryPostProcessor postProcessor);

	/**
	 * Create an entry in the LDAP server.
	 * 
	 * @param entry
	 *            the entry to create
	 * @throws DataStorageException
	 *             thrown on storage error
	 */
	void create(final Name authDn, final IELdapEntry entry) throws DataStorageException,
			MisatroAuthorizationException;

	/**
	 * Retrieve an entry from the LDAP server based on its distinguished name.
	 * 
	 * @param dn
	 *            the entry's distinguished name
	 * @return the entry retrieved from the server or null if not found
	 * @throws DataStorageException
	 *             throw on storage error
	 */
	IELdapEntry get(final Name authDn, final Name dn) throws DataStorageException, MisatroAuthorizationException;

	/**
	 * Delete an entry from the LDAP server based on its distinguished name.
	 * 
	 * @param dn
	 *            the distinguished name
	 * @throws DataStorageException
	 *             thrown on storage error
	 */
	void delete(final Name authDn, final Name dn) throws DataStorageException, MisatroAuthorizationException;

	/**
	 * Update the recorded entry based on the entry's POJO descriptor.
	 * 
	 * @param t
	 *            the updated entry
	 * @throws DataStorageException
	 *             thrown on storage error
	 */
	void update(final Name authDn, final IELdapEntry t) throws DataStorageException, MisatroAuthorizationException;

	/**
	 * Move an entry to another place in the DIT.
	 * 
	 * @param fromDn
	 *            the current DN of the entry
	 * @param toDn
	 *            the target DN for the entry
	 * @throws DataStorageException
	 *             thrown on storage error
	 */
	void move(final Name authDn, final Name fromDn, final Name toDn) throws DataStorageException,
			MisatroAuthorizationException;

	/**
	 * Return a list of all the children of a node, given the its DN.
	 * 
	 * @param dn
	 *            the parent node
	 * @return the list of children
	 */
	List<IELdapEntry> getAllChildren(final Name authDn, final Name dn);

	/**
	 * Return a list of the direct children of a node in the LDAP DIT.
	 * 
	 * @param dn
	 *            the parent node's DN
	 * @return the direct children of the parent node
	 */
	List<IELdapEntry> getDirectChildren(final Name authDn, final Name dn);

	/**
	 * Return a list of entries matching a filter.
	 * 
	 * @param dn
	 *            the initial research node DN
	 * @param filter
	 *            the research filter
	 * @param scope
	 *            the LDAP search scope
	 * @return the list of matching entries
	 */
	List<IELdapEntry> search(final Name authDn, final Name dn, final String filter, final int scope);

	/**
	 * Return the base DN associated with the managed LDAP directory.
	 * 
	 * @return the base DN of the directory
	 */
	Name getBase();

	/**
	 * Return a list of distinguished name from a directory root node, to a
	 * specific DN.
	 * 
	 * @param fromRootDn
	 *            the initial directory root node
	 * @param toChildDn
	 *            the final child for which to return the hierarchy path
	 * @return the list of DNs from fromRoot to toChild
	 */
	List<Name> getDnPath(final Name fromRootDn, final Name toChildDn);

	/**
	 * Return a list of distinguished name from the directory root to a specific
	 * dn.
	 * 
	 * @param toChildDn
	 *            the DN of the final leaf
	 * @return the path from root node to the final leaf
	 */
	List<Name> getDnPath(final Name toChildDn);

	/**
	 * Return the identifier template for LDAP users accounts.
	 * 
	 * @return the template
	 */
	String getUserDnTemplate();

	/**
	 * Set the identifier template for LDAP users accounts.
	 * 
	 * @param userDnTemplate
	 *            the template
	 */
	void setUserDnTemplate(String userDnTemplate);
}
