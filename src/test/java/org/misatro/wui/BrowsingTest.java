/*
 * Drives the served web application through the client inherited from WebTestCase. Checks login
 * redirects, the login error, the home page contents, browsing the tree, logout, and the logging
 * of request times. After each call the asserts read the client's current URL, page and redirects.
 */
package org.misatro.wui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Logging in and out, the home page and the directory tree, through the web application as served.
 */
public class BrowsingTest extends WebTestCase {

	@Test
	public void anonymousVisitsLeadToTheLoginPage() throws Exception {
		client.get("/user/treebrowsing");
		// Both a protected page and the root send an anonymous visitor to the login page.
		assertTrue(client.url.contains("/login"));
		client.get("/");
		assertTrue(client.url.contains("/login") && client.page.contains("id=\"acegiForm\""));
	}

	@Test
	public void wrongPasswordShowsTheLoginError() throws Exception {
		client.login("jdoe", "wrong");
		assertTrue(client.url.contains("/login?login_error"));
		assertTrue(client.page.contains("<p class=\"error\">Bad credentials</p>"));
	}

	@Test
	public void homePageShowsTheUsersVisibleAttributes() throws Exception {
		client.login("jdoe", "jdoe-pw");
		assertTrue(client.url.endsWith("/user/homepage"));
		assertTrue(client.page.contains("<h2>uid=jdoe,ou=People,dc=misatro,dc=org</h2>"));
		assertTrue(client.page.contains("<dd>Doe_John@foo.bar</dd>"));
		// The password must show neither in the page nor in any redirect the login went through.
		assertFalse(client.page.contains("jdoe-pw") || client.redirects.toString().contains("jdoe-pw"));
		for (String path : new String[] { "/", "/user/" }) {
			client.get(path);
			// The root and /user/ both lead a logged-in user to the home page.
			assertTrue(client.url.endsWith("/user/homepage"));
		}
	}

	@Test
	public void browsePeopleShowsTheTreeAndAUsersEntry() throws Exception {
		client.login("jdoe", "jdoe-pw");
		client.follow("browsePeople");
		// The tree starts at People, so the base DN is not shown as a link.
		assertFalse(client.page.contains(">dc=misatro,dc=org</a>"));
		assertTrue(client.page.contains("<span class=\"current\">ou=People,dc=misatro,dc=org</span>"));
		assertTrue(client.page.contains(">uid=bmartin,ou=People,dc=misatro,dc=org</a>"));
		client.follow("treelink");
		assertTrue(client.page.contains("<h2>uid=asmith,ou=People,dc=misatro,dc=org</h2>"));
		// The other user's entry shows its employee type but not its password.
		assertTrue(client.page.contains("<dd>Contractor</dd>"));
		assertFalse(client.page.contains("asmith-pw"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		client.login("jdoe", "jdoe-pw");
		client.follow("logout");
		client.get("/user/homepage");
		assertTrue(client.url.contains("/login"));
	}

	@Test
	public void requestTimesAreLogged() throws Exception {
		final List<String> messages = new ArrayList<String>();
		// Collects the rendered message of each event logged under org.misatro.
		Logger.getLogger("org.misatro").addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}

			public boolean requiresLayout() {
				return false;
			}

			public void close() {
			}
		});
		client.get("/login");
		// The collected messages are passed as the failure text, so a failing run shows what was
		// actually logged.
		assertTrue(messages.toString(), messages.toString().matches(".*Request time: \\d+ ms.*"));
	}
}
