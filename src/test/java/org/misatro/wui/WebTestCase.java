package org.misatro.wui;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.misatro.TestServers;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The web application as served, on the seed directory, and a new browser for each test.
 */
public abstract class WebTestCase {

	protected static InMemoryDirectoryServer directory;

	private static Server web;

	protected WebClient client;

	@BeforeClass
	public static void start() throws Exception {
		directory = TestServers.startDirectory();
		web = TestServers.startWeb();
	}

	@AfterClass
	public static void stop() throws Exception {
		web.stop();
		directory.shutDown(true);
	}

	@Before
	public void newBrowser() {
		client = new WebClient(TestServers.WEB);
	}
}
