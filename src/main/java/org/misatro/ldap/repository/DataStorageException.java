package org.misatro.ldap.repository;

/**
 * Exception thown during a failed operation on the LDAP directory.
 * 
 */
public class DataStorageException extends Exception {

	/** Serial version client id. */
	private static final long serialVersionUID = 2913369331789930165L;

	/**
	 * Default constructor.
	 */
	public DataStorageException() {
		super();
	}

	/**
	 * Constructor with a message.
	 * 
	 * @param message
	 *            the exception message
	 */
	public DataStorageException(final String message) {
		super(message);
	}

	/**
	 * Constructor with a cause.
	 * 
	 * @param cause
	 *            the root cause of the exception
	 */
	public DataStorageException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with a message and a cause.
	 * 
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the root cause of the exception
	 */
	public DataStorageException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
