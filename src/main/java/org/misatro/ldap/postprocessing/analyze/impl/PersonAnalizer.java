/*
 * Wraps an entry in a PersonEntry when PersonEntry.isPersonEntry accepts its DN, and otherwise
 * returns null so another analyzer can take it.
 */
package org.misatro.ldap.postprocessing.analyze.impl;

import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer;
import org.misatro.ldap.postprocessing.analyze.entrytype.PersonEntry;

public class PersonAnalizer implements EntryTypeAnalyzer {

    public IELdapEntry getSpecializedEntry(IELdapEntry entry) {
        if (PersonEntry.isPersonEntry(entry)) {
            return new PersonEntry(entry);
        }

        return null;
    }
}
