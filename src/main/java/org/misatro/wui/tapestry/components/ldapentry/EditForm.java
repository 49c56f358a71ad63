package org.misatro.wui.tapestry.components.ldapentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.tapestry.Block;
import org.apache.tapestry.ClientElement;
import org.apache.tapestry.ComponentEventHandler;
import org.apache.tapestry.ComponentResources;
import org.apache.tapestry.Field;
import org.apache.tapestry.FieldValidator;
import org.apache.tapestry.FormValidationControl;
import org.apache.tapestry.MarkupWriter;
import org.apache.tapestry.Translator;
import org.apache.tapestry.ValidationException;
import org.apache.tapestry.annotations.Component;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.annotations.Retain;
import org.apache.tapestry.annotations.SetupRender;
import org.apache.tapestry.annotations.SupportsInformalParameters;
import org.apache.tapestry.beaneditor.BeanModel;
import org.apache.tapestry.beaneditor.PropertyModel;
import org.apache.tapestry.corelib.components.Form;
import org.apache.tapestry.internal.services.CompositeFieldValidator;
import org.apache.tapestry.internal.util.Holder;
import org.apache.tapestry.ioc.Messages;
import org.apache.tapestry.ioc.internal.util.TapestryException;
import org.apache.tapestry.ioc.services.TypeCoercer;
import org.apache.tapestry.services.ActionResponseGenerator;
import org.apache.tapestry.services.BeanBlockSource;
import org.apache.tapestry.services.BeanModelSource;
import org.apache.tapestry.services.ComponentEventResultProcessor;
import org.apache.tapestry.services.Environment;
import org.apache.tapestry.services.FieldValidatorSource;
import org.apache.tapestry.services.PropertyEditContext;
import org.apache.tapestry.services.TranslatorDefaultSource;
import org.misatro.eschema.IESchemaAttributeDefinition;
import org.misatro.ldap.objects.IByteString;
import org.misatro.wui.model.AttributeEditContext;
import org.misatro.wui.model.EntryBean;
import org.misatro.wui.tapestry.base.BasePage;
import org.misatro.wui.tapestry.services.AttributeValidatorAssignement;
import org.misatro.wui.tapestry.services.LdapTypeAnalyzer;
import org.misatro.wui.validator.ValidatorDefinition;
import org.galtabex.misatro.authorization.AuthorizationFactory;
import org.galtabex.misatro.authorization.IAuthorizationModule;

/**
 * Component that shows a user interface to edit an {@link EntryBean}. The attribute values are
 * rendered by type (choosing an appropriate block for each value) within FORM tags.
 */
@SupportsInformalParameters
public class EditForm extends BasePage implements ClientElement, FormValidationControl
{
    /**
     * These attributes are never writable, whatever the authorization module answers.
     */
    private final String[] nonWritableAttributes = { "objectClass", "userPassword" };

    public static final String COMMIT = "commit";

    @Parameter("false")
    private boolean clientValidation;

    @Parameter(required = true)
    private EntryBean source;

    @Component(parameters = "clientValidation=false")
    private Form form;

    @Inject
    private Environment environment;

    @Inject
    private TranslatorDefaultSource translatorDefaultSource;

    @Inject
    private FieldValidatorSource fieldValidatorSource;

    @Inject
    private ComponentResources resources;

    @Inject
    private Locale locale;

    @Inject
    private BeanBlockSource beanBlockSource;

    @Inject
    TypeCoercer typeCoercer;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private Messages messages;

    @Inject
    private LdapTypeAnalyzer ldapTypeAnalyzer;

    @Inject
    private AttributeValidatorAssignement attributeValidatorAssignement;

    @Inject
    private AuthorizationFactory authorizationFactory;

    @Retain
    private BeanModel model;

    private String attributeId;

    private int index;

    private List<Integer> range;

    private PropertyModel attributeEditModel;

    /**
     * Set when a PropertyEditContext is pushed. Both afterRender and onSubmitFromForm call
     * cleanup, and this flag makes the second call a no-op, so the context is popped exactly once.
     */
    private boolean mustPopEntryEditContext;

