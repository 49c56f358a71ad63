/*
 * Holds one LDAP entry's DN and attribute values for editing, checked against the schema class
 * definitions it was built with, which are indexed by class name. An attribute id is accepted only
 * when some class defines it, and the value map keeps ids sorted by their definition's precedence,
 * then by name. The current attribute id and index form a cursor: set them first, then getValue
 * and setValue read or write that one value, and getCurrentValues gives its whole list.
 */
package org.misatro.wui.model;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.misatro.eschema.IESchemaAttributeDefinition;
import org.misatro.eschema.IESchemaClassDefinition;

public class EntryBean {

	private String dn;
	/**
	 * Every key must be defined by some class, because the comparator throws for any other id;
	 * lookups go through getValues, which checks first.
	 */
	private SortedMap<String, List<String>> attributes;
	private String currentAttributeId;
	private int currentIndex;
	/**
	 * Keyed by class name, so two definitions with the same name keep only the later one.
	 */
	private Map<String,IESchemaClassDefinition> classDefinitions;

	public EntryBean(Collection<IESchemaClassDefinition> classDefinitions) {
		this.currentIndex = 0;
		this.attributes = newAttributeMap();
		this.currentAttributeId = null;
		this.classDefinitions = new HashMap<String,IESchemaClassDefinition>();

		for(IESchemaClassDefinition classDefinition : classDefinitions) {
			this.classDefinitions.put(classDefinition.getClassName(), classDefinition);
		}
	}
	
	public EntryBean(IESchemaClassDefinition classDefinitions) {
		this(Arrays.asList(classDefinitions));
	}
	
	public EntryBean(EntryBean source) {
		// Value lists are copied, so edits to the copy leave the source's lists alone; the class
		// definition objects themselves are shared.
		this(source.getClassDefinitions().values());
		setDn(source.getDn());
		if (null != source.getAttributes())
			for (String key : source.getAttributes().keySet()) {
				List<String> newValues = new ArrayList<String>(source.getValues(key));
				this.attributes.put(key, newValues);
			}
	}
	
	
	/**
	 * Returns the first definition found, or null when no class defines the id; the search follows
	 * the hash map's order, so if two classes define the same id either one may come back.
	 */
	public IESchemaAttributeDefinition getAttributeDefinition(String attributeId) {
		IESchemaAttributeDefinition attributeDefinition = null;
		
		for(IESchemaClassDefinition classDefinition : classDefinitions.values()) {
			if (null != (attributeDefinition = classDefinition.getAttributeDefinition(attributeId))) {
				break;
			}
		}
		
		return attributeDefinition;
	}
	
	public Set<String> getRequiredAttributeNames() {
		Set<String> requireds = new HashSet<String>();
		
		for(IESchemaClassDefinition classDefinition : classDefinitions.values()) {
			requireds.addAll(classDefinition.getRequiredAttributeNames());
		}
		
		return requireds;
	}
	
	public Set<String> getOptionnalAttributeNames() {
		Set<String> optionnals = new HashSet<String>();
		
		for(IESchemaClassDefinition classDefinition : classDefinitions.values()) {
			optionnals.addAll(classDefinition.getOptionalAttributeNames());
		}
		// Attributes required by any class are not optional
		optionnals.removeAll(getRequiredAttributeNames());
		
		return optionnals;
	}

	private SortedMap<String,List<String>> newAttributeMap() {
		return 
			new TreeMap<String,List<String>>( new Comparator<String>() {
				public int compare(String o1, String o2) {
					IESchemaAttributeDefinition attributeDefinition1 = getAttributeDefinition(o1);
					IESchemaAttributeDefinition attributeDefinition2 = getAttributeDefinition(o2);
					
					if (null != attributeDefinition1 && null != attributeDefinition2) {
						// Sorts by ascending precedence and breaks ties by name; dividing delta by
						// its absolute value reduces any difference to -1 or 1, e.g. precedences 7
						// and 2 give 5/5 = 1.
						int delta = attributeDefinition1.getPrecedence() - attributeDefinition2.getPrecedence();
						if ( 0 == delta ) {
							return o1.compareTo(o2);
						} else {
							return delta / Math.abs(delta);
						}
					} else {
						// An id with no definition therefore makes insertions and lookups on this
						// map fail.
						throw new InvalidParameterException("An attribute name identifier is not present in the class definition");
					}
				}});
	}
	
