/*
 * Looks up the list of validator definitions assigned to an attribute identifier.
 */
package org.misatro.wui.tapestry.services;

import java.util.List;

import org.misatro.wui.validator.ValidatorDefinition;

public interface AttributeValidatorAssignement
{
    List<ValidatorDefinition> getValidatorDefinitions(String attributeId);
}
