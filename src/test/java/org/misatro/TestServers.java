package org.misatro;

import java.net.InetAddress;
import java.net.URI;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Starts the servers the tests run against, on 127.0.0.1: the in-memory directory on the port of
 * configuration.properties, loaded with ldap/misatro.ldif, and the web application.
 */
public final class TestServers {

	public static final String LDIF = "ldap/misatro.ldif";

	/** Where the tests reach the web application. */
	public static final String WEB = "http://127.0.0.1:18080";

	private TestServers() {
	}

	public static Properties configuration() throws Exception {
		return PropertiesLoaderUtils.loadProperties(new ClassPathResource("configuration.properties"));
	}

	public static InMemoryDirectoryServer startDirectory() throws Exception {
		Properties configuration = configuration();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(configuration
				.getProperty("ldap.base.dn"));
		config.addAdditionalBindCredentials(configuration.getProperty("ldap.bind.dn"), configuration
				.getProperty("ldap.bind.password"));
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress
				.getByName("127.0.0.1"), new URI(configuration.getProperty("ldap.url")).getPort(), null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, LDIF);
		server.startListening();
		return server;
	}

	/** The web application from src/main/webapp, its classes taken from the test class path. */
	public static Server startWeb() throws Exception {
		Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", new URI(WEB).getPort()));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		return server;
	}
}
