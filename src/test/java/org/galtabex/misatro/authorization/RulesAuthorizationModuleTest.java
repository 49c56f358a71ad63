/*
 * Asks the authorization module obtained for this class's name whether one DN may act on another
 * DN's entry or attribute. Checks that the own entry is modifiable, that other entries are
 * readable except for their password, and that a request for several rights needs every one of
 * them. It also checks that the own DN is recognized despite differences in case and spacing.
 */
package org.galtabex.misatro.authorization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

/**
 * Checks the shipped authorization rules.
 */
public class RulesAuthorizationModuleTest {

	private static final String ME = "uid=jdoe,ou=people,dc=example,dc=com";

	private static final String OTHER = "uid=asmith,ou=people,dc=example,dc=com";

	/**
	 * The factory is asked for the module under this test class's fully qualified name.
	 */
	private final IAuthorizationModule module = new AuthorizationFactory().get(getClass().getName());

	private static Properties attribute(final String name) {
		Properties props = new Properties();
		props.setProperty(IAuthorizationModule.ATTRIBUTE_NAME, name);
		return props;
	}

	@Test
	public void ownEntryIsModifiableOthersOnlyReadable() {
		assertTrue(module.eval(ME, ME, IAuthorizationModule.MODIFY, attribute("mail")));
		assertTrue(module.eval(ME, OTHER, IAuthorizationModule.READ, attribute("mail")));
		assertFalse(module.eval(ME, OTHER, IAuthorizationModule.MODIFY, attribute("mail")));
	}

	@Test
	public void passwordOfOtherUserIsNotReadable() {
		assertFalse(module.eval(ME, OTHER, IAuthorizationModule.READ, attribute("userPassword")));
		assertTrue(module.eval(ME, ME, IAuthorizationModule.READ, attribute("userPassword")));
	}

	@Test
	public void everyRequestedRightMustBeGranted() {
		// The rights are combined as bit flags: READ | MODIFY passes, but READ | ADD fails, so one
		// missing right refuses the whole request.
		assertTrue(module.eval(ME, ME, IAuthorizationModule.READ | IAuthorizationModule.MODIFY, null));
		assertFalse(module.eval(ME, ME, IAuthorizationModule.READ | IAuthorizationModule.ADD, null));
	}

	@Test
	public void ownEntryIsRecognizedDespiteCaseAndSpacing() {
		// Differs from ME only in letter case and in the spaces around separators.
		String sameAsMe = "UID = JDoe , ou=People, dc=Example,dc=com";
		assertTrue(module.eval(sameAsMe, ME, IAuthorizationModule.MODIFY, attribute("mail")));
	}
}
