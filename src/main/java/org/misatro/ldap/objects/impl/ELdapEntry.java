/*
 * Builds an entry from its DN, object class definitions and attributes, gives each attribute a
 * schema definition found in one of those classes, and keeps a snapshot of the values each
 * attribute was read with. setAttribute compares new values against that snapshot and records in
 * modifications the DirContext operation the directory would need. The record is dropped again
 * when the values return to what was read. The copy constructor carries over current values,
 * snapshot and pending modifications, so a copy keeps tracking changes relative to the same read.
 */
package org.misatro.ldap.objects.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapName;

import org.misatro.eschema.IESchemaAttributeDefinition;
import org.misatro.eschema.IESchemaClassDefinition;
import org.misatro.ldap.UnknownAttributeException;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;

/**
 * A directory entry as read from the directory. It keeps the values it was read with, so that
 * getModifications tells what setAttribute changed since then.
 */
public class ELdapEntry implements IELdapEntry, Serializable {

	private static final long serialVersionUID = 1L;

	private final LdapName dn;

	private final Collection<IESchemaClassDefinition> classDefinitions;

	/**
	 * Keyed by the id of the defined attribute; lookups through getAttribute are plain
	 * case-sensitive map lookups.
	 */
	private final Map<String, IELdapAttribute> attributes = new LinkedHashMap<String, IELdapAttribute>();

	/** The values of each attribute when the entry was read. */
	private final Map<String, Set<IByteString>> stored = new HashMap<String, Set<IByteString>>();

	/**
	 * Maps an attribute id to ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE, in the order
	 * attributes were first recorded; re-recording an id keeps its place.
	 */
	private final Map<String, Integer> modifications = new LinkedHashMap<String, Integer>();

	/**
	 * An entry as read, with no modification.
	 * 
	 * @throws UnknownAttributeException
	 *             when no class of the entry defines one of the attributes
	 */
	public ELdapEntry(LdapName dn, Collection<IESchemaClassDefinition> classDefinitions,
			Collection<IELdapAttribute> attributes) throws UnknownAttributeException {
		this.dn = dn;
		this.classDefinitions = new ArrayList<IESchemaClassDefinition>(classDefinitions);
		for (IELdapAttribute attribute : attributes) {
			IELdapAttribute defined = withDefinition(attribute);
			this.attributes.put(defined.getId(), defined);
			// The snapshot is a separate set, so later edits to the attribute's own value set do
			// not change what setAttribute compares against.
			this.stored.put(defined.getId(), new LinkedHashSet<IByteString>(defined.getValues()));
		}
	}

	/**
	 * Copies the entry with its stored values and its modifications.
	 */
	public ELdapEntry(IELdapEntry source) {
		this.dn = source.getDn();
		this.classDefinitions = new ArrayList<IESchemaClassDefinition>(source.getLdapClassDefinitions());
		for (IELdapAttribute attribute : source.getAttributes()) {
			// Each copy keeps the source's definition, and setValues copies the set, so edits on
			// the copy do not reach the source.
			IELdapAttribute copy = attribute.getAttributeDefinition() == null ? new ELdapAttribute(attribute
					.getId()) : new ELdapAttribute(attribute.getAttributeDefinition());
			copy.setValues(attribute.getValues());
			this.attributes.put(copy.getId(), copy);
		}
		// Only an ELdapEntry exposes its snapshot. For any other IELdapEntry, stored stays empty,
		// and a later setAttribute treats every non-empty attribute as an add.
		if (source instanceof ELdapEntry) {
			this.stored.putAll(((ELdapEntry) source).stored);
		}
		this.modifications.putAll(source.getModifications());
	}

	/**
	 * An attribute that already has a definition passes through unchanged. Otherwise the first
	 * class, in the entry's order, that defines the id supplies a new attribute with a copy of the
	 * values. Because this throws before anything is stored, a refused setAttribute leaves the
	 * entry unchanged.
	 */
	private IELdapAttribute withDefinition(IELdapAttribute attribute) throws UnknownAttributeException {
		if (null != attribute.getAttributeDefinition()) {
			return attribute;
		}
		for (IESchemaClassDefinition classDefinition : classDefinitions) {
			IESchemaAttributeDefinition definition = classDefinition.getAttributeDefinition(attribute.getId());
			if (null != definition) {
				IELdapAttribute defined = new ELdapAttribute(definition);
				defined.setValues(attribute.getValues());
				return defined;
			}
		}
		throw new UnknownAttributeException("No class of entry '" + dn + "' defines the attribute '"
				+ attribute.getId() + "'");
	}

	public LdapName getDn() {
		return dn;
	}

	public IELdapAttribute getAttribute(String id) {
		return attributes.get(id);
	}

	public void setAttribute(IELdapAttribute attribute) throws UnknownAttributeException {
		IELdapAttribute defined = withDefinition(attribute);
		String id = defined.getId();
		attributes.put(id, defined);

		Set<IByteString> old = stored.get(id);
		// An attribute read with no values counts as absent, the same as one never read.
		boolean wasStored = null != old && !old.isEmpty();
		// For example, with cn read as John: Johnny records REPLACE, and John again drops the
		// record. An empty telephoneNumber that was never read also drops any record instead of
		// recording REMOVE.
		if (defined.isEmpty()) {
			if (wasStored) {
				modifications.put(id, DirContext.REMOVE_ATTRIBUTE);
			} else {
				modifications.remove(id);
			}
		} else if (!wasStored) {
			modifications.put(id, DirContext.ADD_ATTRIBUTE);
		} else if (old.equals(defined.getValues())) {
			modifications.remove(id);
		} else {
			modifications.put(id, DirContext.REPLACE_ATTRIBUTE);
		}
	}

	public Set<IELdapAttribute> getAttributes() {
		// A new set on each call, but it holds the same attribute objects as the entry.
		return new LinkedHashSet<IELdapAttribute>(attributes.values());
	}

	public Map<String, IELdapAttribute> getAttributesMap() {
		// Returns the entry's own map, so changes through it bypass setAttribute and are not
		// recorded as modifications.
		return attributes;
	}

	public Collection<IESchemaClassDefinition> getLdapClassDefinitions() {
		return classDefinitions;
	}

	public Map<String, Integer> getModifications() {
		return modifications;
	}

	public String toString() {
		return String.valueOf(dn) + " " + attributes.values();
	}
}
