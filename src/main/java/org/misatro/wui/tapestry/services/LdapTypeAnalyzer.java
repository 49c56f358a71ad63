package org.misatro.wui.tapestry.services;

/**
 * Interface for translating a LdapType to a Tapestry component.
 * <p/>
 * Each implementation provides a different mapping of ldap type to a representative type in Tapestry.
 */
public interface LdapTypeAnalyzer
{
    /**
     * Given a ldap type, translate it to a registered type
     * 
     * @param ldapType
     *            String that represents the ldap type, such as "string", "i18nstring".
     * @return Returns String Tapestry's implementation of any given, provided LDAP type, or <code>null</code> if no
     *         mapping for that ldap type exists.
     */
    String identifyDataType(String ldapType);
}
