package org.misatro.ldap.objects;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.naming.ldap.LdapName;

import org.misatro.eschema.IESchemaClassDefinition;
import org.misatro.ldap.UnknownAttributeException;

/**
 * A directory entry with the schema definitions of its object classes.
 */
public interface IELdapEntry {

	LdapName getDn();

	IELdapAttribute getAttribute(String id);

	/**
	 * Sets the attribute and records the change in the modifications.
	 * 
	 * @throws UnknownAttributeException
	 *             when no class of the entry defines the attribute
	 */
	void setAttribute(IELdapAttribute attribute) throws UnknownAttributeException;

	Set<IELdapAttribute> getAttributes();

	Map<String, IELdapAttribute> getAttributesMap();

	Collection<IESchemaClassDefinition> getLdapClassDefinitions();

	/**
	 * Attribute id to DirContext operation code (ADD_ATTRIBUTE, REPLACE_ATTRIBUTE,
	 * REMOVE_ATTRIBUTE) for each attribute changed since the entry was read.
	 */
	Map<String, Integer> getModifications();
}
