/*
 * Post-processing filter: when cn or sn is among an entry's modifications and both attributes hold
 * values, it rewrites each replaced cn or sn value to an upper-case first letter with the rest
 * lower case. It then hands the entry to the next processor in the chain.
 */
package org.misatro.ldap.postprocessing.exec.filters;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.naming.directory.DirContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.misatro.ldap.UnknownAttributeException;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ByteString;
import org.misatro.ldap.postprocessing.PostProcessingException;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessorFilter;

public class CapitalizeFirstLetter implements EntryPostProcessorFilter {

	Log logger = LogFactory.getLog(CapitalizeFirstLetter.class);

	private static final Set<String> capitalizeAttributes = new HashSet<String>(Arrays.asList("cn", "sn"));

	@Override
	public IELdapEntry process(IELdapEntry input, EntryPostProcessor delegate) throws PostProcessingException {
		// A null entry ends the chain here, and the delegate is not called.
		if (null == input) {
			return input;
		}
		if (null == input.getModifications()) {
			return delegate.process(input);
		}
		Map<String, Integer> modifications = input.getModifications();
		if (modifications.containsKey("cn") || modifications.containsKey("sn")) {
			// Both cn and sn must be present and non-empty, even when only one of them is
			// modified; otherwise the entry passes through untouched.
			if (null != input.getAttribute("cn") && !input.getAttribute("cn").isEmpty()
					&& null != input.getAttribute("sn") && !input.getAttribute("sn").isEmpty()) {
				for (String id : capitalizeAttributes) {
					// Only REPLACE_ATTRIBUTE modifications are rewritten, so added attributes keep
					// their original case.
					if (modifications.keySet().contains(id) && DirContext.REPLACE_ATTRIBUTE == modifications.get(id)) {
						try {
							input.setAttribute(capitalize(input.getAttribute(id)));
						} catch (UnknownAttributeException e) {
							logger.error("An attribute mark as replaced is not in attribute list", e);
							// A null result skips the delegate, and
							// DefaultLdapEntryRepository.update rejects a null processed entry
							// with a DataStorageException.
							return null;
						}
					}
				}
			}
		}
		return delegate.process(input);
	}

	private IELdapAttribute capitalize(IELdapAttribute attribute) {
		Set<IByteString> values = new HashSet<IByteString>();
		for (IByteString bs : attribute.getValues()) {
			String value = bs.stringValue();
			// The whole value is lower-cased before capitalizing, so "mcDONALD" becomes
			// "Mcdonald". The HashSet does not keep the original order of the values.
			values.add(new ByteString(StringUtils.capitalize(value.toLowerCase())));
		}
		attribute.setValues(values);
		return attribute;
	}

}
