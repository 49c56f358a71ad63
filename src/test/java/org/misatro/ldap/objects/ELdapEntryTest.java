/*
 * Exercises ELdapEntry's change tracking on an inetOrgPerson entry whose schema comes from
 * eschema.properties. The person and attribute helpers here are also imported statically by other
 * tests.
 */
package org.misatro.ldap.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapName;

import org.junit.Test;
import org.misatro.eschema.ESchemaLoader;
import org.misatro.ldap.UnknownAttributeException;
import org.misatro.ldap.objects.impl.ByteString;
import org.misatro.ldap.objects.impl.ELdapAttribute;
import org.misatro.ldap.objects.impl.ELdapEntry;

public class ELdapEntryTest {

	/** An inetOrgPerson entry as read, with the given attributes. */
	public static ELdapEntry person(String dn, IELdapAttribute... attributes) throws Exception {
		// The schema is loaded again on each call, and the entry gets only the inetorgperson
		// class, so attributes that class does not define are refused.
		return new ELdapEntry(new LdapName(dn), Collections.singleton(ESchemaLoader.load("eschema.properties").get(
				"inetorgperson")), Arrays.asList(attributes));
	}

	public static IELdapAttribute attribute(String id, String... values) {
		IELdapAttribute attribute = new ELdapAttribute(id);
		for (String value : values) {
			// Adds straight into the live set that getValues returns.
			attribute.getValues().add(new ByteString(value));
		}
		return attribute;
	}

	@Test
	public void setAttributeRecordsWhatChangedSinceRead() throws Exception {
		ELdapEntry entry = person("uid=jdoe,ou=People,dc=misatro,dc=org", attribute("cn", "John"), attribute("sn",
				"Doe"));
		assertTrue(entry.getModifications().isEmpty());

		entry.setAttribute(attribute("cn", "Johnny"));
		entry.setAttribute(attribute("mail", "jdoe@misatro.org"));
		// sn was read as Doe and now has no values, which records REMOVE. telephoneNumber was
		// never read, so an empty value records nothing.
		entry.setAttribute(attribute("sn"));
		entry.setAttribute(attribute("telephoneNumber"));
		assertEquals(DirContext.REPLACE_ATTRIBUTE, (int) entry.getModifications().get("cn"));
		assertEquals(DirContext.ADD_ATTRIBUTE, (int) entry.getModifications().get("mail"));
		assertEquals(DirContext.REMOVE_ATTRIBUTE, (int) entry.getModifications().get("sn"));
		assertFalse(entry.getModifications().containsKey("telephoneNumber"));

		// Back to the value read: nothing left to write. A value changed in place still counts.
		entry.setAttribute(attribute("cn", "John"));
		assertFalse(entry.getModifications().containsKey("cn"));
		// setValue replaces the value set of the attribute object the entry holds, but the record
		// changes only once setAttribute is called again with it.
		entry.getAttribute("cn").setValue(new ByteString("Jack"));
		entry.setAttribute(entry.getAttribute("cn"));
		assertEquals(DirContext.REPLACE_ATTRIBUTE, (int) entry.getModifications().get("cn"));
		// The definition was supplied by the schema inside setAttribute, although attribute()
		// built the attribute without one.
		assertEquals("Common name", entry.getAttribute("cn").getAttributeDefinition().getPrintLabel());
	}

	@Test
	public void attributeOfNoClassOfTheEntryIsRefused() throws Exception {
		ELdapEntry entry = person("uid=jdoe,ou=People,dc=misatro,dc=org");
		try {
			// dc is not defined by inetorgperson, so the call throws before anything is stored;
			// the catch then checks that neither a record nor the attribute was left behind.
			entry.setAttribute(attribute("dc", "misatro"));
			fail();
		} catch (UnknownAttributeException e) {
			assertTrue(entry.getModifications().isEmpty());
			assertEquals(null, entry.getAttribute("dc"));
		}
	}
}
