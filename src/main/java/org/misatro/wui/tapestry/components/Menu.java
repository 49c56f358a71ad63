/*
 * Navigation menu component. Both browse actions take a DN from the link context and open the
 * TreeBrowsing page with that DN as both its current and base DN. The other getters return menu
 * labels from the message catalog.
 */
package org.misatro.wui.tapestry.components;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.InjectPage;
import org.apache.tapestry.ioc.Messages;
import org.misatro.wui.tapestry.base.BasePage;
import org.misatro.wui.tapestry.pages.user.TreeBrowsing;

public class Menu extends BasePage {

	@Inject
	private Messages messages;
	
	/**
	 * This page instance is what the actions return, so Tapestry renders it after its DNs are set.
	 */
	@InjectPage
	private TreeBrowsing treeBrowsing;

	
	Object onActionFromBrowsePeople(String dn)
	{
		return initTreeBrowsing(dn);
	}

	Object onActionFromBrowseDirectory(String dn)
	{
		return initTreeBrowsing(dn);
	}

	TreeBrowsing initTreeBrowsing(String dn) {
		// An invalid DN is swallowed, so the page gets null for both values.
		LdapName base = null;
		try{
			base = new LdapName(dn);
		}
		catch (InvalidNameException ine) {
			// ignore
		}
		
		// The same LdapName is used for both, so the current and base DN start equal.
		treeBrowsing.setDn(base);
		treeBrowsing.setBaseDn(base);
		return treeBrowsing;
	}

	public String getSearchTitle() 
	{
		return messages.get("component.menu.search.title");
	}
	
	public String getSearchFilter() 
	{
		return messages.get("component.menu.search.filter");
	}
	
	public String getSearchDirectory() 
	{
		return messages.get("component.menu.search.directory");
	}
	
	public String getSearchPersons() 
	{
		return messages.get("component.menu.search.persons");
	}

	public String getSearchChartflow() 
	{
		return messages.get("component.menu.search.chartflow");
	}
	
	public String getWriteTitle() 
	{
		return messages.get("component.menu.write.title");
	}
	
	public String getWriteModifyinformations() 
	{
		return messages.get("component.menu.write.modifyinformations");
	}
	
	public String getWriteCreateentry() 
	{
		return messages.get("component.menu.write.createentry");
	}
}
