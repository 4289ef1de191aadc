package net.sf.norlarex.jom.configuration.bean;

/**
 * Source of bean class metadata. The order is the priority: metadata set in code wins over
 * annotations.
 */
public enum BeanClassMetadataSourceType {

    /**
     * Metadata set in code.
     */
    CUSTOM,

    /**
     * Metadata read from annotations.
     */
    ANNOTATIONS
}
