/*
 * Reads and changes directory entries through JNDI, turning lookup and search results into entries
 * shaped by the extended schema. Every operation goes through execute, which opens a fresh context
 * from the stored environment, runs one Operation on it and closes it in a finally block, so no
 * connection stays open between calls. executeUnchecked wraps naming failures in
 * LdapFacadeException. createSubcontext lets NamingException through instead, and lookup turns a
 * missing entry into null. toEntry keeps only the attributes that one of the entry's known object
 * classes defines.
 */
package org.misatro.ldap.core;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.misatro.eschema.IESchemaClassDefinition;
import org.misatro.ldap.UnknownAttributeException;
import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.IELdapAttribute;
import org.misatro.ldap.objects.IELdapEntry;
import org.misatro.ldap.objects.impl.ByteString;
import org.misatro.ldap.objects.impl.ELdapAttribute;
import org.misatro.ldap.objects.impl.ELdapEntry;

/**
 * JNDI facade: each operation opens a connection with the facade's environment and closes it before
 * returning. Entries are read with the class definitions of their objectClass values; an attribute that
 * none of them defines is left out of the entry.
 */
public class LdapFacade implements ILdapFacade {

	private static final Log logger = LogFactory.getLog(LdapFacade.class);

	/**
	 * The filter used when the caller gives none; it matches every entry.
	 */
	private static final String ANY = "(objectClass=*)";

	/**
	 * The settings used for every new context; the facade itself never changes them.
	 */
	private final Hashtable<String, String> environment;

	private final LdapName baseName;

	/** Class definitions keyed by lower-case class name. */
	private final Map<String, IESchemaClassDefinition> schema;

	/**
	 * The schema must be keyed by lower-case class name, because toEntry looks classes up that
	 * way.
	 */
	public LdapFacade(Hashtable<String, String> environment, LdapName baseName,
			Map<String, IESchemaClassDefinition> schema) {
		this.environment = environment;
		this.baseName = baseName;
		this.schema = schema;
	}

	/** An operation run on an open connection. */
	private interface Operation<T> {
		T run(DirContext context) throws NamingException;
	}

	/**
	 * Anything that reads JNDI results must finish inside run, because the context is closed as
	 * soon as run returns or throws.
	 */
	private <T> T execute(Operation<T> operation) throws NamingException {
		DirContext context = new InitialDirContext(environment);
		try {
			return operation.run(context);
		} finally {
			context.close();
		}
	}

	/**
	 * For example, a failed delete of cn=a,dc=x surfaces as "LDAP delete of cn=a,dc=x failed: "
	 * followed by the JNDI message, with the original exception kept as the cause.
	 */
	private <T> T executeUnchecked(String what, Operation<T> operation) {
		try {
			return execute(operation);
		} catch (NamingException e) {
			throw new LdapFacadeException("LDAP " + what + " failed: " + e.getMessage(), e);
		}
	}

	public IELdapEntry lookup(final Name dn) {
		try {
			return execute(new Operation<IELdapEntry>() {
				public IELdapEntry run(DirContext context) throws NamingException {
					return toEntry(dn.toString(), context.getAttributes(dn));
				}
			});
		} catch (NameNotFoundException e) {
			// NameNotFoundException is a NamingException, so its catch must come first; an absent
			// DN yields null rather than an exception.
			return null;
		} catch (NamingException e) {
			throw new LdapFacadeException("LDAP lookup of " + dn + " failed: " + e.getMessage(), e);
		}
	}

	public void createSubcontext(final IELdapEntry entry) throws NamingException {
		// Passing true makes attribute ids match regardless of case.
		final Attributes attributes = new BasicAttributes(true);
		for (IELdapAttribute attribute : entry.getAttributes()) {
			// Valueless attributes are skipped, so the new entry is created only with attributes
			// that carry at least one value.
			if (!attribute.isEmpty()) {
				Attribute values = new BasicAttribute(attribute.getId());
				for (IByteString value : attribute.getValues()) {
					values.add(value.stringValue());
				}
				attributes.put(values);
			}
		}
		execute(new Operation<Void>() {
			public Void run(DirContext context) throws NamingException {
				// The context returned for the new entry is closed at once, so it does not outlive
				// the connection.
				context.createSubcontext(entry.getDn(), attributes).close();
				return null;
			}
		});
	}

	public void destroySubcontext(final Name dn) {
		executeUnchecked("delete of " + dn, new Operation<Void>() {
			public Void run(DirContext context) throws NamingException {
				context.destroySubcontext(dn);
				return null;
			}
		});
	}

	public void modifyAttributes(final Name dn, final ModificationItem[] modifications) {
		executeUnchecked("modification of " + dn, new Operation<Void>() {
			public Void run(DirContext context) throws NamingException {
				context.modifyAttributes(dn, modifications);
				return null;
			}
		});
	}

	public void rename(final Name oldDn, final Name newDn) {
		executeUnchecked("rename of " + oldDn, new Operation<Void>() {
			public Void run(DirContext context) throws NamingException {
				context.rename(oldDn, newDn);
				return null;
			}
		});
	}

