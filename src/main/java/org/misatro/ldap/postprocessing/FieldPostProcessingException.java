/*
 * A post-processing failure that also carries the names of the fields involved, kept as a list
 * whose first element doubles as the single field name. Constructors without a list start from an
 * empty ArrayList so names can be added. A list given to a constructor or to setFieldNames is
 * stored by reference and may be null.
 */
package org.misatro.ldap.postprocessing;

import java.util.ArrayList;
import java.util.List;

public class FieldPostProcessingException extends PostProcessingException {

    List<String> fieldNames;
    
    private static final long serialVersionUID = 8274871210907889996L;

    public FieldPostProcessingException(String message, Throwable cause, List<String> fields) {
        super(message, cause);
        this.fieldNames = fields;
    }

    public FieldPostProcessingException(String message, Throwable cause) {
        super(message, cause);
        this.fieldNames = new ArrayList<String>();
    }

    public FieldPostProcessingException() {
        // The cast selects the (String, Throwable) constructor over the (String, String) and
        // (String, List) ones, which a bare null would make ambiguous.
        this(null, (Throwable) null);
    }

    public FieldPostProcessingException(String message) {
        this(message, (Throwable) null);
    }

    public FieldPostProcessingException(Throwable cause) {
        this(null, cause);
    }
    
    public FieldPostProcessingException(String message, List<String> fields) {
        this(message, null, fields);
    }

    public FieldPostProcessingException(String message, String field) {
        this(message, (Throwable) null);
        // This relies on the empty ArrayList made by the two-argument constructor, and a null
        // field is added as an entry.
        this.fieldNames.add(field);
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String getFieldName() {
        if (null == fieldNames || fieldNames.isEmpty()) {
            return null;
        }

        return fieldNames.get(0);
    }

    public void setFieldName(String field) {

        if (null == fieldNames) {
            fieldNames = new ArrayList<String>();
        }

        // An empty list gets the name as its first entry. The first name, even a null one, is
        // overwritten in place, and any further names are kept.
        if (fieldNames.isEmpty()) {
            fieldNames.add(field);
        } else {
            fieldNames.set(0, field);
        }
    }
}
