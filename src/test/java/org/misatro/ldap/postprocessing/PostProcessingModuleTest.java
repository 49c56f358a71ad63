/*
 * Builds a Tapestry IoC registry from PostProcessingModule once for the class and passes entries
 * first through EntryTypeAnalyzer, then through the EntryPostProcessor service. The entry under
 * ou=People becomes a PersonEntry whose cn and sn are capitalized and whose first mail value is
 * rebuilt from them. The test also checks that the entry handed in stays as it was. The entry
 * under ou=Staff becomes a DefaultEntry with its pending change kept and nothing added.
 */
package org.misatro.ldap.postprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.misatro.ldap.objects.ELdapEntryTest.attribute;
import static org.misatro.ldap.objects.ELdapEntryTest.person;

import java.util.ArrayList;
import java.util.Arrays;

import javax.naming.directory.DirContext;

import org.apache.tapestry.ioc.Registry;
import org.apache.tapestry.ioc.RegistryBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ByteString;
import org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer;
import org.misatro.ldap.postprocessing.analyze.entrytype.DefaultEntry;
import org.misatro.ldap.postprocessing.analyze.entrytype.PersonEntry;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;

public class PostProcessingModuleTest {

	private static Registry registry;

	@BeforeClass
	public static void buildRegistry() {
		// The registry and its services are shared by all tests and shut down after the last one.
		RegistryBuilder builder = new RegistryBuilder();
		builder.add(PostProcessingModule.class);
		registry = builder.build();
	}

	@AfterClass
	public static void shutdown() {
		registry.shutdown();
	}

	private IELdapEntry process(IELdapEntry entry) throws PostProcessingException {
		// Specialization comes first: the processor gets the specialized entry, and the tests
		// assert on that entry's type.
		IELdapEntry specialized = registry.getService(EntryTypeAnalyzer.class).getSpecializedEntry(entry);
		return registry.getService("EntryPostProcessor", EntryPostProcessor.class).process(specialized);
	}

	@Test
	public void personGetsCapitalizedNamesAndBuiltMail() throws Exception {
		IELdapEntry entry = person("uid=jdoe,ou=People,dc=misatro,dc=org", attribute("cn", "John"), attribute("sn",
				"Doe"), attribute("mail", "jdoe@misatro.org", "john.doe@misatro.org"));
		entry.setAttribute(attribute("cn", "jACK"));
		entry.setAttribute(attribute("sn", "smith"));

		IELdapEntry result = process(entry);
		assertTrue(result instanceof PersonEntry);
		assertEquals("Jack", result.getAttribute("cn").getValue().stringValue());
		assertEquals("Smith", result.getAttribute("sn").getValue().stringValue());
		assertEquals("Smith_Jack@foo.bar", result.getAttribute("mail").getValue().stringValue());
		// The first mail value is the one rebuilt; the others are kept after it.
		assertEquals(Arrays.asList(new ByteString("Smith_Jack@foo.bar"), new ByteString("john.doe@misatro.org")),
				new ArrayList<IByteString>(result.getAttribute("mail").getValues()));
		// mail was read with values and now holds different ones, hence REPLACE rather than ADD.
		assertEquals(DirContext.REPLACE_ATTRIBUTE, (int) result.getModifications().get("mail"));
		// The entry handed in is left as it was.
		assertEquals("jACK", entry.getAttribute("cn").getValue().stringValue());
	}

	@Test
	public void otherEntriesComeOutUnchanged() throws Exception {
		IELdapEntry entry = person("uid=jdoe,ou=Staff,dc=misatro,dc=org", attribute("cn", "John"), attribute("sn",
				"Doe"));
		entry.setAttribute(attribute("cn", "jACK"));

		IELdapEntry result = process(entry);
		assertTrue(result instanceof DefaultEntry);
		assertEquals("jACK", result.getAttribute("cn").getValue().stringValue());
		assertSame(null, result.getAttribute("mail"));
		// Only the cn change made before processing is recorded; no mail was added.
		assertEquals(1, result.getModifications().size());
	}
}
