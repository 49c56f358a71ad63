package org.misatro.wui.validator;

/**
 * A field validator by name, with its constraint (null when it takes none).
 */
public class ValidatorDefinition {

	private final String validatorType;

	private final String constraintValue;

	public ValidatorDefinition(String validatorType, String constraintValue) {
		this.validatorType = validatorType;
		this.constraintValue = constraintValue;
	}

	public String getValidatorType() {
		return validatorType;
	}

	public String getConstraintValue() {
		return constraintValue;
	}
}
