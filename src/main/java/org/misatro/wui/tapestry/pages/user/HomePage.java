/*
 * Home page that loads the logged-in user's own entry before each render.
 */
package org.misatro.wui.tapestry.pages.user;

import org.apache.tapestry.annotations.SetupRender;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.repository.DataStorageException;
import org.misatro.wui.tapestry.base.BasePage;
import org.galtabex.misatro.authorization.MisatroAuthorizationException;

/**
 * Home page for an already logged user page
 */

public class HomePage extends BasePage {

	private IELdapEntry userEntry;
	
	@SetupRender
	void setup() throws DataStorageException, MisatroAuthorizationException {
		// The user DN is passed both as the requester and as the entry to read; storage and
		// authorization failures propagate out of setup.
		userEntry = getEntryRepository().get(getUserDn(), getUserDn());
	}

	/* getters and setters */
	public IELdapEntry getUserEntry() {
		return userEntry;
	}
}
