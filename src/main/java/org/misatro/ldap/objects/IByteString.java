package org.misatro.ldap.objects;

import java.io.Serializable;

/**
 * One value of an LDAP attribute.
 */
public interface IByteString extends Serializable {

	/** The value as text. */
	String stringValue();

	/** The raw bytes of the value. */
	byte[] value();
}
