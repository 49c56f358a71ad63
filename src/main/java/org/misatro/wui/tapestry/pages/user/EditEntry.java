package org.misatro.wui.tapestry.pages.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.apache.tapestry.annotations.Component;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.annotations.SetupRender;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.FieldPostProcessingException;
import org.misatro.ldap.repository.DataStorageException;
import org.misatro.ldap.repository.LdapEntryRepository;
import org.misatro.wui.model.EntryBean;
import org.misatro.wui.model.EntryBeanFactory;
import org.misatro.wui.tapestry.base.BasePage;
import org.misatro.wui.tapestry.components.ldapentry.EditForm;
import org.galtabex.misatro.authorization.AuthorizationFactory;
import org.galtabex.misatro.authorization.IAuthorizationModule;
import org.galtabex.misatro.authorization.MisatroAuthorizationException;

/**
 * Page for the edition of an entry.
 */
public class EditEntry extends BasePage {
	/** The error shown when post processing fails on no field in particular. */
	private static final String POST_PROCESSING_ERROR = "An error has occured in post processing. You might not be able to correct it. Please contact your administrator.";

	private String dn;
	private boolean editing;
	private String errorMessage;
	
	@Persist
	private EntryBean entryBean;
	
	@Inject
	private LdapEntryRepository entryRepository;
	
	@Component
	private EditForm editEntry;
	
	@Inject
	private AuthorizationFactory authorizationFactory;
	private IAuthorizationModule authorizationModule;
	
	/**
	 * Fetches the authorization module once for this page instance, keyed by the class name.
	 */
	void pageLoaded() {
		// Get authorization module
		authorizationModule = authorizationFactory.get(EditEntry.class.getName());
	}
	
	/**
	 * Setup method
	 */
	@SetupRender
	void setup() {
		// Outside edit mode the persisted bean is dropped, so a fresh copy of the entry is loaded.
		if (!editing) {
			entryBean = null;
		}
		if (null != dn && null == entryBean) {
			try {
				// The bean is kept only once all its read restricted attributes are removed.
				EntryBean bean = EntryBeanFactory.create(
								entryRepository.get(getUserDn(), new LdapName(dn)));
				if (null == bean) {
					errorMessage = "The entry '" + dn + "' does not exist";
					return;
				}
				
				// Remove read restricted attributes
				Properties props = new Properties();
				// Removes each attribute the user may not read, iterating over a copy of the ids. The
				// property names the attribute being checked.
				for (String attributeId: new ArrayList<String>(bean.getAttributes().keySet())) {
					props.setProperty(IAuthorizationModule.ATTRIBUTE_NAME, attributeId);
					if (!authorizationModule.eval(getUserDn().toString(),
							bean.getDn(), IAuthorizationModule.READ, props)) {
						bean.getAttributes().remove(attributeId);
					}
				}
				entryBean = bean;
			
			} catch (InvalidNameException e) {
				errorMessage = "The DN '" + dn + "' is not valid";
			} catch (DataStorageException e) {
				errorMessage = "The entry '" + dn + "' could not be read";
			} catch (MisatroAuthorizationException e) {
				// Lack of read rights, like a bad DN or a storage failure, leaves the bean null. The
				// form is then not shown, so the message is shown by the page.
				errorMessage = "You do not have sufficient right to see the entry: '" + dn + "'";
			}
		}
	}

	/** 
	 * onActivate -> Edit the entry defined by context dn
	 * @param dn
	 */
	void onActivate(String dn) {
		this.dn = dn;
		this.editing = false;
	}
	
	/** 
	 * onActivate -> Edit the entry defined by context dn
	 * @param dn
	 * @param editing
	 */
	void onActivate(String dn, boolean editing) {
		this.dn = dn;
		this.editing = editing;
	}
	
	List<String> onPassivate() {
		// Always sends editing=true back, so the next request keeps the persisted bean and does
		// not reload it.
		return Arrays.asList(dn, "true");
	}
	
	void onPrepareFromEditentry() {
	}
	
	/**
	 * If it is in edit mode, apply changes to storage.
	 */
	String onCommitFromEditentry() {
		try {
			// Merges the edited bean into a freshly read copy of the entry before writing it back.
			IELdapEntry newEntry = EntryBeanFactory.merge(
					entryRepository.get(getUserDn(), new LdapName(dn)), entryBean);
			entryRepository.update(getUserDn(), newEntry);
			return "user/HomePage";
		} catch (Exception e) {
			// Storage errors keep the user on the page with form errors. Any other failure is
			// rethrown unchecked.
			if (e instanceof DataStorageException) {
				if (null == e.getCause())
				{
					editEntry.recordError(POST_PROCESSING_ERROR);
				}
				else
				{
					Throwable cause = e.getCause();
					if (cause instanceof FieldPostProcessingException)
					{
						FieldPostProcessingException fieldException = (FieldPostProcessingException) cause;
						// A post-processing failure with no field names records the general error.
						if (null == fieldException.getFieldNames() || fieldException.getFieldNames().size() <= 0)
						{
							editEntry.recordError(POST_PROCESSING_ERROR);
						}
						else
						{
							for (String field: fieldException.getFieldNames())
								editEntry.recordError("An error has occured in post processing the field '" + field
										+ "'. You might not be able to correct it. Please contact your administrator.");
						}
					}
					else
					{
						editEntry.recordError(POST_PROCESSING_ERROR);
					}
				}
				return null;
			}
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Click on reset! Restore the original entry bean.
	 */
	void onSelectedFromReset() {
		// With the bean cleared, the next setup reloads the entry from storage.
		entryBean = null;
	}

	/* getters & setters */
	public EntryBean getEntryBean() {
		return entryBean;
	}

	public void setEntryBean(EntryBean entryBean) {
		this.entryBean = entryBean;
	}

	public String getDn() {
		return dn;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
