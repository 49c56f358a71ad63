/*
 * Extends Tapestry's property edit context with the set of values an attribute may take.
 */
package org.misatro.wui.model;

import java.util.Set;

import org.apache.tapestry.services.PropertyEditContext;

public interface AttributeEditContext extends PropertyEditContext
{
	public Set<String> getPossibleValues();
}
