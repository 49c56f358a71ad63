package org.galtabex.misatro.authorization;

/**
 * Thrown when a user lacks the rights for an operation.
 */
public class MisatroAuthorizationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MisatroAuthorizationException(String message) {
		super(message);
	}
}
