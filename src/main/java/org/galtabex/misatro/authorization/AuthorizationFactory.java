package org.galtabex.misatro.authorization;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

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
		Properties rules;
		try {
			rules = PropertiesLoaderUtils.loadProperties(new ClassPathResource(resource, AuthorizationFactory.class
					.getClassLoader()));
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
