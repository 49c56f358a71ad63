/*
 * Holds one attribute's id and its values in insertion order, optionally tied to a schema
 * attribute definition that then supplies the id. Equality compares the ids without regard to case
 * and the values as sets, so the same values in another order still match. hashCode lowercases the
 * id to stay consistent with that case-insensitive comparison.
 */
package org.misatro.ldap.objects.impl;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.misatro.eschema.IESchemaAttributeDefinition;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;

/**
 * An attribute id with an ordered set of values. Two attributes are equal when their ids and
 * values are.
 */
public class ELdapAttribute implements IELdapAttribute {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final IESchemaAttributeDefinition attributeDefinition;

	/**
	 * getValues hands out this live set, so callers that add to it change the attribute directly.
	 * setValues and setValue replace it with a new set instead.
	 */
	private Set<IByteString> values = new LinkedHashSet<IByteString>();

	public ELdapAttribute(String id) {
		this.id = id;
		this.attributeDefinition = null;
	}

	public ELdapAttribute(IESchemaAttributeDefinition attributeDefinition) {
		this.id = attributeDefinition.getAttributeName();
		this.attributeDefinition = attributeDefinition;
	}

	public String getId() {
		return id;
	}

	public Set<IByteString> getValues() {
		return values;
	}

	public void setValues(Set<IByteString> values) {
		this.values = new LinkedHashSet<IByteString>(values);
	}

	public IByteString getValue() {
		Iterator<IByteString> it = values.iterator();
		// Returns the first value in insertion order, or null when there are none.
		return it.hasNext() ? it.next() : null;
	}

	public void setValue(IByteString value) {
		values = new LinkedHashSet<IByteString>();
		values.add(value);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public IESchemaAttributeDefinition getAttributeDefinition() {
		return attributeDefinition;
	}

	public boolean equals(Object other) {
		if (!(other instanceof IELdapAttribute)) {
			return false;
		}
		IELdapAttribute attribute = (IELdapAttribute) other;
		return id.equalsIgnoreCase(attribute.getId()) && values.equals(attribute.getValues());
	}

	public int hashCode() {
		return id.toLowerCase().hashCode() ^ values.hashCode();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(id).append(":");
		for (IByteString value : values) {
			sb.append(" ").append(value);
		}
		return sb.toString();
	}
}
