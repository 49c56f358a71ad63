/*
 * Login page with no logic of its own.
 */
package org.misatro.wui.tapestry.pages;

import org.misatro.wui.tapestry.base.BasePage;

public class Login extends BasePage {

}
