package org.misatro.wui.validator;

import org.apache.tapestry.validator.Regexp;

/**
 * Regexp based validator registered under the name "equals".
 */
public class EqualsValidator extends Regexp
{
    public static String NAME = "equals";

    /**
     * Overridden to return the validator name.
     * 
     * @return the validator name, used as message key
     */
    public String getMessageKey()
    {
        // The registration name doubles as the message key, so messages need an "equals" entry.
        return NAME;
    }
}
