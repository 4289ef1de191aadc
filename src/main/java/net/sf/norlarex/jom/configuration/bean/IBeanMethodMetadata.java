package net.sf.norlarex.jom.configuration.bean;

/**
 * Metadata about some method of bean
 */
public interface IBeanMethodMetadata {
    /**
     * Returns name of method
     */
    String getMethodName();

    /**
     * Returns metadata of related property listener
     */
    public BeanPropertyListenerMetadata getPropertyListenerMetadata();

    /**
     * Returns true if this method is listener for map before changes.
     */
    boolean isBeforeMapListener();

    /**
     * Returns true if this method is listener for map after changes.
     */
    boolean isAfterMapListener();
}
