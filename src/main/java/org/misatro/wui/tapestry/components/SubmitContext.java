package org.misatro.wui.tapestry.components;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ComponentResources;
import org.apache.tapestry.MarkupWriter;
import org.apache.tapestry.annotations.Inject;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.corelib.base.AbstractField;
import org.apache.tapestry.services.FormSupport;
import org.apache.tapestry.services.Request;

/**
 * A submit button that fires the "selected" event with its context, its values joined by "/" into
 * one string (for example "mail/2"), once the form's fields have been processed.
 */
public class SubmitContext extends AbstractField
{
    @Parameter(required = true)
    private List<?> context;

    @Inject
    private ComponentResources resources;

    @Inject
    private Request request;

    void beginRender(MarkupWriter writer)
    {
        writer.element("input", "type", "submit", "name", getElementName(), "id", getClientId());
    }

    void afterRender(MarkupWriter writer)
    {
        writer.end();
    }

    @Override
    protected void processSubmission(FormSupport support, String elementName)
    {
        if (null == request.getParameter(elementName))
        {
            return;
        }
        final String value = StringUtils.join(context.iterator(), "/");
        support.defer(new Runnable()
        {
            public void run()
            {
                resources.triggerEvent("selected", new Object[] { value }, null);
            }
        });
    }
}