    private Block blockForValue;

    /**
     * Cleared on every prepare and set only by the commit button, so a commit event follows only a
     * submission made through that button.
     */
    private boolean triggerCommitOnSuccess;

    private IAuthorizationModule authorizationModule;

    private boolean writable = false;

    @Inject
    private ComponentEventResultProcessor eventResultProcessor;

    /**
     * Method invoked when page was loaded.
     */
    void pageLoaded()
    {
        this.authorizationModule = this.authorizationFactory.get(EditForm.class
                .getName());

        // The single "value" property model is shared by every attribute and index. setAttributeId
        // and setIndex change its data type and label before each value is rendered.
        this.model = this.beanModelSource.create(EntryBean.class, true, this.resources);
        this.attributeEditModel = this.model.get("value");

        // Remove the dn field from the generated form fields
        this.model.remove("dn");
    }

    @SetupRender
    void setup()
    {
        // Fails fast at render time, because every accessor below dereferences source.
        if (null == this.source)
        {
            throw new TapestryException(this.messages.get("source.isnul"), this.resources
                    .getLocation(), null);
        }
    }

    void afterRender()
    {
        cleanupBeanEditContext();
    }

    private void cleanupBeanEditContext()
    {
        if (this.mustPopEntryEditContext)
        {
            this.environment.pop(PropertyEditContext.class);

            this.mustPopEntryEditContext = false;
        }
    }

    void onSelectedFromCommit()
    {
        this.triggerCommitOnSuccess = true;
    }

    /**
     * Event used to delete a selected object into a multivalued attribute.
     * 
     * @param context
     *            The component event context
     */
    void onSelectedFromDeletevaluebutton(String context)
    {
        if (null != context)
        {
            // Expects "attributeId/index", e.g. "mail/2" removes value 2 of mail. A non-numeric
            // index throws NumberFormatException from parseInt.
            String[] values = context.split("/");
            if (values.length != 2)
            {
                String message = this.messages.format("context-error", this.attributeId, context,
                        this.source);
                throw new TapestryException(message, this.resources.getLocation(), null);
            }
            // Writability is checked again when the event arrives, not only when the button is
            // rendered.
            if (isWritable(values[0]))
            {
                this.source.removeValue(values[0], Integer.parseInt(values[1]));
            }

            // Clears validation errors left by this submission so the redisplayed form doesn't
            // show them. This runs even when the change was refused.
            this.form.clearErrors();
        }
    }

    void onSelectedFromAddvaluebutton(String context)
    {
        // A null context is ignored.
        if (null != context)
        {
            if (isWritable(context))
            {
                this.source.addEmptyValue(context);
            }

            this.form.clearErrors();
        }
    }

    void onSubmitFromForm()
    {
        cleanupBeanEditContext();
    }

    /**
     * If the form has been successfully submitted through the "commit" button, the "commit" event
     * is triggered. A Boolean result of a handler decides whether further handlers are invoked;
     * any other result is processed into the response returned by this method.
     */
    Object onSuccessFromForm(Object[] context)
    {
        if (this.triggerCommitOnSuccess)
        {
            // A Boolean result stops further handlers when true and lets them run when false. Any
            // other result is turned into a response, stored in the holder, and stops the event.
            // If no handler returns such a result, null is returned.
            final Holder<ActionResponseGenerator> holder = Holder.create();

            ComponentEventHandler handler = new ComponentEventHandler()
            {
                public boolean handleResult(Object result, org.apache.tapestry.runtime.Component component,
                        String methodName)
                {
                    // Apply one more test for methods that return the comfortable 'Boolean' value.
                    if (result instanceof Boolean)
                    {
                        return (Boolean) result;
                    }

                    holder.put(eventResultProcessor.processComponentEvent(result, component,
                            methodName));

                    return true;
                }
            };

            this.resources.triggerEvent(COMMIT, null, handler);

            return holder.get();
        }

        return null;
    }

