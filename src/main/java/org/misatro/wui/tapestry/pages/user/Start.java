package org.misatro.wui.tapestry.pages.user;

/**
 * This page is the entrance of the User IL portal; it redirects to the user home page.
 */
public class Start {

	/**
	 * Returning the page class makes Tapestry redirect there instead of rendering this page.
	 */
	Class onActivate() {
		return HomePage.class;
	}
}
