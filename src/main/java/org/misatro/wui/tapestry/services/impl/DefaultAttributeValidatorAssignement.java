/*
 * Answers validator lookups from the map given at construction, which AppModule fills through
 * contributeAttributeValidatorAssignement.
 */
package org.misatro.wui.tapestry.services.impl;

import java.util.List;
import java.util.Map;

import org.misatro.wui.tapestry.services.AttributeValidatorAssignement;
import org.misatro.wui.validator.ValidatorDefinition;

public class DefaultAttributeValidatorAssignement implements AttributeValidatorAssignement
{
    private Map<String, List> definitions;

    public DefaultAttributeValidatorAssignement(Map<String, List> definitions)
    {
        this.definitions = definitions;
    }

    public List<ValidatorDefinition> getValidatorDefinitions(String attributeId)
    {
        // Returns null for an attribute with no contributed list; the map is held by reference.
        return definitions.get(attributeId);
    }
}
