package org.misatro.eschema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.misatro.ldap.objects.IByteString;

/**
 * Extended schema of one attribute, as read from the schema file by {@link ESchemaLoader}.
 */
public class ESchemaAttributeDefinition implements IESchemaAttributeDefinition, Serializable {

	private static final long serialVersionUID = 1L;

	private final String attributeName;

	private final String printLabel;

	private final String type;

	private final int precedence;

	private final boolean visible;

	private final boolean multiValued;

	private final boolean mandatory;

	private final List<IByteString> possibleValues;

	/**
	 * @param possibleValues
	 *            the values to choose among, empty when the value is typed freely
	 */
	public ESchemaAttributeDefinition(String attributeName, String printLabel, String type, int precedence,
			boolean visible, boolean multiValued, boolean mandatory, Collection<IByteString> possibleValues) {
		this.attributeName = attributeName;
		this.printLabel = printLabel;
		this.type = type;
		this.precedence = precedence;
		this.visible = visible;
		this.multiValued = multiValued;
		this.mandatory = mandatory;
		this.possibleValues = new ArrayList<IByteString>(possibleValues);
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getPrintLabel() {
		return printLabel;
	}

	public String getType() {
		return type;
	}

	public int getPrecedence() {
		return precedence;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isMultiValued() {
		return multiValued;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/** True when the schema file lists possible values for the attribute. */
	public boolean isChosenInList() {
		return !possibleValues.isEmpty();
	}

	public Collection<IByteString> getPossibleValues() {
		return Collections.unmodifiableList(possibleValues);
	}

	public String toString() {
		return attributeName;
	}
}
