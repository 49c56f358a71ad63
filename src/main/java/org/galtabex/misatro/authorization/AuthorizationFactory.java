package org.galtabex.misatro.authorization;

/**
 * PLACEHOLDER, replaced by the rules-based implementation (issue 3).
 */
public class AuthorizationFactory {

	public IAuthorizationModule get(String clientName) {
		throw new UnsupportedOperationException();
	}
}
