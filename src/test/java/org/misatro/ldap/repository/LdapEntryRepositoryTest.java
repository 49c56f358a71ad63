/*
 * Starts the in-memory directory once, builds the repository from LdapRepositoryModule plus
 * TestModule, and reloads ldap/misatro.ldif before each test, so every test starts from the seed
 * data. Every repository call takes the acting user's DN first and the target DN second, and the
 * rules come from test-authorization.properties. The tests cover reading with schema, updates that
 * go through post-processing, searches and tree paths, EntryBean round trips, and creating, moving
 * and deleting entries together with their permission checks.
 */
package org.misatro.ldap.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.naming.Name;
import javax.naming.ldap.LdapName;

import org.apache.tapestry.ioc.Registry;
import org.apache.tapestry.ioc.RegistryBuilder;
import org.galtabex.misatro.authorization.AuthorizationFactory;
import org.galtabex.misatro.authorization.MisatroAuthorizationException;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.misatro.TestServers;
import org.misatro.eschema.IESchemaAttributeDefinition;
import org.misatro.ldap.core.ILdapFacadeFactory;
import org.misatro.ldap.core.LdapFacadeFactory;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ByteString;
import org.misatro.ldap.objects.impl.ELdapAttribute;
import org.misatro.ldap.objects.impl.ELdapEntry;
import org.misatro.wui.model.EntryBean;
import org.misatro.wui.model.EntryBeanFactory;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The repository as LdapRepositoryModule builds it, on the real facade and an in-memory server loaded
 * with ldap/misatro.ldif before each test.
 */
public class LdapEntryRepositoryTest {

	private static InMemoryDirectoryServer server;

	private static Registry registry;

	private static LdapEntryRepository repository;

	private static LdapName base, people, jdoe, asmith, newbie;

	/** Gives the services LdapRepositoryModule needs. */
	public static class TestModule {
		/**
		 * Built from the same configuration.properties that TestServers starts the directory with,
		 * so the facade reaches that server with its bind credentials.
		 */
		public static ILdapFacadeFactory buildFacadeFactory() throws Exception {
			return new LdapFacadeFactory(TestServers.configuration());
		}

		public static AuthorizationFactory buildAuthorizationFactory() {
			// The rules for these tests are read from test-authorization.properties.
			return new AuthorizationFactory("test-authorization.properties");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		server = TestServers.startDirectory();

		RegistryBuilder builder = new RegistryBuilder();
		builder.add(LdapRepositoryModule.class, TestModule.class);
		registry = builder.build();
		repository = registry.getService(LdapEntryRepository.class);

		base = new LdapName("dc=misatro,dc=org");
		people = new LdapName("ou=People,dc=misatro,dc=org");
		jdoe = new LdapName("uid=jdoe,ou=People,dc=misatro,dc=org");
		asmith = new LdapName("uid=asmith,ou=People,dc=misatro,dc=org");
		newbie = new LdapName("uid=newbie,ou=People,dc=misatro,dc=org");
	}

	@AfterClass
	public static void stop() {
		// The null checks let stop run even when start failed partway.
		if (null != registry) {
			registry.shutdown();
		}
		if (null != server) {
			server.shutDown(true);
		}
	}

	@Before
	public void reload() throws Exception {
		// The true flag clears the directory before importing, so changes made by an earlier test
		// do not carry over.
		server.importFromLDIF(true, TestServers.LDIF);
	}

	private static String value(IELdapEntry entry, String id) {
		return entry.getAttribute(id).getValue().stringValue();
	}

	/**
	 * Sorting makes the comparison independent of the order in which the directory returns
	 * entries.
	 */
	private static List<String> dns(List<IELdapEntry> entries) {
		List<String> dns = new ArrayList<String>();
		for (IELdapEntry entry : entries) {
			dns.add(entry.getDn().toString());
		}
		Collections.sort(dns);
		return dns;
	}

	@Test
	public void getReadsTheEntryWithItsSchemaOrNullWhenMissing() throws Exception {
		IELdapEntry entry = repository.get(jdoe, jdoe);
		assertEquals(jdoe, entry.getDn());
		assertEquals("John", value(entry, "cn"));
		assertEquals("jdoe-pw", value(entry, "userPassword"));
		// The seed entry for jdoe has four object classes.
		assertEquals(4, entry.getAttribute("objectClass").getValues().size());
		assertTrue(entry.getModifications().isEmpty());
		// The owner can read the password value, but its definition marks it as not visible.
		assertFalse(entry.getAttribute("userPassword").getAttributeDefinition().isVisible());
		// The upper-case id still finds the employeeType definition, which offers a fixed list of
		// choices that includes Intern.
		IESchemaAttributeDefinition type = EntryBeanFactory.create(entry).getAttributeDefinition("EMPLOYEETYPE");
		assertTrue(type.isChosenInList() && type.getPossibleValues().contains(new ByteString("Intern")));

		// A missing entry comes back as null, not as an exception.
		assertNull(repository.get(jdoe, newbie));
	}

