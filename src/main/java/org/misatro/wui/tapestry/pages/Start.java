package org.misatro.wui.tapestry.pages;

import org.misatro.wui.tapestry.base.BasePage;
import org.misatro.wui.tapestry.pages.user.HomePage;

/**
 * This page is the entrance of the IL portal; it redirects to the user home page.
 */
public class Start extends BasePage {
	
	/**
	 * Returning the page class makes Tapestry redirect there instead of rendering this page.
	 */
	Class onActivate() {
		return HomePage.class;
	}
}
