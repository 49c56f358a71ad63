/*
 * Login form component. On render it shows why the last Acegi login failed, and on a valid submit
 * it stores the entered user name and password in the HTTP session and redirects to Acegi's check
 * URL. The failure shows only when the request carries a login_error parameter and an existing
 * session still holds Acegi's last exception. Its localized message then becomes errorMessage and
 * the persisted feedback message is cleared.
 */
package org.misatro.wui.tapestry.components;

import org.acegisecurity.ui.webapp.AuthenticationProcessingFilter;
import org.apache.tapestry.Link;
import org.apache.tapestry.annotations.Component;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.annotations.SetupRender;
import org.apache.tapestry.corelib.components.Form;
import org.apache.tapestry.ioc.Messages;
import org.apache.tapestry.services.RequestGlobals;
import org.apache.tapestry.services.Session;
import org.misatro.wui.tapestry.base.BasePage;

public class AcegiLogin extends BasePage {

	private String username;
	
	private String password;
	
	private String emailAddress;
	
	@Component
	private Form acegiForm;
	
	private String errorMessage;
	
	/**
	 * Kept in the session between requests until a login error clears it to an empty string.
	 */
	@Persist
	private String feedbackMessage;
	
	/**
	 * BasePage keeps its own RequestGlobals private, so this component injects a separate one.
	 */
	@Inject
	private RequestGlobals requestGlobals;
	
	@Inject
	private Messages messages;
	
	@SetupRender
	public void setup() {
		
		// Check errors of acegi login
	    String error = requestGlobals.getRequest().getParameter("login_error");
	    if (null != error)
	    {
	    	// With false, no session is created just to look; without one there is no stored
	    	// exception to show.
	    	Session session = requestGlobals.getRequest().getSession(false);
		   	if (null != session)
		   	{
		   		Exception exception = (Exception) session.getAttribute("ACEGI_SECURITY_LAST_EXCEPTION");
		   		if (null != exception)
		   		{
		   			errorMessage = exception.getLocalizedMessage();
		   			feedbackMessage = "";
		   		}
		   	}
	    }
	}
	
	/**
	 * Returning the Link makes Tapestry redirect to Acegi's check URL, whose filter takes the user
	 * name and password left in the session as j_username and j_password.
	 */
	Object onSuccess() {
		Link acegiLoginLink = getLoginTriggerLink();
		
		// With true, a session is created if needed, since the credentials must be there when the
		// redirected request reaches Acegi.
		Session session = requestGlobals.getRequest().getSession(true);
		session.setAttribute(AuthenticationProcessingFilter.ACEGI_SECURITY_FORM_USERNAME_KEY, username);
		session.setAttribute(AuthenticationProcessingFilter.ACEGI_SECURITY_FORM_PASSWORD_KEY, password);
		return acegiLoginLink;
	}
	
	// GETTERS / SETTERS
	
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getFeedbackMessage() {
		return feedbackMessage;
	}
	public void setFeedbackMessage(String feedbackMessage) {
		this.feedbackMessage = feedbackMessage;
	}
	public Form getAcegiForm() {
		return acegiForm;
	}
	public void setAcegiForm(Form form) {
		this.acegiForm = form;
	}
	public Messages getMessages() {
		return messages;
	}
	public void setMessages(Messages messages) {
		this.messages = messages;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
