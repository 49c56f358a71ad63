/*
 * Holds one object class's extended schema, filled in by repeated addAttribute calls. Each
 * definition is indexed by its lower-case name for lookup, while the required and optional name
 * sets keep the names with their own case.
 */
package org.misatro.eschema;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extended schema of one object class. Attribute names are looked up regardless of case.
 */
public class ESchemaClassDefinition implements IESchemaClassDefinition, Serializable {

	private static final long serialVersionUID = 1L;

	private final String className;

	/**
	 * Insertion order is kept, so names come back in the order addAttribute was called.
	 */
	private final Set<String> requiredAttributeNames = new LinkedHashSet<String>();

	private final Set<String> optionalAttributeNames = new LinkedHashSet<String>();

	/** Definitions keyed by lower-case attribute name. */
	private final Map<String, IESchemaAttributeDefinition> definitions = new HashMap<String, IESchemaAttributeDefinition>();

	public ESchemaClassDefinition(String className) {
		this.className = className;
	}

	/**
	 * Adds an attribute to the class, as required or optional.
	 */
	public void addAttribute(IESchemaAttributeDefinition definition, boolean required) {
		// Adding a name that differs only in case replaces the earlier definition, but both
		// spellings stay in the name sets.
		definitions.put(definition.getAttributeName().toLowerCase(Locale.ENGLISH), definition);
		(required ? requiredAttributeNames : optionalAttributeNames).add(definition.getAttributeName());
	}

	public String getClassName() {
		return className;
	}

	public IESchemaAttributeDefinition getAttributeDefinition(String attributeName) {
		// A null name gives null rather than failing; "Mail" and "mail" find the same definition.
		return null == attributeName ? null : definitions.get(attributeName.toLowerCase(Locale.ENGLISH));
	}

	public Set<String> getRequiredAttributeNames() {
		// The view is read-only, but it still shows names added after it was handed out.
		return Collections.unmodifiableSet(requiredAttributeNames);
	}

	public Set<String> getOptionalAttributeNames() {
		return Collections.unmodifiableSet(optionalAttributeNames);
	}

	public String toString() {
		return className;
	}
}
