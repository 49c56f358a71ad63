package org.misatro.eschema;

import java.util.Set;

/**
 * Extended schema of one LDAP object class: the attributes it requires and allows.
 */
public interface IESchemaClassDefinition {

	String getClassName();

	/** The definition of an attribute of this class, or null when the class has no such attribute. */
	IESchemaAttributeDefinition getAttributeDefinition(String attributeName);

	Set<String> getRequiredAttributeNames();

	Set<String> getOptionalAttributeNames();
}
