/*
 * Keeps the resources that message bundles for LDAP classes are read from; both setters replace
 * the whole array.
 */
package org.misatro.wui.messages;

import java.util.Map;

import org.springframework.context.MessageSource;
import org.springframework.core.io.Resource;
import org.springframework.util.DefaultPropertiesPersister;
import org.springframework.util.PropertiesPersister;

public class LdapClassLabels 
{
	private Map<String, MessageSource> classBundles;
	
	private Resource[] bundleLocations;
	
	private Resource localStorageDirectory;

	private PropertiesPersister propertiesPersister = new DefaultPropertiesPersister();

	/**
	 * The single resource is wrapped in a one-element array, so it replaces any locations set
	 * before.
	 */
	public void setLocation(Resource location) {
		bundleLocations = new Resource[] {location};
	}

	public void setLocations(Resource[] locations) {
		bundleLocations = locations;
	}

}
