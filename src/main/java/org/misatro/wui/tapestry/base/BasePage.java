/*
 * Base class for the pages and components here. It reads the logged-in user from the Acegi
 * security context and builds links to Acegi's login and logout URLs under the web application's
 * context path. It also turns the user name into an LDAP DN through the repository's template. The
 * injected repository and the display.debug.info setting are exposed to subclasses and templates.
 */
package org.misatro.wui.tapestry.base;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.userdetails.UserDetails;
import org.apache.tapestry.Link;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.internal.services.LinkImpl;
import org.apache.tapestry.internal.services.ResponseImpl;
import org.apache.tapestry.ioc.annotations.Value;
import org.apache.tapestry.services.RequestGlobals;
import org.misatro.ldap.repository.LdapEntryRepository;

public class BasePage {
		
	public final static String BASE_DN = "dc=misatro,dc=org";
	public final static String RDN_ATTRIBUTE = "uid";
	
	@Inject
	private RequestGlobals requestGlobals;
	
	@Inject
	private LdapEntryRepository entryRepository;
	
	@Inject
	@Value("${display.debug.info}")
	private boolean debug;

	/**
	 * Returns null when there is no authentication, no principal, or a principal held as a plain
	 * String rather than a UserDetails object.
	 */
	public UserDetails getUserDetails() {
	    Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
	    UserDetails tapestryPrincipal = null;

	    if (authentication != null) {
	      Object acegiPrincipal = authentication.getPrincipal();
	      if (acegiPrincipal != null) {
	        if (acegiPrincipal instanceof String) {
	          tapestryPrincipal = null;
	        } else {
	          tapestryPrincipal = (UserDetails) acegiPrincipal;
	        }
	      }
	    }
		return tapestryPrincipal;
	}
	
    public Link getLoginTriggerLink() {
        // The path is the context path plus Acegi's check URL, which its authentication filter
        // handles.
        return new LinkImpl(
          new ResponseImpl(requestGlobals.getHTTPServletResponse()),
          requestGlobals.getRequest().getContextPath(), "j_acegi_security_check");
    }

    public Link getLogoutTriggerLink() {
        return new LinkImpl(
          new ResponseImpl(requestGlobals.getHTTPServletResponse()),
          requestGlobals.getRequest().getContextPath(), "j_acegi_logout");
    }
    
    /**
     * Fills the first "{0}" of the repository's DN template with the user name, e.g.
     * "uid={0},dc=misatro,dc=org" and user "u1" give "uid=u1,dc=misatro,dc=org". Returns null
     * when no user is logged in or the result is not a valid DN.
     */
    public LdapName getUserDn() {
    	UserDetails details = getUserDetails();
    	if ( null == details) {
    		return null;
    	}
        String template = entryRepository.getUserDnTemplate();
    	// Quoting matters here: braces are regex syntax, and a user name holding $ or \ would
    	// otherwise be read as a group reference.
    	template = template.replaceFirst(Pattern.quote("{0}"), Matcher.quoteReplacement(details.getUsername()));
    	LdapName userDn = null;
        try {
			userDn = new LdapName(template);
		} catch (InvalidNameException e) {
			// ignore;
		}
		return userDn;
    }
    
    // GETTERS / SETTERS

	public boolean getDebug() {
		return debug;
	}
    
    public LdapEntryRepository getEntryRepository() {
		return entryRepository;
	}
}
