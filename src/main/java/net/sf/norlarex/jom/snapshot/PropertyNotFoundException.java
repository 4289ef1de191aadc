package net.sf.norlarex.jom.snapshot;

/**
 * Exception thrown in case when some property is not found at snapshot.
 */
public class PropertyNotFoundException extends RuntimeException {

    /**
     * Unchecked, so path lookups need not declare it.
     */
    public PropertyNotFoundException(String message) {
        super(message);
    }
}
