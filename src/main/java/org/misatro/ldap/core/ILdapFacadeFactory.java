package org.misatro.ldap.core;

/**
 * Gives the facades through which the directory is reached.
 */
public interface ILdapFacadeFactory {

	/** A facade bound anonymously. */
	ILdapFacade getAnonymousFacade();

	/** A facade acting for the user with this DN. */
	ILdapFacade getUserFacade(String dn);
}
