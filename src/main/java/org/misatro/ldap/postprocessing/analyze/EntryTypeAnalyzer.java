/*
 * Maps a generic LDAP entry to a more specific entry type.
 */
package org.misatro.ldap.postprocessing.analyze;

import org.misatro.ldap.objects.IELdapEntry;

public interface EntryTypeAnalyzer {

    public IELdapEntry getSpecializedEntry(IELdapEntry entry);
}
