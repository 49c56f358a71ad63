/*
 * Configures the Tapestry IoC registry for the web UI. It defines services for request timing,
 * LDAP type mapping, attribute validator lookup and properties-based symbols, and feeds each one
 * through a matching contribute method, whose configuration the registry gathers and passes to the
 * build method. Java property types map to data type names such as "dropdown", which
 * contributeBeanBlockSource ties to blocks on named pages, while LDAP type names map to those same
 * data type names. Symbols from configuration.properties join the symbol source, and a dispatcher
 * placed before RootPath serves the start page of a folder path ending in a slash.
 */
package org.misatro.wui.tapestry.services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.naming.ldap.LdapName;

import org.apache.commons.logging.Log;
import org.apache.tapestry.Validator;
import org.apache.tapestry.internal.services.PageResponseRenderer;
import org.apache.tapestry.ioc.Configuration;
import org.apache.tapestry.ioc.MappedConfiguration;
import org.apache.tapestry.ioc.OrderedConfiguration;
import org.apache.tapestry.ioc.annotations.InjectService;
import org.apache.tapestry.ioc.annotations.SubModule;
import org.apache.tapestry.ioc.annotations.Symbol;
import org.apache.tapestry.ioc.services.SymbolProvider;
import org.apache.tapestry.services.ActionResponseGenerator;
import org.apache.tapestry.services.BeanBlockContribution;
import org.apache.tapestry.services.ComponentClassResolver;
import org.apache.tapestry.services.Dispatcher;
import org.apache.tapestry.services.PageRenderRequestHandler;
import org.apache.tapestry.services.Request;
import org.apache.tapestry.services.RequestFilter;
import org.apache.tapestry.services.RequestHandler;
import org.apache.tapestry.services.Response;
import org.misatro.ldap.repository.LdapRepositoryModule;
import org.misatro.wui.tapestry.data.DropDownList;
import org.misatro.wui.tapestry.services.impl.DefaultAttributeValidatorAssignement;
import org.misatro.wui.tapestry.services.impl.DefaultLdapTypeAnalyzer;
import org.misatro.wui.tapestry.services.impl.PropertiesSymbolProvider;
import org.misatro.wui.validator.EqualsValidator;
import org.misatro.wui.validator.ValidatorDefinition;
import org.springframework.web.context.WebApplicationContext;

/**
 * This module is automatically included as part of the Tapestry IoC Registry, it's a good place to
 * configure and extend Tapestry, or to place your own service definitions.
 */
@SubModule(LdapRepositoryModule.class)
public class AppModule
{
    /**
     * Sets French as the sole entry in the supported locales.
     */
    public void contributeApplicationDefaults(MappedConfiguration<String, String> configuration)
    {
        configuration.add("tapestry.supported-locales", "fr");
    }

    /**
     * This is a service definition, the service will be named "TimingFilter". It implements the
     * RequestFilter interface.
     * 
     * @param log
     *            the log that request times are written to
     */
    public RequestFilter buildTimingFilter(final Log log)
    {
        return new RequestFilter()
        {
            public boolean service(Request request, Response response, RequestHandler handler)
                    throws IOException
            {
                // The elapsed time is computed in finally, so a line is logged even when the
                // handler throws an IOException or a runtime exception.
                long startTime = System.currentTimeMillis();

                try
                {
                    // The responsibility of a filter is to invoke the corresponding method
                    // in the handler. When you chain multiple filters together, each filter
                    // received a handler that is a bridge to the next filter.

                    return handler.service(request, response);
                }
                finally
                {
                    long elapsed = System.currentTimeMillis() - startTime;

                    log.info(String.format("Request time: %d ms", elapsed));
                }
            }
        };
    }

    /**
     * Adds the TimingFilter to the request handler pipeline under the id Timing, with no before or
     * after constraint.
     */
    public void contributeRequestHandler(OrderedConfiguration<RequestFilter> configuration,
            @InjectService("TimingFilter")
            RequestFilter filter)
    {
        configuration.add("Timing", filter);
    }

    /**
     * Maps property types to data type names; for example, a bean property of type List is edited
     * with the block registered as listeditor in contributeBeanBlockSource.
     */
    public void contributeDefaultDataTypeAnalyzer(MappedConfiguration<Class, String> configuration)
    {
        configuration.add(DropDownList.class, "dropdown");
        configuration.add(List.class, "listeditor");
        configuration.add(LdapName.class, "ldapname");
    }

    /**
     * Each contribution gives a data type, the page holding the block, the block id, and true for
     * an edit block or false for a display block.
     */
    public void contributeBeanBlockSource(Configuration<BeanBlockContribution> configuration)
    {
        configuration.add(new BeanBlockContribution("dropdown", "AppPropertyEditBlocks", "dropdown",
                true));
        configuration.add(new BeanBlockContribution("attributeInList", "AppPropertyEditBlocks",
                "attributeInList", true));
        configuration.add(new BeanBlockContribution("password", "AppPropertyEditBlocks",
                "password", true));
        // ldapname and attributes get only display blocks here, so no edit block is registered for
        // them.
        configuration.add(new BeanBlockContribution("ldapname", "AppPropertyDisplayBlocks",
                "ldapname", false));
        configuration.add(new BeanBlockContribution("attributes", "AppPropertyDisplayBlocks",
                "attributes", false));
        // Although it sits on the AppPropertyEditBlocks page, the false flag registers
        // nonEditableText as a display block.
        configuration.add(new BeanBlockContribution("nonEditableText", "AppPropertyEditBlocks",
                "nonEditableText", false));
        configuration.add(new BeanBlockContribution("listeditor", "ListEditBlocks", "listeditor",
                true));
    }

