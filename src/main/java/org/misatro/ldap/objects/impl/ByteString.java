/*
 * Wraps one attribute value as text, giving its bytes as UTF-8 and comparing it with any
 * IByteString by text alone.
 */
package org.misatro.ldap.objects.impl;

import java.io.UnsupportedEncodingException;

import org.misatro.ldap.objects.IByteString;

/**
 * A textual attribute value; its bytes are its UTF-8 encoding.
 */
public class ByteString implements IByteString {

	private static final long serialVersionUID = 1L;

	private final String value;

	public ByteString(String value) {
		this.value = value;
	}

	public String stringValue() {
		return value;
	}

	public byte[] value() {
		try {
			// A null text gives null bytes rather than failing.
			return null == value ? null : value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean equals(Object other) {
		if (!(other instanceof IByteString)) {
			return false;
		}
		String otherValue = ((IByteString) other).stringValue();
		// Equality holds against any IByteString with the same text, and two null texts are equal;
		// hashCode follows the same rule.
		return null == value ? null == otherValue : value.equals(otherValue);
	}

	public int hashCode() {
		return null == value ? 0 : value.hashCode();
	}

	public String toString() {
		return value;
	}
}
