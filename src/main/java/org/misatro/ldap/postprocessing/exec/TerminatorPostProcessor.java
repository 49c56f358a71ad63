/*
 * Pipeline end point that returns the entry unchanged.
 */
package org.misatro.ldap.postprocessing.exec;

import org.misatro.ldap.objects.IELdapEntry;

public class TerminatorPostProcessor implements EntryPostProcessor {

    public IELdapEntry process(IELdapEntry entry) {
        return entry;
    }
}