    /**
     * Receives the map built by contributeLdapTypeAnalyzer; being static, it needs no AppModule
     * instance to build the service.
     */
    public static LdapTypeAnalyzer buildLdapTypeAnalyzer(Map<String, String> contributions)
    {
        return new DefaultLdapTypeAnalyzer(contributions);
    }

    /**
     * Receives the attribute-to-validator-list map built by
     * contributeAttributeValidatorAssignement.
     */
    public static AttributeValidatorAssignement buildAttributeValidatorAssignement(
            Map<String, List> contributions)
    {
        return new DefaultAttributeValidatorAssignement(contributions);
    }

    /**
     * Contributes the {@link EqualsValidator} to the field validator source.
     * 
     * @param configuration
     */
    public static void contributeFieldValidatorSource(MappedConfiguration<String, Validator> configuration)
    {
        // Registers the validator under the name "equals", the key used when field validators are
        // looked up by name.
        configuration.add(EqualsValidator.NAME, new EqualsValidator());
    }

    /**
     * Keys are LDAP type names and values are data type names; string_fromlist resolves to
     * attributeInList, which contributeBeanBlockSource binds to an edit block. LDAP types absent
     * from this map give null from identifyDataType.
     */
    public void contributeLdapTypeAnalyzer(MappedConfiguration<String, String> configuration)
    {
        configuration.add("string_fromlist", "attributeInList");
        configuration.add("boolean", "checkbox");
        configuration.add("string", "text");
        configuration.add("password", "password");
    }

    public void contributeAttributeValidatorAssignement(
            MappedConfiguration<String, List> configuration)
    {
        // The list is stored under the key "date", so a lookup for "date" yields a shape check
        // plus required: "2007-03-05" passes, "2007-3-5" fails. Only digit counts are checked, so
        // "2007-13-45" also passes.
        List<ValidatorDefinition> birthDateValidators = new ArrayList<ValidatorDefinition>();
        birthDateValidators.add(new ValidatorDefinition("regexp", "\\d{4}-\\d{2}-\\d{2}"));
        birthDateValidators.add(new ValidatorDefinition("required", null));
        configuration.add("date", birthDateValidators);
    }

    /**
     * The Collection holds the resource locations from contributePropertiesSymbolProvider; all of
     * them are loaded when this service is built.
     */
    public PropertiesSymbolProvider buildPropertiesSymbolProvider(
            @InjectService("WebApplicationContext")
            WebApplicationContext context, Collection<String> configuration)
    {
        return new PropertiesSymbolProvider(context, configuration);
    }

    public void contributePropertiesSymbolProvider(Configuration<String> configuration)
    {
        configuration.add("classpath:configuration.properties");
    }

    public void contributeSymbolSource(OrderedConfiguration<SymbolProvider> providers,
            @InjectService("PropertiesSymbolProvider")
            PropertiesSymbolProvider propertiesSymbolProvider)
    {
        // Adds the properties provider to the symbol source under the id properties, with no
        // before or after constraint.
        providers.add("properties", propertiesSymbolProvider);
    }

    /**
     * Contributes a service that fixes weakness in the master dispatcher service related to paths
     * that end in an open slash (without the start page name).
     * 
     * @param configuration
     * @param pageRenderRequestHandler
     * @param componentClassResolver
     * @param startPageName
     * @param pageResponseRenderer
     */
    public void contributeMasterDispatcher(
            OrderedConfiguration<Dispatcher> configuration,
            PageRenderRequestHandler pageRenderRequestHandler,
            ComponentClassResolver componentClassResolver,
            @Symbol("tapestry.start-page-name")
            final String startPageName,
            @InjectService("PageResponseRenderer")
            final PageResponseRenderer pageResponseRenderer)
    {
        // Local class holding the injected services; dispatch claims only a path ending in a slash
        // whose derived page name is a known page.
        class RootPathDispatcherFix implements Dispatcher
        {
            private final ComponentClassResolver _componentClassResolver;

            private final PageRenderRequestHandler _handler;

            private final PageResponseRenderer _renderer;

            private final String _startPageName;

            /**
             * One shared empty activation context, so the start page is handled with no context
             * values.
             */
            private final String[] _emptyContext = new String[0];

            public RootPathDispatcherFix(ComponentClassResolver componentClassResolver,
                    PageRenderRequestHandler handler, PageResponseRenderer renderer,
                    String startPageName)
            {
                _componentClassResolver = componentClassResolver;
                _handler = handler;
                _renderer = renderer;
                _startPageName = startPageName;

            }

            public boolean dispatch(Request request, Response response) throws IOException
            {
                // A path without a trailing slash returns false, leaving it to the later
                // dispatchers in the master chain.
                if (!request.getPath().endsWith("/")) return false;

                // Strip the leading slash and add the start page name
                // Example: path "/admin/" with start page "Start" becomes "admin/Start"; the root
                // path "/" becomes "Start".
                final String pageName = request.getPath().substring(1) + _startPageName;
                if (_componentClassResolver.isPageName(pageName))
                {
                    final ActionResponseGenerator responseGenerator = _handler.handle(pageName,
                            _emptyContext);
                    // When the handler returns null, no client response is sent here, yet true is
                    // still returned, so no later dispatcher receives the request.
                    if (null != responseGenerator) responseGenerator.sendClientResponse(response);
                    return true;
                }
                // If the folder has no start page, the request falls through unchanged.
                return false;
            }
        }

        // The before:RootPath constraint puts this dispatcher ahead of RootPath, so "/" and folder
        // paths are tried here first.
        configuration.add("RootPathFix", new RootPathDispatcherFix(componentClassResolver,
                pageRenderRequestHandler, pageResponseRenderer, startPageName), "before:RootPath");
    }
}
