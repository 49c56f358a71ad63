/*
 * Grants every LDAP user the same single authority and ignores the user details passed in. The
 * role comes from the bean property, and afterPropertiesSet falls back to ROLE_ANONYMOUS when it
 * was left null.
 */
package org.misatro.ldap.acegi;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.ldap.LdapDataAccessException;
import org.acegisecurity.providers.ldap.LdapAuthoritiesPopulator;
import org.acegisecurity.userdetails.ldap.LdapUserDetails;
import org.springframework.beans.factory.InitializingBean;

public class ConstantAuthoritiesPopulator implements LdapAuthoritiesPopulator, InitializingBean {

    private static String DEFAULT_ROLE = "ROLE_ANONYMOUS";
    private String role;

    public GrantedAuthority[] getGrantedAuthorities(LdapUserDetails userDetails) throws LdapDataAccessException {
        // A new one-element array is built on each call and holds whatever role is set at that
        // moment.
        return new GrantedAuthorityImpl[]{new GrantedAuthorityImpl(role)};
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void afterPropertiesSet() throws Exception {
        if (null == role) {
            role = DEFAULT_ROLE;
        }
    }
}
