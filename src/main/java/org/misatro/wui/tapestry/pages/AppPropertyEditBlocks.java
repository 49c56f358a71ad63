/*
 * Backs the property edit blocks with the bindings their components need, all read from the
 * environmental edit context. A DropDownList value is edited through a select whose option values
 * are list indices. An attribute value is picked from the context's possible values as plain
 * strings. A password is typed twice, and the second field is checked against the first. A text
 * field shows the value with no validator. Each validator getter asks the context for its own
 * component's validator, except the verification field's, which is built here.
 */
package org.misatro.wui.tapestry.pages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.tapestry.FieldValidator;
import org.apache.tapestry.OptionGroupModel;
import org.apache.tapestry.OptionModel;
import org.apache.tapestry.SelectModel;
import org.apache.tapestry.ValueEncoder;
import org.apache.tapestry.annotations.Component;
import org.apache.tapestry.annotations.Environmental;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.corelib.components.PasswordField;
import org.apache.tapestry.corelib.components.Select;
import org.apache.tapestry.corelib.components.TextField;
import org.apache.tapestry.internal.services.CompositeFieldValidator;
import org.apache.tapestry.services.FieldValidatorSource;
import org.apache.tapestry.services.PropertyEditContext;
import org.apache.tapestry.util.AbstractSelectModel;
import org.misatro.wui.model.AttributeEditContext;
import org.misatro.wui.tapestry.data.DropDownList;

public class AppPropertyEditBlocks {

    @Environmental
    private PropertyEditContext context;
    
    @Inject
    private FieldValidatorSource fieldValidatorSource;
    
    @Inject
    private Locale locale;
    
    /**
     * Binds the select to getSelected and setSelected, so the chosen value is the index into the
     * DropDownList options, turned to and from text by the encoder below.
     */
    @Component(
        parameters =
        { "value=selected", "encoder=valueEncoderForSelected",
        	"validate=prop:selectValidator",
        	"label=prop:context.label",
        	"model=selectModelForDropDownList",
        	"clientId=prop:context.propertyId"})
    private Select select;
    
    /* dropdown list for the attribute select */
    @Component(
    	parameters =
        { "value=attributeSelected",
    		"validate=prop:attributeSelectValidator",
    		"label=prop:context.label",
        	"model=attributeSelectModel",
        	"clientId=prop:context.propertyId"})
        private Select attributeSelect;
    
    /* Password components. There are two components because of the password verification */
    @Component(
    	parameters = {"value=context.propertyValue",
				"label=prop:context.label",
				"translate=prop:context.translator",
				"validate=prop:passwordValidator",
				"clientId=prop:context.propertyId"})
    private PasswordField password;
 
    /**
     * Holds the second password entry for the current request only; it is never written back to
     * the context.
     */
    private String verifyPasswordValue;
    
    @Component(
		    parameters = {
		    	"value=prop:verifyPasswordValue",
		    	"label=message:editor.very.password",
		    	"validate=prop:verifyPasswordValidator"})
    private PasswordField verifyPassword;
    
    /* Non editable text field */
    @Component(
		parameters = {"value=context.propertyValue",
			"label=prop:context.label",
			"translate=prop:context.translator",
			"clientId=prop:context.propertyId"})
	private TextField nonEditableTextField;
    
    /* getters */
    public PropertyEditContext getContext() {
        return context;
    }

    /**
     * Rebuilt on every call from the current DropDownList options, so it reflects an options list
     * replaced through setOptions.
     */
    public SelectModel getSelectModelForDropDownList() {
        return new IntValueSelectModel(
            ((DropDownList)context.getPropertyValue()).getOptions());
    }

    public int getSelected() {
        return ((DropDownList)context.getPropertyValue()).getSelected();
    }

    /**
     * DropDownList.setSelected rejects indices outside 0 to size minus one with
     * IllegalArgumentException, so a posted index the model did not produce fails here.
     */
    public void setSelected(int value) {
        ((DropDownList)context.getPropertyValue()).setSelected(value);
    }

    public FieldValidator getSelectValidator() {
        return context.getValidator(select);
    }

