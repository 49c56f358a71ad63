package org.galtabex.misatro.authorization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * Authorization module deciding from a set of plain rules: the rights a user
 * holds on the own entry and on other entries, a default for each and
 * per-attribute exceptions. See <tt>authorization.properties</tt> for the
 * format.
 */
public class RulesAuthorizationModule implements IAuthorizationModule {

	/** Rights on the user's own entry, by lower-case attribute name. */
	private final Map<String, Integer> own = new HashMap<String, Integer>();

	/** Rights on other entries, by lower-case attribute name. */
	private final Map<String, Integer> other = new HashMap<String, Integer>();

	/** Rights on the own entry for attributes without a rule. */
	private final int ownDefault;

	/** Rights on other entries for attributes without a rule. */
	private final int otherDefault;

	/**
	 * Build the module from the given rules.
	 * 
	 * @param rules
	 *            the rules, as described in <tt>authorization.properties</tt>
	 */
	public RulesAuthorizationModule(final Properties rules) {
		for (String key : rules.stringPropertyNames()) {
			String[] parts = key.split("\\.", 3);
			Map<String, Integer> scope = "own".equals(parts[0]) ? own : "other".equals(parts[0]) ? other : null;
			boolean isDefault = parts.length == 2 && "default".equals(parts[1]);
			boolean isAttribute = parts.length == 3 && "attribute".equals(parts[1]);
			if (null == scope || !(isDefault || isAttribute)) {
				throw new IllegalArgumentException("Unknown authorization rule '" + key + "'");
			}
			scope.put(isDefault ? null : parts[2].toLowerCase(Locale.ENGLISH), parseRights(rules.getProperty(key)));
		}
		ownDefault = own.containsKey(null) ? own.remove(null) : 0;
		otherDefault = other.containsKey(null) ? other.remove(null) : 0;
	}

	/**
	 * Parse a comma-separated list of right names into right bits.
	 * 
	 * @param value
	 *            the list, possibly empty
	 * @return the right bits
	 */
	private static int parseRights(final String value) {
		int rights = 0;
		for (String name : value.split(",")) {
			name = name.trim().toLowerCase(Locale.ENGLISH);
			if ("read".equals(name)) {
				rights |= READ;
			} else if ("modify".equals(name)) {
				rights |= MODIFY;
			} else if ("add".equals(name)) {
				rights |= ADD;
			} else if ("delete".equals(name)) {
				rights |= DELETE;
			} else if (name.length() > 0) {
				throw new IllegalArgumentException("Unknown right '" + name + "' in authorization rules");
			}
		}
		return rights;
	}

	/**
	 * Tell whether both DNs name the same entry; an unparsable DN names none.
	 * 
	 * @return true if the DNs are equal as LDAP names
	 */
	private static boolean sameEntry(final String userDn, final String entryDn) {
		if (null == userDn || null == entryDn) {
			return false;
		}
		try {
			return new LdapName(userDn).equals(new LdapName(entryDn));
		} catch (InvalidNameException e) {
			return false;
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.galtabex.misatro.authorization.IAuthorizationModule#eval(java.lang.String,
	 * java.lang.String, int, java.util.Properties)
	 */
	public boolean eval(final String userDn, final String entryDn, final int rights, final Properties props) {
		boolean isOwn = sameEntry(userDn, entryDn);
		String attribute = null == props ? null : props.getProperty(ATTRIBUTE_NAME);
		Integer granted = null == attribute ? null : (isOwn ? own : other).get(attribute.toLowerCase(Locale.ENGLISH));
		if (null == granted) {
			granted = isOwn ? ownDefault : otherDefault;
		}
		return (granted & rights) == rights;
	}
}
