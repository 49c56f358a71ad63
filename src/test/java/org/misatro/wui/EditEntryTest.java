/*
 * Before each test, reloads the seed LDIF into the directory inherited from WebTestCase, logs in
 * as jdoe and opens the editor through the menu. Each test then submits form changes by the field
 * found after a label and reads the result straight from the directory. Covers how attributes
 * render, commits with post-processing, adding, deleting and resetting values, the required-value
 * check, the error pages for a bad or missing DN, and the read-only view of another user's entry.
 */
package org.misatro.wui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.misatro.TestServers;

import com.unboundid.ldap.sdk.Entry;

/**
 * Editing an entry on user/EditEntry, through the web application as served.
 */
public class EditEntryTest extends WebTestCase {

	private static final String JDOE = "uid=jdoe,ou=People,dc=misatro,dc=org";

	/** jdoe, logged in, opens the editor on the seed entry through the menu. */
	@Before
	public void openOwnEntry() throws Exception {
		// Commits write to the shared directory, so it is reloaded before every test.
		directory.importFromLDIF(true, TestServers.LDIF);
		client.login("jdoe", "jdoe-pw");
		client.follow("pagelink");
	}

	private Map<String, String> value(String label, String value) {
		Map<String, String> changes = new HashMap<String, String>();
		// The change is keyed by the field name the client reports after the label, not by the
		// label text.
		changes.put(client.nameAfter(label, "value"), value);
		return changes;
	}

	private Entry stored() throws Exception {
		return directory.getEntry(JDOE);
	}

	@Test
	public void eachAttributeShowsInItsBlock() throws Exception {
		assertTrue(client.page.contains("<h2>" + JDOE + "</h2>"));
		// uid, objectClass and the password render disabled even on the user's own entry.
		assertTrue(client.page.matches("(?s).*<input disabled=\"disabled\" [^>]*value=\"jdoe\">.*"));
		assertTrue(client.page.matches("(?s).*<input disabled=\"disabled\" [^>]*value=\"inetOrgPerson\">.*"));
		assertTrue(client.page.matches("(?s).*Password 0</label>\\s*<input disabled=\"disabled\".*"));
		// An attribute with a list of possible values renders as a select with the stored Employee
		// selected.
		assertTrue(client.page.matches("(?s).*<select [^>]*><option selected=\"selected\" value=\"Employee\">Employee"
				+ "<option value=\"Contractor\">Contractor<option value=\"Intern\">Intern</select>.*"));
		// An editable value renders as a text input named by its position.
		assertTrue(client.page.matches("(?s).*<input id=\"value_0\" name=\"value_0\" type=\"text\" value=\"John\">.*"));
	}

	@Test
	public void committedNamesAreCapitalizedAndMailRebuilt() throws Exception {
		Map<String, String> changes = value("Common name 0", "jack");
		changes.putAll(value("Last name 0", "SMITH"));
		client.submit(changes, "commit");
		assertTrue(client.url.endsWith("/user/homepage"));
		assertTrue(client.page.contains("<dd>Smith_Jack@foo.bar</dd>"));
		assertEquals("Jack", stored().getAttributeValue("cn"));
		assertEquals("Smith", stored().getAttributeValue("sn"));
		assertEquals("Smith_Jack@foo.bar", stored().getAttributeValue("mail"));
	}

	@Test
	public void addedValueIsFilledAndStored() throws Exception {
		// Adding a value takes its own submit before the new field exists to be filled.
		client.submit(client.nameAfter("Telephone number 0", "addvaluebutton"));
		client.submit(value("Telephone number 1", "+33 9 87 65 43 21"), "commit");
		assertArrayEquals(new String[] { "+33 1 23 45 67 89", "+33 9 87 65 43 21" }, stored().getAttributeValues(
				"telephoneNumber"));
	}

	@Test
	public void deletedValueIsRemoved() throws Exception {
		// Deleting the only telephone value removes the whole attribute on commit and leaves the
		// others untouched.
		client.submit(client.nameAfter("Telephone number 0", "deletevaluebutton"));
		assertFalse(client.page.contains("Telephone number 0"));
		client.submit("commit");
		assertNull(stored().getAttribute("telephoneNumber"));
		assertEquals("John", stored().getAttributeValue("cn"));
	}

	@Test
	public void resetBringsBackTheStoredEntry() throws Exception {
		// One submit carries both an unsaved edit and a request to add a field, so reset must
		// discard both.
		client.submit(value("Common name 0", "Jack"), client.nameAfter("Telephone number 0", "addvaluebutton"));
		assertTrue(client.page.contains("Telephone number 1") && client.page.contains("value=\"Jack\""));
		client.submit("reset");
		assertFalse(client.page.contains("Telephone number 1") || client.page.contains("value=\"Jack\""));
		assertEquals("John", stored().getAttributeValue("cn"));
	}

	@Test
	public void emptiedMandatoryValueIsRefused() throws Exception {
		// An emptied cn fails validation, and nothing is written to the directory.
		client.submit(value("Common name 0", ""), "commit");
		assertTrue(client.page.contains("<li>You must provide a value for Common name 0.</li>"));
		assertEquals("John", stored().getAttributeValue("cn"));
	}

	@Test
	public void entryThatCannotBeReadIsExplained() throws Exception {
		client.get("/user/editentry/not-a-dn");
		assertTrue(client.page.contains("<p class=\"error\">The DN 'not-a-dn' is not valid</p>"));
		client.get("/user/editentry/uid=nobody,ou=People,dc=misatro,dc=org");
		assertTrue(client.page.contains("<p class=\"error\">The entry 'uid=nobody,ou=People,dc=misatro,dc=org' does not"
				+ " exist</p>"));
	}

	@Test
	public void otherUsersEntryIsReadOnlyWithoutPassword() throws Exception {
		client.get("/user/editentry/uid=asmith,ou=People,dc=misatro,dc=org");
		assertTrue(client.page.matches("(?s).*<input disabled=\"disabled\" [^>]*value=\"Alice\">.*"));
		assertFalse(client.page.contains("Password"));
		// No editable text input, no select and no add or delete button appear on another user's
		// entry.
		assertFalse(client.page.matches("(?s).*<input id=\"value[^>]* type=\"text\".*|.*<select.*|.*valuebutton.*"));
	}
}
