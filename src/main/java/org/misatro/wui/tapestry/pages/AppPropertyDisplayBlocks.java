/*
 * Supplies values to property display blocks from the environmental display context. A DN property
 * is read as an LdapName and turned into its string form, or an empty result when absent. A
 * set-valued property is handed back as a set of attributes. One attribute is held for rendering
 * as text.
 */
package org.misatro.wui.tapestry.pages;

import java.util.Set;

import javax.naming.ldap.LdapName;

import org.apache.tapestry.annotations.Environmental;
import org.apache.tapestry.services.PropertyDisplayContext;
import org.misatro.ldap.objects.IELdapAttribute;

public class AppPropertyDisplayBlocks {
	@Environmental
    private PropertyDisplayContext context;
    private IELdapAttribute attribute;
    
    /*
     * DN Display
     */
    public String getConvertedDnValue() {
    	LdapName value = (LdapName) context.getPropertyValue();
    	if (value == null)
    		return null;
    	return value.toString();
    }
    
    public Set<IELdapAttribute> getAttributes() {
    	return (Set<IELdapAttribute>) context.getPropertyValue();
    }
    
    /* Getters and setters for attribute */
	public IELdapAttribute getAttribute() {
		return attribute;
	}

	public void setAttribute(IELdapAttribute attribute) {
		this.attribute = attribute;
	}

	/**
	 * Requires setAttribute to have been called first; with no attribute held, this throws
	 * NullPointerException.
	 */
	public String displayAttribute() {
		return attribute.toString();
	}
}
