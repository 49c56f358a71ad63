/*
 * Marker subtype of ELdapEntry for entries that no specific analyzer claims, built from an
 * existing entry.
 */
package org.misatro.ldap.postprocessing.analyze.entrytype;

import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ELdapEntry;

public class DefaultEntry extends ELdapEntry {

    private static final long serialVersionUID = 1L;

    public DefaultEntry(IELdapEntry entry) {
        super(entry);
    }
}
