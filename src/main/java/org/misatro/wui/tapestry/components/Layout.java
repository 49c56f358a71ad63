/*
 * Page frame component that turns message keys into the title, page title, description and footer,
 * and builds the theme's stylesheet path. The theme comes from the meta.theme message when the
 * catalog has it, otherwise from the default theme.
 */
package org.misatro.wui.tapestry.components;

import org.apache.tapestry.ComponentResources;
import org.apache.tapestry.Link;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.ioc.Messages;
import org.apache.tapestry.services.Request;
import org.misatro.wui.tapestry.base.BasePage;

public class Layout extends BasePage 
{
	private final static String DEFAULT_THEME = "default";
	private final static String CONFIG_THEME = "meta.theme";

	private final static String DEFAULT_DESCRIPTION = "meta.description";
	private final static String DEFAULT_PAGE_TITLE = "meta.title";
	private final static String DEFAULT_PAGE_FOOTER = "meta.footer";
	
	private final static String THEMES_DIRECTORY = "themes";
	private final static String MAIN_CSS = "wui.css";

	/**
	 * Holds a message key, not text; getTitle looks it up in the catalog.
	 */
	@Parameter(required = true)
	private String title;
	
	@Parameter
	private String pageTitle;
	
	@Parameter
	private String description;
	
	// Script to add to the generated page
	private String script;

	@Inject
	private ComponentResources resources;
	
	@Inject
	private Messages messages;

	@Inject
	private Request request;
	
	// Logout action
	Link onActionFromLogout ()
	{
		return getLogoutTriggerLink();
	}

	public StringBuilder getThemeRelativePath ()
	{
		String selectedTheme = 
			(messages.contains(CONFIG_THEME))?messages.get(CONFIG_THEME):DEFAULT_THEME;
		
		return new StringBuilder(request.getContextPath()).
		append("/").append(THEMES_DIRECTORY).
		append("/").append(selectedTheme);
	}

	public String getCss() 
	{
		return getThemeRelativePath().
			append("/").append(MAIN_CSS).
			toString();
	}
	
	public String getScript() {
		return script;
	}
	
	public String getDescription ()
	{
		String descriptionKey;
		// Checks whether the parameter is bound, not its value; when unbound, the meta.description
		// key is used instead.
		if (resources.isBound("description"))
			descriptionKey = description;
		else 
			descriptionKey = DEFAULT_DESCRIPTION;
		return messages.get(descriptionKey);
	}

	public String getPageTitle()
	{
		String pageTitleKey;
		if (resources.isBound("pageTitle"))
			pageTitleKey = pageTitle;
		else 
			pageTitleKey = DEFAULT_PAGE_TITLE;
		return messages.get(pageTitleKey);
	}
	
	public String getTitle() {
		return messages.get(title);
	}
	
	public String getFooter() {
		return messages.get(DEFAULT_PAGE_FOOTER);
	}
}
