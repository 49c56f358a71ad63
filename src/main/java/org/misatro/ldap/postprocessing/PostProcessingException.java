/*
 * Checked base exception for the post-processing code; each constructor passes its message and
 * cause straight to Exception.
 */
package org.misatro.ldap.postprocessing;

public class PostProcessingException extends Exception {

    private static final long serialVersionUID = -785992846887775780L;

    public PostProcessingException() {
        super();
    }

    public PostProcessingException(String message) {
        super(message);
    }

    public PostProcessingException(Throwable cause) {
        super(cause);
    }

    public PostProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
