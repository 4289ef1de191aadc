package net.sf.norlarex.jom.configuration.bean;

/**
 * Indicates that bean class metadata is invalid. Such bean class metadata can not be used with merging context.
 */
public class InvalidBeanClassMetadataException extends RuntimeException {
    /**
     * Unchecked, and constructors are package-private, so only this package creates it.
     */
    InvalidBeanClassMetadataException(String message) {
        super(message);
    }
    InvalidBeanClassMetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
