package org.misatro.ldap.repository;

/**
 * Exception thrown when an attempt is done to use an out-dated entry.
 * 
 */
public class OutOfDateException extends DataStorageException {

	/** Serial version identifier. */
	private static final long serialVersionUID = -622294496266547253L;

	/**
	 * Constructor with a message.
	 * 
	 * @param message
	 *            the exception message
	 */
	public OutOfDateException(final String message) {
		super(message);
	}

}
