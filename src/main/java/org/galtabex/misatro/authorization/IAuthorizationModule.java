package org.galtabex.misatro.authorization;

import java.util.Properties;

/**
 * Decides whether a user holds rights on an entry.
 */
public interface IAuthorizationModule {

	int READ = 8;
	int MODIFY = 16;
	int ADD = 32;
	int DELETE = 64;

	/** The property that names the attribute the request is about. */
	String ATTRIBUTE_NAME = "org.galtabex.misatro.authorization.ldap.attribute.name";

	/**
	 * True only when every requested right bit is granted to userDn on entryDn.
	 */
	boolean eval(String userDn, String entryDn, int rights, Properties props);
}
