/*
 * Accepts every entry by wrapping it in a DefaultEntry, so it never returns null and can close an
 * analyzer chain.
 */
package org.misatro.ldap.postprocessing.analyze.impl;

import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer;
import org.misatro.ldap.postprocessing.analyze.entrytype.DefaultEntry;

public class MatchAllAnalizer implements EntryTypeAnalyzer {

    public IELdapEntry getSpecializedEntry(IELdapEntry entry) {
        return new DefaultEntry(entry);
    }
}
