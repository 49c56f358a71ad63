/*
 * Tapestry IoC module that assembles the LDAP entry repository from injected services and a
 * classpath property file. Its @SubModule annotation also loads the services of
 * PostProcessingModule.
 */
package org.misatro.ldap.repository;

import java.util.Properties;

import org.apache.tapestry.ioc.annotations.InjectService;
import org.apache.tapestry.ioc.annotations.SubModule;
import org.misatro.ldap.core.ILdapFacadeFactory;
import org.misatro.ldap.postprocessing.PostProcessingModule;
import org.misatro.ldap.postprocessing.analyze.EntryTypeAnalyzer;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.misatro.ldap.repository.impl.DefaultLdapEntryRepository;
import org.galtabex.misatro.authorization.AuthorizationFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Class instanciating all classes related to the <tt>LdapEntryRepository</tt>.
 * 
 */
@SubModule({ PostProcessingModule.class })
public class LdapRepositoryModule {

	public LdapEntryRepository build(@InjectService("facadeFactory") final ILdapFacadeFactory facadeFactory,
			@InjectService("entryPostProcessor") final EntryPostProcessor postProcessor,
			@InjectService("entryTypeAnalyzer") final EntryTypeAnalyzer typeAnalyzer,
			@InjectService("authorizationFactory") AuthorizationFactory authorizationFactory) {

		// setAuthorizationFactory resolves the authorization module at once, so the injected
		// authorizationFactory must be non-null here.
		LdapEntryRepository repository = new DefaultLdapEntryRepository();
		repository.setFacadeFactory(facadeFactory);
		repository.setEntryPostProcessor(postProcessor);
		repository.setEntryTypeAnalyzer(typeAnalyzer);
		repository.setAuthorizationFactory(authorizationFactory);

		Properties properties = new Properties();
		try {
			// configuration.properties is read on each call to build. Any failure to load it
			// becomes an unchecked RuntimeException, so the repository cannot be built without the
			// file.
			PropertiesLoaderUtils.fillProperties(properties, new ClassPathResource("configuration.properties"));
		} catch (Exception e) {
			throw new RuntimeException("plop");
		}
		// If ldap.user.dn is absent, getProperty returns null and the repository's user DN
		// template stays null.
		repository.setUserDnTemplate(properties.getProperty("ldap.user.dn"));
		return repository;
	}
}
