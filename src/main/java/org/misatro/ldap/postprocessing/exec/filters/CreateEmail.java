/*
 * Post-processing filter: when cn or sn is modified and both hold values, it builds a mail value
 * from them. It writes that value as the entry's first mail value, then passes the entry to the
 * next processor.
 */
package org.misatro.ldap.postprocessing.exec.filters;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.misatro.ldap.UnknownAttributeException;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ByteString;
import org.misatro.ldap.objects.impl.ELdapAttribute;
import org.misatro.ldap.postprocessing.PostProcessingException;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessor;
import org.misatro.ldap.postprocessing.exec.EntryPostProcessorFilter;

public class CreateEmail implements EntryPostProcessorFilter {

	Log logger = LogFactory.getLog(CreateEmail.class);

	@Override
	public IELdapEntry process(IELdapEntry input, EntryPostProcessor delegate) throws PostProcessingException {
		if (null == input) {
			return input;
		}
		if (null == input.getModifications()) {
			return delegate.process(input);
		}
		Map<String, Integer> modifications = input.getModifications();
		if (modifications.containsKey("cn") || modifications.containsKey("sn")) {
			if (null != input.getAttribute("cn") && !input.getAttribute("cn").isEmpty()
					&& null != input.getAttribute("sn") && !input.getAttribute("sn").isEmpty()) {
				StringBuilder sb = new StringBuilder(input.getAttribute("sn").getValue().stringValue());
				sb.append("_").append(input.getAttribute("cn").getValue().stringValue());
				sb.append("@foo.bar");
				IByteString emailValue = new ByteString(sb.toString());
				IELdapAttribute email = input.getAttribute("mail");
				// With no mail attribute, or an empty one, a new mail attribute holding only the
				// generated value is created.
				if (null == email || email.isEmpty()) {
					email = new ELdapAttribute("mail");
					email.setValue(emailValue);

				} else {
					// Otherwise the first value in the set's iteration order is overwritten and
					// the rest are kept, and the LinkedHashSet preserves that list order.
					Set<IByteString> values = input.getAttribute("mail").getValues();
					List<IByteString> valueList = new ArrayList<IByteString>(values);
					valueList.set(0, emailValue);
					values = new LinkedHashSet<IByteString>(valueList);
					email.setValues(values);
				}
				try {
					input.setAttribute(email);
				} catch (UnknownAttributeException e) {
					logger.error("The mail attribute is not defined for this entry", e);
					// A null result stops the chain without calling the delegate, and update in
					// DefaultLdapEntryRepository rejects it.
					return null;
				}
			}
		}
		return delegate.process(input);
	}

}
