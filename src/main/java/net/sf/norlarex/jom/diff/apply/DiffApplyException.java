package net.sf.norlarex.jom.diff.apply;

/**
 * Exception is thrown when diff application is failed
 * 
 *
 */
public class DiffApplyException extends RuntimeException {

    /**
     * Unchecked, so callers of apply need not declare or catch it.
     */
    public DiffApplyException(String message) {
        super(message);
    }

    public DiffApplyException(String message, Throwable cause) {
        super(message, cause);
    }
}