	@Test
	public void updateCapitalizesNamesAndRebuildsMailOnlyOnTheOwnEntry() throws Exception {
		IELdapEntry entry = repository.get(jdoe, jdoe);
		entry.setAttribute(attribute("cn", "johnny"));
		entry.setAttribute(attribute("sn", "dOE-SMITH"));
		repository.update(jdoe, entry);

		IELdapEntry stored = repository.get(jdoe, jdoe);
		assertEquals("Johnny", value(stored, "cn"));
		assertEquals("Doe-smith", value(stored, "sn"));
		assertEquals("Doe-smith_Johnny@foo.bar", value(stored, "mail"));

		IELdapEntry other = repository.get(jdoe, asmith);
		other.setAttribute(attribute("cn", "alicia"));
		try {
			repository.update(jdoe, other);
			fail("jdoe updated the entry of asmith");
		} catch (MisatroAuthorizationException expected) {
		}
		// Reading as asmith shows that the refused update left cn as Alice.
		assertEquals("Alice", value(repository.get(asmith, asmith), "cn"));
	}

	@Test
	public void childrenSearchesAndPath() throws Exception {
		List<String> users = Arrays.asList(asmith.toString(), "uid=bmartin,ou=People,dc=misatro,dc=org", jdoe
				.toString());
		assertEquals(users, dns(repository.getDirectChildren(jdoe, people)));
		// Only user entries sit below People, so direct and all children give the same three DNs.
		assertEquals(users, dns(repository.getAllChildren(jdoe, people)));
		assertTrue(repository.search(jdoe, people, "ou=People", 2).isEmpty());

		// The test rules hide entries named by ou from other users, in searches too.
		assertTrue(repository.search(jdoe, people, "ou=People", 0).isEmpty());
		assertEquals(Arrays.asList(jdoe.toString()), dns(repository.search(jdoe, jdoe, "uid=jdoe", 0)));
		assertEquals(Arrays.asList(jdoe.toString()), dns(repository.search(jdoe, people, "(sn=Doe)", 1)));
		assertTrue(repository.search(jdoe, base, "sn=Doe", 1).isEmpty());
		assertEquals(Arrays.asList("uid=bmartin,ou=People,dc=misatro,dc=org"), dns(repository.search(jdoe, base,
				"employeeType=Intern", 2)));

		assertEquals(base, repository.getBase());
		// The path runs from the base down through each ancestor to the DN itself.
		assertEquals(Arrays.<Name> asList(base, people, jdoe), repository.getDnPath(jdoe));
	}

	@Test
	public void entryBeanRoundTripChangesOnlyTheEditedAttribute() throws Exception {
		EntryBean bean = EntryBeanFactory.create(repository.get(jdoe, jdoe));
		// An attribute the entry lacks yields null instead of an error.
		assertNull(bean.getValue("noSuchAttribute", 0));
		bean.setCurrentAttributeId("employeeType");
		bean.setCurrentIndex(0);
		bean.setValue("Contractor");

		IELdapEntry merged = EntryBeanFactory.merge(repository.get(jdoe, jdoe), bean);
		// Only the edited attribute is recorded, so merging does not mark untouched attributes as
		// changed.
		assertEquals(Collections.singleton("employeeType"), merged.getModifications().keySet());
		assertEquals("Contractor", value(merged, "employeeType"));
	}

	@Test
	public void userCreatesDeletesAndMovesOwnEntry() throws Exception {
		// newbie is allowed to create its own entry before that entry exists.
		repository.create(newbie, person(newbie));
		assertEquals("Newbie", value(repository.get(newbie, newbie), "sn"));
		repository.delete(newbie, newbie);
		assertNull(repository.get(newbie, newbie));

		// The rules let anyone add entries named by cn, so the own entry may be moved there.
		repository.create(newbie, person(newbie));
		LdapName moved = new LdapName("cn=Newbie,ou=People,dc=misatro,dc=org");
		// After the move the old DN is gone, and the entry is readable under its new name.
		repository.move(newbie, newbie, moved);
		assertNull(repository.get(newbie, newbie));
		assertEquals("Newbie", value(repository.get(newbie, moved), "sn"));
	}

	@Test
	public void otherUserCannotCreateMoveOrDeleteTheEntry() throws Exception {
		try {
			repository.create(jdoe, person(newbie));
			fail("jdoe created the entry of newbie");
		} catch (MisatroAuthorizationException expected) {
		}
		try {
			repository.move(jdoe, asmith, new LdapName("cn=Alice,ou=People,dc=misatro,dc=org"));
			fail("jdoe moved the entry of asmith");
		} catch (MisatroAuthorizationException expected) {
		}
		try {
			repository.delete(jdoe, asmith);
			fail("jdoe deleted the entry of asmith");
		} catch (MisatroAuthorizationException expected) {
		}
		// The refused calls left nothing created and asmith's entry still in place.
		assertNull(repository.get(jdoe, newbie));
		assertNotNull(repository.get(jdoe, asmith));
	}

	private static IELdapAttribute attribute(String id, String... values) {
		IELdapAttribute attribute = new ELdapAttribute(id);
		for (String value : values) {
			attribute.getValues().add(new ByteString(value));
		}
		return attribute;
	}

	private static IELdapEntry person(LdapName dn) throws Exception {
		// Reuses jdoe's class definitions, so the new entry's attributes are defined by the same
		// schema.
		return new ELdapEntry(dn, repository.get(jdoe, jdoe).getLdapClassDefinitions(), Arrays.asList(attribute(
				"objectClass", "top", "person", "organizationalPerson", "inetOrgPerson"), attribute("uid", "newbie"),
				attribute("cn", "Newbie"), attribute("sn", "Newbie"), attribute("userPassword", "newbie-pw")));
	}
}
