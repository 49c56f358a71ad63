package org.misatro.wui.tapestry.services.impl;

import java.util.Map;

import org.misatro.wui.tapestry.services.LdapTypeAnalyzer;

/**
 * Implementation of the LdapTypeAnalyzer interface that implements a simple mapping from Ldap type to a Tapestry
 * component type.
 */
public class DefaultLdapTypeAnalyzer implements LdapTypeAnalyzer
{
    /**
     * Map of a ldap data type to a Tapestry representation
     */
    private final Map<String, String> registry;

    /**
     * Constructor.
     * 
     * @param configuration
     *            Mapped Configuration of ldap type to Tapestry representation
     */
    public DefaultLdapTypeAnalyzer(Map<String, String> configuration)
    {
        super();
        // The map is stored by reference, so later changes to it show up in lookups.
        registry = configuration;
    }

    /**
     * Implementation of the LdapTypeAnalyzer interface
     */
    public String identifyDataType(String ldapType)
    {
        // Null when the LDAP type has no mapping; callers must handle that case.
        return registry.get(ldapType);
    }

    /**
     * Display the state of this class -- used to print state out to the log
     */
    public String toString()
    {

        StringBuilder sb = new StringBuilder();
        sb.append("DefaultLdapTypeAnalyzer:");
        // The constructor accepts a null map, so this reports it instead of failing.
        if (null == registry)
        {
            sb.append("[null]");
        }
        else
        {
            if (registry.size() > 0)
            {
                for (String s : registry.keySet())
                {
                    // One entry per line, in the map's key iteration order.
                    sb.append("[").append(s).append(":").append(registry.get(s)).append("]\n");
                }
            }
            else
            {
                sb.append("[no mapping]");
            }
        }
        return sb.toString();
    }
}
