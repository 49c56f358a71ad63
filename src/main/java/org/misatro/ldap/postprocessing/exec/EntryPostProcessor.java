package org.misatro.ldap.postprocessing.exec;

import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.PostProcessingException;

/**
 * The entry post processor executes operations to each entry transmitted to misatro
 * after analyze and turn it into a particular object type
 */
public interface EntryPostProcessor {

    /**
     * Returns the entry to pass on. It may be the same instance, as TerminatorPostProcessor
     * returns.
     */
    public IELdapEntry process(IELdapEntry entry) throws PostProcessingException;
}