    /**
     * This method is invoked during rendering of the form. Pushes a PropertyEditContext used to
     * create and display the property editor for each form field.
     */
    boolean onPrepareFromForm()
    {
        // Every method reads the form's current attribute and index when called, so one pushed
        // context serves all fields as setAttributeId and setIndex advance.
        PropertyEditContext context = new AttributeEditContext()
        {
            public Messages getContainerMessages()
            {
                return EditForm.this.getResources().getContainerMessages();
            }

            public String getLabel()
            {
                return EditForm.this.getPropertyEditModel().getLabel();
            }

            public String getPropertyId()
            {
                return EditForm.this.getPropertyEditModel().getId();
            }

            public Class getPropertyType()
            {
                return EditForm.this.getAttributeType();
            }

            public Object getPropertyValue()
            {
                return EditForm.this.getPropertyEditModel().getConduit().get(
                        EditForm.this.getEntryBean());
            }

            public Translator getTranslator()
            {
                return EditForm.this.translatorDefaultSource.find(EditForm.this.getAttributeType());
            }

            public FieldValidator getValidator(Field field)
            {
                return EditForm.this.getFieldValidator(field);
            }

            public void setPropertyValue(Object value)
            {
                EditForm.this.getPropertyEditModel().getConduit().set(
                        EditForm.this.getEntryBean(), value);
            }

            public Set<String> getPossibleValues()
            {
                Set<String> possibleValues = new HashSet<String>();

                for (IByteString bs : EditForm.this.getCurrentDefinition().getPossibleValues())
                {
                    possibleValues.add(bs.stringValue());
                }

                return possibleValues;
            }
        };

        this.environment.push(PropertyEditContext.class, context);
        this.mustPopEntryEditContext = true;
        // Reset before submitted values are processed, so a commit selection from an earlier
        // request cannot carry over.
        this.triggerCommitOnSuccess = false;

        // Trigger prepare here because by default a Form won't cause a prepare
        // component event to be triggered.

        this.resources.triggerEvent("prepare", null, null);

        return true;
    }

    /**
     * Set attribute to iterate on values for rendering. Update valueBlock field usage in order to
     * provide consistent rendering.
     * 
     * @param attributeId
     *            The attributeId to set.
     */
    public void setAttributeId(String attributeId)
    {
        // attributeId must be set on source before getCurrentDefinition and the value count are
        // read below.
        this.attributeId = attributeId;
        this.source.setCurrentAttributeId(this.attributeId);

        // Evaluate if attribute is writable
        this.writable = this.isWritable(attributeId);

        // Initialize iteration on values
        int size = this.source.getCurrentValues().size();
        // Indices 0 to size-1, e.g. 3 values give [0, 1, 2]. An attribute with no values gives an
        // empty range.
        this.range = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++)
        {
            this.range.add(i, i);
        }

        this.index = 0;

        // Attributes picked from a list are looked up with a "_fromlist" suffix, so they can map
        // to a different data type than free input of the same LDAP type. An unknown type falls
        // back to "text".
        StringBuilder sbLdapType = new StringBuilder(getCurrentDefinition().getType());
        if (getCurrentDefinition().isChosenInList())
        {
            sbLdapType.append("_fromlist");
        }

        String dataType = this.ldapTypeAnalyzer.identifyDataType(sbLdapType.toString());

        if (null == dataType)
        {
            // Use default display.
            dataType = "text";
        }
        this.attributeEditModel.dataType(dataType);

        // Refresh blockForValue now that BeanEditContext is properly set
        this.blockForValue = null;

        // A block parameter named after the attribute id overrides the block choice, even for
        // attributes that are not writable.
        Block override = this.resources.getBlockParameter(attributeId);
        if (override != null)
        {
            this.blockForValue = override;
            return;
        }

