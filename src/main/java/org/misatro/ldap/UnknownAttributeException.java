package org.misatro.ldap;

/**
 * Thrown when an attribute is set on an entry whose object classes do not define it.
 */
public class UnknownAttributeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownAttributeException(String message) {
		super(message);
	}
}
