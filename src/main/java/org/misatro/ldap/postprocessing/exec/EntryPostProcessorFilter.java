/*
 * One pipeline stage: it may change the entry, and it decides whether to pass it on to
 * nextProcessor.
 */
package org.misatro.ldap.postprocessing.exec;

import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.PostProcessingException;

public interface EntryPostProcessorFilter {

    public IELdapEntry process(IELdapEntry entry, EntryPostProcessor nextProcessor) throws PostProcessingException;
}
