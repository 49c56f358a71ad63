/*
 * Component that runs an LDAP search and keeps the found entries for display with a Tapestry bean
 * model. Before each render, setup fills in defaults (the repository base DN, subtree scope, cache
 * off). It then searches as the logged-in user, but only when a filter is set, cache is off and no
 * entries are persisted yet. reset clears the entries so the next render searches again, and
 * pageLoaded builds the model once per page instance.
 */
package org.misatro.wui.tapestry.components;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.naming.Name;
import javax.naming.directory.SearchControls;

import org.apache.tapestry.ComponentResources;
import org.apache.tapestry.PropertyConduit;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.annotations.SetupRender;
import org.apache.tapestry.beaneditor.BeanModel;
import org.apache.tapestry.beaneditor.PropertyModel;
import org.apache.tapestry.ioc.Messages;
import org.apache.tapestry.services.BeanModelSource;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.repository.LdapEntryRepository;
import org.misatro.wui.tapestry.base.BasePage;

public class Search extends BasePage 
{
	@Parameter ( required = true )
	private String filter;
	
	@Parameter
	private Name baseDn;
	
	@Parameter
	private int scope;
	

	@Parameter
	boolean cache;
	
	@Inject
	private LdapEntryRepository repository;
	
	@Inject
	private ComponentResources resources;
	
	@Inject
	private BeanModelSource beanModelSource;
	
	@Inject
	private Messages messages;
	
	private BeanModel model;
	
	// Entries are persisted between requests
	@Persist
	List<IELdapEntry> entries;
	
	@SetupRender
	void setup()
	{
		if (!resources.isBound("cache"))
		{
			cache = false;
		}
		
		// not performed if the filter is not set
		if (null != filter)
		{
			// An unbound baseDn leaves the field null, so the repository's base is used.
			if (null == baseDn)
			{
				baseDn = repository.getBase();
			}
			// Tested by binding rather than by value, since an unset int reads 0, the same as
			// OBJECT_SCOPE.
			if (!resources.isBound("scope"))
			{
		        scope = SearchControls.SUBTREE_SCOPE;
			}
			
			// With cache on, nothing is searched here and whatever entries are persisted, possibly
			// null, are kept.
			if (!cache && null == entries)
			{
				// The search runs with the user's DN, which is null when no one is logged in.
				entries = repository.search(getUserDn(), baseDn, filter, scope);
			}
			
		}
		else {
			// A missing filter gives an empty list, replacing any earlier results.
			entries =  new ArrayList<IELdapEntry>();
		}
	}
	
	void pageLoaded() 
	{
	    model = beanModelSource.create(IELdapEntry.class, false, resources);
	
	    // The class definitions are dropped from the model, and a read-only attributes column is
	    // added in their place; its conduit's set ignores its input.
	    model.remove(new String[] { "ldapClassDefinitions" });
	     
	    PropertyModel propertyModel = model.add("attributes", new PropertyConduit() {
			public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {return null;}
			public Class getPropertyType() {	return Set.class;	}
			public void set(Object instance, Object value) {}
			public Object get(Object instance) {	return ((IELdapEntry)instance).getAttributes();	}
	    });

	    propertyModel.dataType("attributes").label("Details").order(1);
	    model.get("dn").order(0);
	}
	
	public void reset ()
	{
		entries = null;
	}

	// GETTERS / SETTERS
	
	public Name getBaseDn() {
		return baseDn;
	}

	public List<IELdapEntry> getEntries() {
		return entries;
	}
	
	public String getFilter() {
		return filter;
	}
	
	public ComponentResources getResources() {
		return resources;
	}

	/**
	 * Maps the object, one-level and subtree scopes to their labels; any other value gives an
	 * empty string.
	 */
	public String getScopeName() {
		StringBuilder sb = new StringBuilder();
		switch (scope)
		{
		case SearchControls.OBJECT_SCOPE: sb.append(messages.get("OBJECT_SCOPE"));break;
		case SearchControls.ONELEVEL_SCOPE: sb.append(messages.get("ONELEVEL_SCOPE"));break;
		case SearchControls.SUBTREE_SCOPE: sb.append(messages.get("SUBTREE_SCOPE"));break;
		}
		return sb.toString();
	}

	public BeanModel getModel() {
		return model;
	}
}
