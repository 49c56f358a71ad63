/*
 * Supplies a template with the visible attributes of an LDAP entry and the string values of
 * whichever attribute the template has set as current.
 */
package org.misatro.wui.tapestry.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Parameter;
import org.misatro.ldap.UnknownAttributeException;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;
import org.springframework.context.MessageSource;

public class ViewEntry
{
    @Parameter
    private IELdapEntry entry;

    @Inject
    MessageSource messageSource;

    /**
     * Loop variable set by the template through setAttribute; getValues reads its id.
     */
    private IELdapAttribute attribute;

    private String value;

    public ViewEntry()
    {
    }

    /**
     * Keeps only attributes whose schema definition is marked visible, in the order of the entry's
     * attribute map values.
     */
    public Collection<IELdapAttribute> getAttributes()
    {
        Collection<IELdapAttribute> attributes = new ArrayList<IELdapAttribute>();

        for (IELdapAttribute attribute : this.entry.getAttributesMap().values())
        {
            if (attribute.getAttributeDefinition().isVisible())
            {
                attributes.add(attribute);
            }
        }

        return attributes;
    }

    /**
     * Looks the current attribute up again in the entry by id, so setAttribute must come first and
     * an unknown id throws. Values go into a HashSet, so equal strings collapse and order is not
     * kept.
     */
    public Set<String> getValues() throws UnknownAttributeException
    {
        Set<String> values = new HashSet<String>();

        for (IByteString bs : this.entry.getAttribute(attribute.getId()).getValues())
        {
            values.add(bs.toString());
        }

        return values;
    }

    public IELdapAttribute getAttribute()
    {
        return attribute;
    }

    public void setAttribute(IELdapAttribute attribute)
    {
        this.attribute = attribute;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public IELdapEntry getEntry()
    {
        return this.entry;
    }
}
