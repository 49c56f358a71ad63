package org.misatro.wui.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.acegisecurity.ui.webapp.AuthenticationProcessingFilter;

/**
 * Acegi's login filter, taking the user name and password that the login form left in the session
 * instead of request parameters, so that they never travel in a URL. Each is removed once read.
 */
public class SessionCredentialsProcessingFilter extends AuthenticationProcessingFilter {

	protected String obtainUsername(HttpServletRequest request) {
		return take(request, ACEGI_SECURITY_FORM_USERNAME_KEY);
	}

	protected String obtainPassword(HttpServletRequest request) {
		return take(request, ACEGI_SECURITY_FORM_PASSWORD_KEY);
	}

	private static String take(HttpServletRequest request, String key) {
		HttpSession session = request.getSession(false);
		if (null == session) {
			return null;
		}
		String value = (String) session.getAttribute(key);
		session.removeAttribute(key);
		return value;
	}
}
