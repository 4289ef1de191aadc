package net.sf.norlarex.jom.snapshot;

/**
 * Exception thrown when a path selects several properties where a single one is expected.
 */
public class MoreThenOnePropertyFoundException extends RuntimeException {

    public MoreThenOnePropertyFoundException(String message) {
        super(message);
    }
}
