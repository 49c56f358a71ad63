package org.misatro.wui.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.misatro.ldap.UnknownAttributeException;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ByteString;
import org.misatro.ldap.objects.impl.ELdapAttribute;

public class EntryBeanFactory {
	
	/**
	 * Returns null for a null entry. Throws InvalidParameterException when the entry holds an
	 * attribute none of its classes define.
	 */
	public static EntryBean create(IELdapEntry entry) {
		EntryBean entryBean = null;
		if ( null != entry) {
			entryBean = new EntryBean(entry.getLdapClassDefinitions());
			entryBean.setDn(entry.getDn().toString());
			for (IELdapAttribute attribute : entry.getAttributes()) {
				List<String> attributeValues = new ArrayList<String>();
				for (IByteString bs : attribute.getValues()) {
					attributeValues.add(bs.toString());
				}
				entryBean.addAttribute(attribute.getId(), attributeValues);
			}
		}
		return entryBean;
	}
	
	/**
	 * Writes each bean attribute back into the entry. Values go into a set, so duplicates collapse
	 * and order is kept. Attributes absent from the bean are left as they are.
	 */
	public static IELdapEntry merge(IELdapEntry entry, EntryBean bean) {
		if (null == entry) {
			return null;
		}
		Set<IByteString> values;
		for (String attributeId : bean.getAttributes().keySet()) {
			IELdapAttribute attribute = 
				new ELdapAttribute(bean.getAttributeDefinition(attributeId));
			values = new LinkedHashSet<IByteString>();
			for (String value : bean.getValues(attributeId)) {
				// Null values are skipped
				if (null != value) {
					values.add(new ByteString(value));
				}
			}
			attribute.setValues(values);
			// Only attributes that differ from the entry's are set; one the entry rejects as
			// unknown keeps its old values.
			if (!attribute.equals(entry.getAttribute(attribute.getId())))
				try {
					entry.setAttribute(attribute);
				} catch (UnknownAttributeException e) {
					// ignore it
				}
		}
		return entry;
	}
}
