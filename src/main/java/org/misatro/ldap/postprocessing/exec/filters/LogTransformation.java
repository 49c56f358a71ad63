/*
 * Pass-through filter that logs its message at info level, then the entry's modifications through
 * PostProcessUtils, and always hands the entry on to the delegate unchanged.
 */
package org.misatro.ldap.postprocessing.exec.filters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.PostProcessingException;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessorFilter;
import org.misatro.ldap.postprocessing.exec.PostProcessUtils;

public class LogTransformation implements EntryPostProcessorFilter {

	Log logger = LogFactory.getLog(LogTransformation.class);

	private String message;

	/**
	 * With this constructor the message field stays null and is passed to logger.info as null.
	 */
	public LogTransformation() {
	}

	public LogTransformation(String message) {
		this.message = message;
	}

	@Override
	public IELdapEntry process(IELdapEntry input, EntryPostProcessor delegate) throws PostProcessingException {
		logger.info(message);
		PostProcessUtils.logModifications(input, logger);
		return delegate.process(input);
	}

}
