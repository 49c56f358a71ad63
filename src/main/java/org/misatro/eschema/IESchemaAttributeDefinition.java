package org.misatro.eschema;

import java.util.Collection;

import org.misatro.ldap.objects.IByteString;

/**
 * Extended schema of one attribute: how the user interface shows and edits it.
 */
public interface IESchemaAttributeDefinition {

	String getAttributeName();

	String getPrintLabel();

	/** The LDAP type name: string, boolean or password. */
	String getType();

	/** Attributes are listed by ascending precedence. */
	int getPrecedence();

	boolean isVisible();

	boolean isMultiValued();

	boolean isMandatory();

	/** True when the value is chosen among the possible values. */
	boolean isChosenInList();

	Collection<IByteString> getPossibleValues();
}