	/** Subtree search: the entries below dn, without dn itself. */
	public List<IELdapEntry> fetchChildren(Name dn) {
		return fetchChildren(dn, null);
	}

	/** Subtree search: the matching entries below dn, without dn itself. */
	public List<IELdapEntry> fetchChildren(Name dn, String filter) {
		List<IELdapEntry> children = search(dn, filter, SearchControls.SUBTREE_SCOPE);
		for (Iterator<IELdapEntry> it = children.iterator(); it.hasNext();) {
			// A subtree search also returns the base entry itself, so that entry is dropped here
			// by DN equality.
			if (it.next().getDn().equals(dn)) {
				it.remove();
			}
		}
		return children;
	}

	public List<IELdapEntry> searchOneLevelScope(Name dn, String filter) {
		return search(dn, filter, SearchControls.ONELEVEL_SCOPE);
	}

	public List<IELdapEntry> searchBaseLevel(Name dn, String filter) {
		return search(dn, filter, SearchControls.OBJECT_SCOPE);
	}

	public Name getBaseName() {
		// LdapName can be changed in place, so callers get a copy and cannot alter the facade's
		// base.
		return (Name) baseName.clone();
	}

	/**
	 * @param filter
	 *            with or without its enclosing parentheses; null or blank matches any entry
	 */
	private List<IELdapEntry> search(final Name dn, String filter, int scope) {
		// For example, null or "  " gives (objectClass=*), "uid=jo" gives (uid=jo), and "(cn=a)"
		// is kept as it is once trimmed.
		final String fullFilter = null == filter || 0 == filter.trim().length() ? ANY : filter.trim()
				.startsWith("(") ? filter.trim() : "(" + filter.trim() + ")";
		final SearchControls controls = new SearchControls();
		controls.setSearchScope(scope);
		return executeUnchecked("search " + fullFilter + " under " + dn, new Operation<List<IELdapEntry>>() {
			public List<IELdapEntry> run(DirContext context) throws NamingException {
				List<IELdapEntry> entries = new ArrayList<IELdapEntry>();
				// Every result is copied into entries, and the enumeration is closed in finally,
				// before execute closes the context.
				NamingEnumeration<SearchResult> results = context.search(dn, fullFilter, controls);
				try {
					while (results.hasMore()) {
						SearchResult result = results.next();
						// getNameInNamespace gives the full DN, not a name relative to dn.
						entries.add(toEntry(result.getNameInNamespace(), result.getAttributes()));
					}
				} finally {
					results.close();
				}
				return entries;
			}
		});
	}

	private IELdapEntry toEntry(String dn, Attributes attributes) throws NamingException {
		List<IESchemaClassDefinition> classes = new ArrayList<IESchemaClassDefinition>();
		Attribute objectClass = attributes.get("objectClass");
		for (int i = 0; null != objectClass && i < objectClass.size(); i++) {
			// Class names are matched in lower case, and a class missing from the schema is
			// skipped. If no class matches, classes stays empty and every attribute is dropped
			// below.
			IESchemaClassDefinition definition = schema.get(text(objectClass.get(i)).toLowerCase(Locale.ENGLISH));
			if (null != definition) {
				classes.add(definition);
			}
		}

		List<IELdapAttribute> entryAttributes = new ArrayList<IELdapAttribute>();
		NamingEnumeration<? extends Attribute> all = attributes.getAll();
		while (all.hasMore()) {
			Attribute attribute = all.next();
			// The objectClass attribute itself is dropped too, unless some class definition lists
			// it.
			if (!isDefined(classes, attribute.getID())) {
				logger.warn("No class of entry '" + dn + "' defines the attribute '" + attribute.getID()
						+ "': it is left out");
				continue;
			}
			// Because values go into a set, duplicate texts collapse into one value while JNDI's
			// order is kept.
			Set<IByteString> values = new LinkedHashSet<IByteString>();
			for (int i = 0; i < attribute.size(); i++) {
				values.add(new ByteString(text(attribute.get(i))));
			}
			IELdapAttribute entryAttribute = new ELdapAttribute(attribute.getID());
			entryAttribute.setValues(values);
			entryAttributes.add(entryAttribute);
		}
		try {
			return new ELdapEntry(new LdapName(dn), classes, entryAttributes);
		} catch (UnknownAttributeException e) {
			// Every attribute kept above is defined by one of these classes, so the checked
			// exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	private static boolean isDefined(List<IESchemaClassDefinition> classes, String attributeName) {
		for (IESchemaClassDefinition definition : classes) {
			// It is enough for any one of the entry's classes to define the name.
			if (null != definition.getAttributeDefinition(attributeName)) {
				return true;
			}
		}
		return false;
	}

	/** A value as text: JNDI gives binary attributes such as userPassword as UTF-8 bytes. */
	private static String text(Object value) {
		// Binary values arrive as byte arrays; any other value is turned into text by
		// String.valueOf.
		if (value instanceof byte[]) {
			try {
				return new String((byte[]) value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return String.valueOf(value);
	}
}
