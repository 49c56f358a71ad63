package org.misatro.ldap.core;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.misatro.eschema.ESchemaLoader;
import org.misatro.eschema.IESchemaClassDefinition;

/**
 * Gives JNDI facades on the directory configured by <tt>ldap.url</tt>, <tt>ldap.base.dn</tt>,
 * <tt>ldap.bind.dn</tt>, <tt>ldap.bind.password</tt> and <tt>ldap.schema</tt> (the class-path name of the
 * extended schema file). User facades bind with <tt>ldap.bind.dn</tt> whoever the user is: the application,
 * not the server, decides what each user may do.
 */
public class LdapFacadeFactory implements ILdapFacadeFactory {

	private final String url;

	private final LdapName baseName;

	private final String bindDn;

	private final String bindPassword;

	private final Map<String, IESchemaClassDefinition> schema;

	/**
	 * @param configuration
	 *            the properties of configuration.properties
	 * @throws IllegalArgumentException
	 *             when a key is missing, the base DN is invalid or the schema cannot be read
	 */
	public LdapFacadeFactory(Properties configuration) {
		this.url = required(configuration, "ldap.url");
		try {
			this.baseName = new LdapName(required(configuration, "ldap.base.dn"));
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException("Invalid ldap.base.dn", e);
		}
		this.bindDn = required(configuration, "ldap.bind.dn");
		this.bindPassword = required(configuration, "ldap.bind.password");
		this.schema = ESchemaLoader.load(required(configuration, "ldap.schema"));
	}

	public ILdapFacade getAnonymousFacade() {
		return new LdapFacade(environment(null, null), baseName, schema);
	}

	/**
	 * The dn is not used to bind: every user facade binds with ldap.bind.dn.
	 */
	public ILdapFacade getUserFacade(String dn) {
		return new LdapFacade(environment(bindDn, bindPassword), baseName, schema);
	}

	private Hashtable<String, String> environment(String principal, String credentials) {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		environment.put(Context.PROVIDER_URL, url);
		environment.put("com.sun.jndi.ldap.connect.timeout", "10000");
		if (null == principal) {
			environment.put(Context.SECURITY_AUTHENTICATION, "none");
		} else {
			environment.put(Context.SECURITY_AUTHENTICATION, "simple");
			environment.put(Context.SECURITY_PRINCIPAL, principal);
			environment.put(Context.SECURITY_CREDENTIALS, credentials);
		}
		return environment;
	}

	private static String required(Properties configuration, String key) {
		String value = configuration.getProperty(key);
		if (null == value || 0 == value.trim().length()) {
			throw new IllegalArgumentException("Missing configuration key " + key);
		}
		return value.trim();
	}
}
