package org.galtabex.misatro.authorization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides the authorization module, built from rules read on the class path.
 * One module serves every client.
 */
public class AuthorizationFactory {

	/** The class path resource holding the shipped rules. */
	public static final String DEFAULT_RULES = "authorization.properties";

	/** The module handed to every client. */
	private final IAuthorizationModule module;

	/**
	 * Build the factory from the shipped rules.
	 */
	public AuthorizationFactory() {
		this(DEFAULT_RULES);
	}

	/**
	 * Build the factory from the rules in the given class path resource.
	 * 
	 * @param resource
	 *            the class path resource name of the rules
	 * @throws IllegalStateException
	 *             if the resource cannot be found or read
	 */
	public AuthorizationFactory(final String resource) {
		InputStream in = AuthorizationFactory.class.getClassLoader().getResourceAsStream(resource);
		if (null == in) {
			throw new IllegalStateException("Authorization rules resource '" + resource + "' not found");
		}
		Properties rules = new Properties();
		try {
			try {
				rules.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read authorization rules resource '" + resource + "'", e);
		}
		module = new RulesAuthorizationModule(rules);
	}

	/**
	 * Return the authorization module for a client.
	 * 
	 * @param clientName
	 *            the class name of the client
	 * @return the authorization module
	 */
	public IAuthorizationModule get(final String clientName) {
		return module;
	}
}
