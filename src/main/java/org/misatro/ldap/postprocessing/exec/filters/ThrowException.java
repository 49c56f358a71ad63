/*
 * Filter that never processes or forwards the entry: every call fails with a
 * FieldPostProcessingException, so any chain containing it aborts at this point.
 */
package org.misatro.ldap.postprocessing.exec.filters;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.postprocessing.FieldPostProcessingException;
import org.misatro.ldap.postprocessing.PostProcessingException;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessorFilter;

public class ThrowException implements EntryPostProcessorFilter {

	Log logger = LogFactory.getLog(ThrowException.class);

	@Override
	public IELdapEntry process(IELdapEntry input, EntryPostProcessor delegate) throws PostProcessingException {
		// The delegate is never reached, and "email" is passed as the exception's second argument.
		throw new FieldPostProcessingException("Exception throwed by post processor filer", "email");
	}

}