        if (this.writable)
        {
            try
            {
                // For a writable attribute, a missing edit block is an error. A read-only one
                // instead falls back to "nonEditableText".
                this.blockForValue = this.beanBlockSource.getEditBlock(dataType);
            }
            catch (RuntimeException ex)
            {
                String message = this.messages.format("block-error", this.attributeId, dataType,
                        this.source, ex);
                throw new TapestryException(message, resources.getLocation(), ex);
            }
        }
        else
        {
            try
            {
                // Try to get display block from data type
                this.blockForValue = this.beanBlockSource.getDisplayBlock(dataType);
            }
            catch (RuntimeException ex)
            {
                // Fall back to the default non editable display block
                this.blockForValue = this.beanBlockSource.getDisplayBlock("nonEditableText");
            }
        }
    }

    /**
     * Set the current value to iterate on values for rendering.
     * 
     * @param index
     */
    public void setIndex(int index)
    {
        // source's current index must be set first, since the edit context reads and writes the
        // value through it. The label gets the index appended, e.g. "Mail 1".
        this.source.setCurrentIndex(index);
        this.attributeEditModel.label(this.getCurrentDefinition().getPrintLabel() + " " + index);

        this.index = index;
    }

    private boolean isWritable(String attributeId)
    {
        // Do not allow editing of specific attributes which are the owner DN
        // or are in exception list.

        if (null != this.source.getDn() && this.source.getDn().toLowerCase().startsWith(attributeId.toLowerCase() + "="))
        {
            // Cannot modify the identifier attribute !
            return false;
        }

        if (Arrays.asList(this.nonWritableAttributes).contains(attributeId))
        {
            return false;
        }

        Properties props = new Properties();
        // The attribute name is passed to the authorization module as a property. Writability is
        // decided only by its eval result.
        props.setProperty(IAuthorizationModule.ATTRIBUTE_NAME, attributeId);

        // Try to test if user has modify privilege on attributeId
        return this.authorizationModule.eval(getUserDn().toString(), this.source.getDn(),
                IAuthorizationModule.MODIFY, props);
    }

    /**
     * Return true if current attribute is writable and multivalued
     * 
     * @return true if current attribute is writable and multivalued
     */
    public boolean getCanAddValue()
    {
        // Allow add button to be visible only if attribute is writable

        if (this.writable)
        {
            // The add button shows only for writable, multivalued attributes.
            return this.source.getAttributeDefinition(this.attributeId).isMultiValued();
        }

        return false;
    }

    /**
     * Return true if currrent attribute has more than one value or is not mandatory
     * 
     * @return true if currrent attribute has more than one value or is not mandatory
     */
    public boolean getCanDeleteValue()
    {
        boolean delete = true;

        // Allow delete button to be visible only if attribute is writable

        if (this.writable)
        {
            // The last remaining value of a mandatory or required attribute cannot be deleted.
            // With two or more values, any one of them can be.
            if (this.range.size() < 2)
            {
                if (this.source.getAttributeDefinition(this.attributeId).isMandatory())
                {
                    delete = false;
                }
                else if (this.source.getRequiredAttributeNames().contains(this.attributeId))
                {
                    delete = false;
                }
            }
        }
        else
        {
            // Delete must not be allowed if attribute is not writable

            delete = false;
        }

        return delete;
    }

    /**
     * Return the property edit model
     * 
     * @return The property edit model
     */
    private PropertyModel getPropertyEditModel()
    {
        return this.attributeEditModel;
    }

    /**
     * Return the current attributeDefinition
     * 
     * @return The current attribute definition
     */
    public IESchemaAttributeDefinition getCurrentDefinition()
    {
        return this.source.getAttributeDefinition(this.attributeId);
    }

    private ComponentResources getResources()
    {
        return resources;
    }

    /**
     * Return the entryBean
     * 
     * @return The entry bean
     */
    private EntryBean getEntryBean()
    {
        return this.source;
    }

    /**
     * Return the entry dn
     * 
     * @return The entry dn
     */
    public String getDn()
    {
        return this.source.getDn();
    }

    /**
     * Return the fieldValidator for targetField
     * 
     * @param targetField
     *            the Field which is related to field Validator
     * @return The FieldValidator
     */
    private FieldValidator getFieldValidator(Field targetField)
    {
        // Keyed by validator type, so a configured definition of the same type replaces an earlier
        // one, including the "required" added for mandatory attributes.
        Map<String, FieldValidator> fieldValidators = new HashMap<String, FieldValidator>();

        if (getCurrentDefinition().isMandatory())
        {
            fieldValidators
                    .put(
                            "required",
                            this.fieldValidatorSource
                                    .createValidator(
                                            targetField,
                                            "required",
                                            null,
                                            null,
                                            this.resources.getContainerMessages(),
                                            this.locale));
        }

        List<ValidatorDefinition> definitions = this.attributeValidatorAssignement
                .getValidatorDefinitions(getCurrentDefinition().getAttributeName());
        if (null != definitions)
        {
            for (ValidatorDefinition definition : definitions)
            {
                FieldValidator validator = this.fieldValidatorSource.createValidator(targetField,
                        definition.getValidatorType(), definition.getConstraintValue(), null,
                        this.resources.getContainerMessages(), this.locale);

                fieldValidators.put(definition.getValidatorType(), validator);
            }
        }

        FieldValidator fieldValidator = null;
        if (fieldValidators.size() == 0)
        {

            // We use a "dumb" field validator (such as a null object) if there are
            // no real validators. The field validator can as easily be "null", and
            // the TextField component checks for null. This, however, reduces code
            // checks elsewhere.

            fieldValidator = new FieldValidator()
            {
                public void render(MarkupWriter writer)
                {

                }

                public void validate(Object object) throws ValidationException
                {

                }
            };

        }
        else if (fieldValidators.size() == 1)
        {
            // A single validator is used as is. Two or more are combined in HashMap order, so the
            // order in which they run is not defined.
            fieldValidator = fieldValidators.values().iterator().next();
        }
        else
        {
            List<FieldValidator> validators = new ArrayList<FieldValidator>();

            for (FieldValidator validator : fieldValidators.values())
            {
                validators.add(validator);
            }

            fieldValidator = new CompositeFieldValidator(validators);
        }

        return fieldValidator;
    }

    /**
     * Event context for delete value button
     * 
     * @return The attribute id and the current value index
     */
    public List<String> getDeleteActionContext()
    {
        // Same "attributeId" then "index" pair that onSelectedFromDeletevaluebutton splits.
        List<String> list = new ArrayList<String>();
        list.add(this.attributeId);
        list.add(Integer.toString(this.index));

        return list;
    }

    private Class getAttributeType()
    {
        // Every attribute value is edited as a String, which drives both translator lookup and the
        // edit context's property type.
        return String.class;
    }

    /**
     * Return the current index reached when iterating over values
     * 
     * @return The current value index
     */
    public int getIndex()
    {
        return this.index;
    }

    /**
     * Return the attribute ids of the source entry
     * 
     * @return The list of attribute ids
     */
    public List<String> getAttributeIds()
    {
        // A copy of the keys, so changing the returned list does not change the entry.
        return new ArrayList<String>(this.source.getAttributes().keySet());
    }

    public String getAttributeId()
    {
        return this.attributeId;
    }

    public List<Integer> getRange()
    {
        return range;
    }

    public Block getBlockForValue()
    {
        return this.blockForValue;
    }

    public void clearErrors()
    {
        this.form.clearErrors();
    }

    public boolean getHasErrors()
    {
        return this.form.getHasErrors();
    }

    public boolean isValid()
    {
        return this.form.isValid();
    }

    public void recordError(Field field, String errorMessage)
    {
        this.form.recordError(field, errorMessage);
    }

    public void recordError(String errorMessage)
    {
        this.form.recordError(errorMessage);
    }

    public String getClientId()
    {
        return this.form.getClientId();
    }

    public boolean getClientValidation()
    {
        return this.clientValidation;
    }

    /**
     * @return the source
     */
    public EntryBean getSource()
    {
        return this.source;
    }

    /**
     * @param sourceEntryBean
     *            the source to set
     */
    public void setSource(EntryBean sourceEntryBean)
    {
        this.source = sourceEntryBean;
    }
}
