package org.misatro.ldap.objects;

import java.io.Serializable;
import java.util.Set;

import org.misatro.eschema.IESchemaAttributeDefinition;

/**
 * An LDAP attribute: its id, its values and, once it belongs to an entry, its schema definition.
 */
public interface IELdapAttribute extends Serializable {

	String getId();

	Set<IByteString> getValues();

	void setValues(Set<IByteString> values);

	/** The first value, or null when there is none. */
	IByteString getValue();

	/** Replaces every value by this one. */
	void setValue(IByteString value);

	boolean isEmpty();

	IESchemaAttributeDefinition getAttributeDefinition();
}
