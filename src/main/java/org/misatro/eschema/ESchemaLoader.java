package org.misatro.eschema;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.misatro.ldap.objects.IByteString;
import org.misatro.ldap.objects.impl.ByteString;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Reads the extended schema from a properties file:
 * <ul>
 * <li><tt>attribute.NAME.label</tt>, <tt>.type</tt> (string, boolean or password), <tt>.precedence</tt>,
 * <tt>.visible</tt>, <tt>.multiValued</tt>, <tt>.mandatory</tt> and <tt>.values</tt> (comma-separated possible
 * values, which make the attribute chosen in a list); defaults are NAME, string, 100, true, false, false and
 * none;</li>
 * <li><tt>class.NAME.required</tt> and <tt>class.NAME.optional</tt>: comma-separated names of attributes
 * defined above.</li>
 * </ul>
 */
public final class ESchemaLoader {

	private static final List<String> TYPES = Arrays.asList("string", "boolean", "password");

	private ESchemaLoader() {
	}

	/**
	 * Loads the schema file found on the class path.
	 * 
	 * @return the class definitions keyed by lower-case class name
	 */
	public static Map<String, IESchemaClassDefinition> load(String classpathResource) {
		Properties properties;
		try {
			properties = PropertiesLoaderUtils.loadProperties(new ClassPathResource(classpathResource,
					ESchemaLoader.class.getClassLoader()));
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot read the schema file '" + classpathResource + "'", e);
		}
		return load(properties);
	}

	/**
	 * @return the class definitions keyed by lower-case class name
	 * @throws IllegalArgumentException
	 *             when a type is unknown or a class names an undefined attribute
	 */
	public static Map<String, IESchemaClassDefinition> load(Properties properties) {
		TreeSet<String> attributeNames = new TreeSet<String>();
		TreeSet<String> classNames = new TreeSet<String>();
		for (String key : properties.stringPropertyNames()) {
			String[] parts = key.split("\\.");
			if (3 == parts.length && "attribute".equals(parts[0])) {
				attributeNames.add(parts[1]);
			} else if (3 == parts.length && "class".equals(parts[0])) {
				classNames.add(parts[1]);
			}
		}

		Map<String, IESchemaAttributeDefinition> attributes = new HashMap<String, IESchemaAttributeDefinition>();
		for (String name : attributeNames) {
			String prefix = "attribute." + name + ".";
			String type = properties.getProperty(prefix + "type", "string").trim();
			if (!TYPES.contains(type)) {
				throw new IllegalArgumentException("Unknown type '" + type + "' of attribute '" + name + "'");
			}
			List<IByteString> values = new ArrayList<IByteString>();
			for (String value : split(properties.getProperty(prefix + "values"))) {
				values.add(new ByteString(value));
			}
			attributes.put(lower(name), new ESchemaAttributeDefinition(name, properties.getProperty(prefix + "label",
					name).trim(), type, Integer.parseInt(properties.getProperty(prefix + "precedence", "100").trim()),
					flag(properties, prefix + "visible", true), flag(properties, prefix + "multiValued", false), flag(
							properties, prefix + "mandatory", false), values));
		}

		Map<String, IESchemaClassDefinition> classes = new HashMap<String, IESchemaClassDefinition>();
		for (String name : classNames) {
			ESchemaClassDefinition definition = new ESchemaClassDefinition(name);
			for (String kind : Arrays.asList("required", "optional")) {
				for (String attributeName : split(properties.getProperty("class." + name + "." + kind))) {
					IESchemaAttributeDefinition attribute = attributes.get(lower(attributeName));
					if (null == attribute) {
						throw new IllegalArgumentException("Class '" + name + "' names the undefined attribute '"
								+ attributeName + "'");
					}
					definition.addAttribute(attribute, "required".equals(kind));
				}
			}
			classes.put(lower(name), definition);
		}
		return classes;
	}

	private static boolean flag(Properties properties, String key, boolean defaultValue) {
		return Boolean.parseBoolean(properties.getProperty(key, String.valueOf(defaultValue)).trim());
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		if (null != list) {
			for (String item : list.split(",")) {
				if (0 < item.trim().length()) {
					items.add(item.trim());
				}
			}
		}
		return items;
	}

	private static String lower(String name) {
		return name.toLowerCase(Locale.ENGLISH);
	}
}
