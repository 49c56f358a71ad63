package org.misatro.ldap.postprocessing.analyze.entrytype;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ELdapEntry;

public class PersonEntry extends ELdapEntry {

    private static final long serialVersionUID = 1L;

    /**
     * True only for a DN under ou=People,dc=misatro,dc=org whose leaf RDN has type uid. For
     * example, uid=someuser,ou=People,dc=misatro,dc=org qualifies.
     */
    public static boolean isPersonEntry(IELdapEntry entry) {
        if (null == entry || null == entry.getDn()) {
            return false;
        }

        LdapName personGroup = null;

        try {
            personGroup = new LdapName("ou=People,dc=misatro,dc=org");
        } catch (InvalidNameException ex) {
            return false;
        }

        // LdapName indexes RDNs from the root, so startsWith compares the dc and ou parts.
        if (!entry.getDn().startsWith(personGroup)) {
            return false;
        }

        //looks for uid rdn, this must be the last rdn into the name
        //for example:
        // uid=someuser,ou=People,dc=misatro,dc=org
        //person rdn is the left most rdn in the string form

        Rdn rdn = entry.getDn().getRdn(entry.getDn().size() -1);

        if ("uid".equals(rdn.getType())) {
            return true;
        }

        return false;
    }

    public PersonEntry(IELdapEntry source) {
        super(source);
    }
}