	public List<String> getValues(String attributeId) {
		// An id no class defines has no values; the map's comparator would reject it.
		if (null == getAttributeDefinition(attributeId)) {
			return null;
		}
		return attributes.get(attributeId);
	}
	
	public List<String> getCurrentValues() {
		return getValues(currentAttributeId);
	}

	/**
	 * True only when the id has a definition, holds a value list, and index lies in 0 to size-1.
	 */
	private boolean available(String attributeId, int index) {
		List values = getValues(attributeId);

		if (null != values && 0 <= index && index < values.size()) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getValue(String attributeId, int index) {
		if (available(attributeId,index)) {
			return getValues(attributeId).get(index);
		} else {
			return null;
		}
	}
	
	public String getValue() {
		return getValue(currentAttributeId, currentIndex);
	}
	
	public void setValue(String value) {
		if (available(currentAttributeId, currentIndex)) {
			// A value already present anywhere in the list is not written, so this path adds no
			// duplicates: with [a, b], index 1 and value a, the list stays [a, b].
			if (!getCurrentValues().contains(value)) {
				getCurrentValues().set(currentIndex,value);
			}
		} 
	}
	
	public void removeValue(String attributeId, int index) {
		if (available(attributeId,index)) {
			getValues(attributeId).remove(index);
		}
	}
	
	public void addEmptyValue(String attributeId) {
		// An attribute with no list yet gets nothing; only existing lists grow.
		if (null != getValues(attributeId)) {
			getValues(attributeId).add("");
		}
	}
	
	public void addAttribute(String attributeId, List<String> values) {
		if (null != getAttributeDefinition(attributeId)) {
			// The given list is stored as is, so later changes through the caller's reference show
			// in this bean.
			attributes.put(attributeId, values);
		} else {
			throw new InvalidParameterException("The attribute name identifier '"+attributeId+"' is not avalaible for this entry");
		}
	}
		
	public void setAttributes(Map<String, List<String>> allAttributes) {
		
		// Built apart and swapped in only after every id passes, so a rejected id leaves the
		// current attributes unchanged.
		SortedMap<String, List<String>> newAttributes = newAttributeMap();
		for (String attributeId : allAttributes.keySet())
			if (null != getAttributeDefinition(attributeId)) {
				newAttributes.put(attributeId, allAttributes.get(attributeId));
			} else {
				throw new InvalidParameterException("Every attributes must be avalaible for the class definition");
			}

		this.attributes = newAttributes;
	}
	
	public Map<String, List<String>> getAttributes() {
		return attributes;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// One line per attribute in map order, e.g. {cn:[a][b]}.
		for (String id : attributes.keySet()) {
			sb.append("{").
				append(id).
				append(":");
			for (String string : attributes.get(id)) {
				sb.append("["). 
				append(string).
				append("]");
			}
			sb.append("}\n");
		}
		return sb.toString();
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof EntryBean)) {
			return false;
		}
		EntryBean otherEntry = (EntryBean) other;
		
		// Compare their class definitions
		if (!classDefinitions.equals(otherEntry.getClassDefinitions())) {
			return false;
		}

		// Compare their cached attributes
		if (attributes == null && null != otherEntry.getAttributes()) {
			return false;
		}
		// Requires the same classes, the same attribute ids, then equal value lists compared in
		// order.
		if (!attributes.keySet().equals(otherEntry.getAttributes().keySet())) {
			return false;
		}
		
		for (String attributeId : this.attributes.keySet()) {
			List<String> thisValues = getValues(attributeId);
			List<String> otherValues = otherEntry.getValues(attributeId);

			if (!thisValues.equals(otherValues)){
				return false;
			}
		}
		return true;
	}

	
	// GETTERS / SETTERS

	public Map<String,IESchemaClassDefinition> getClassDefinitions() {
		return classDefinitions;
	}

	public String getCurrentAttributeId() {
		return currentAttributeId;
	}


	/**
	 * Sets the cursor for getValue, setValue and getCurrentValues; nothing is checked here, so an
	 * id no class defines or an index out of range makes those calls return null or do nothing.
	 */
	public void setCurrentAttributeId(String currentAttributeId) {
		this.currentAttributeId = currentAttributeId;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}


	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}


	public String getDn() {
		return dn;
	}


	public void setDn(String dn) {
		this.dn = dn;
	}
}
