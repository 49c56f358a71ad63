/*
 * Supplies Tapestry symbol values read from properties resources that a Spring web application
 * context resolves, such as the classpath:configuration.properties location contributed in
 * AppModule. The constructor loads every resource, in the order given, into one shared
 * PropertiesConfiguration, and valueForSymbol reads from it afterwards.
 */
package org.misatro.wui.tapestry.services.impl;

import java.io.InputStream;
import java.util.Collection;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.tapestry.ioc.services.SymbolProvider;
import org.springframework.core.io.Resource;
import org.springframework.web.context.WebApplicationContext;

public class PropertiesSymbolProvider implements SymbolProvider
{
    private PropertiesConfiguration configuration = new PropertiesConfiguration();

    public PropertiesSymbolProvider(WebApplicationContext context,
            Collection<String> propertiesResources)
    {
        for (String fileName : propertiesResources)
        {
            // Any failure opening or reading a resource aborts construction with a
            // RuntimeException naming that resource.
            try
            {
                Resource resource = context.getResource(fileName);
                InputStream in = resource.getInputStream();
                try
                {
                    configuration.load(in);
                }
                finally
                {
                    // The stream is closed in finally, even when loading fails.
                    in.close();
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException("Error when trying to load configuration file: "
                        + fileName, e);
            }
        }
    }

    public String valueForSymbol(String symbolName)
    {
        // Gives null when the symbol is in none of the loaded resources.
        return configuration.getString(symbolName);
    }
}