    public SelectModel getAttributeSelectModel()    
    {
    	// Copies the possible values into a new list; the cast requires the environmental context
    	// to be an AttributeEditContext.
    	List<String> options = new ArrayList<String>(((AttributeEditContext)context).getPossibleValues());
    	return new StringValueSelectModel(options);
    }
    
    public String getAttributeSelected() {
    	return (String) context.getPropertyValue();
    }
    
    public void setAttributeSelected(String value) {
    	context.setPropertyValue(value);
    }
    
    public FieldValidator getAttributeSelectValidator() {
    	return context.getValidator(attributeSelect);
    }
    
    /**
     * Maps Integer indices to text and back: option index 2 goes to the client as "2" and comes
     * back as Integer 2. getSelected gives -1 when nothing is chosen, which matches no option
     * value.
     */
    public ValueEncoder getValueEncoderForSelected() {
        return new ValueEncoder() {
            public String toClient(Object value) {
                return ((Integer)value).toString();
            }

            @Override
            public Object toValue(String clientValue) {
                // A non-numeric client value makes the Integer constructor throw
                // NumberFormatException.
                return new Integer(clientValue);
            }
        };
    }

    /**
     * Option entry shared by both select models; the models here build every option enabled and
     * with null attributes.
     */
    private class ValueOptionModel implements OptionModel {
        Map<String, String> attributes;
        Object value;
        String label;
        boolean disabled;
        public ValueOptionModel(Object value, String label, 
                boolean disabled, Map<String, String> attrs) {
            this.value = value;
            this.label = label;
            this.disabled = disabled;
            this.attributes = attrs;
         }
        
        @Override
        public Map<String, String> getAttributes() {
            return attributes;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public boolean isDisabled() {
            return disabled;
        }
    }
    
    /**
     * Uses each option's position as its value and its text as its label: options a and b give
     * value 0 labelled a and value 1 labelled b.
     */
    public class IntValueSelectModel extends AbstractSelectModel {
        private List<OptionModel> optionModels = new ArrayList<OptionModel> ();
         
        public IntValueSelectModel(List<String> options) {
            for (int i = 0; i < options.size(); i++) {
                optionModels.add(new ValueOptionModel(new Integer(i), options.get(i), false, null));
            }
        }
        
        @Override
        public List<OptionGroupModel> getOptionGroups() {
            return null; // No option groups in a simple select model
        }

        @Override
        public List<OptionModel> getOptions() {
            return optionModels;
        }
        
    }
    
    /**
     * Uses each string as both value and label, so the chosen string is written to the context
     * unchanged.
     */
    public class StringValueSelectModel extends AbstractSelectModel {
        private List<OptionModel> optionModels = new ArrayList<OptionModel> ();
         
        public StringValueSelectModel(List<String> options) {
            for (String s : options) {
                optionModels.add(new ValueOptionModel(s, s, false, null));
            }
        }
        
        @Override
        public List<OptionGroupModel> getOptionGroups() {
            return null; // No option groups in a simple select model
        }

        @Override
        public List<OptionModel> getOptions() {
            return optionModels;
        }
        
    }
    
    /* Getters and setters for passwords */
	public String getVerifyPasswordValue() {
		return verifyPasswordValue;
	}

	public void setVerifyPasswordValue(String verifyPasswordValue) {
		this.verifyPasswordValue = verifyPasswordValue;
	}
	
	public FieldValidator getPasswordValidator() {
		return context.getValidator(password);
	}
	
	/**
	 * Built anew on every call: the verification field is required and must equal the current
	 * property value after the context translator turns it into client text.
	 */
	public FieldValidator getVerifyPasswordValidator() {
		List<FieldValidator> validators = new ArrayList<FieldValidator>();
		validators.add(
					fieldValidatorSource.createValidator(verifyPassword, "required", null,
							null, context.getContainerMessages(), locale) );
		// Pattern.quote makes any regex metacharacters in the password text match literally.
		validators.add(
				fieldValidatorSource.createValidator(verifyPassword, "equals",
						Pattern.quote(context.getTranslator().toClient(context.getPropertyValue())),
						null, context.getContainerMessages(), locale) );
		return new CompositeFieldValidator(validators);
	}
}
