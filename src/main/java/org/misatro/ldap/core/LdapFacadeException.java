package org.misatro.ldap.core;

/**
 * Unchecked wrapper of a directory failure, thrown by the facade operations.
 */
public class LdapFacadeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LdapFacadeException(String message, Throwable cause) {
		super(message, cause);
	}
}
