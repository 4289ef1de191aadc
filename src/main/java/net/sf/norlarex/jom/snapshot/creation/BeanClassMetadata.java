/*
 * Caches what has already been worked out about one bean class so the facts are looked up rather
 * than recomputed. It only stores what callers put into it. Most property-level facts use a pair
 * of maps keyed by PropertyDescriptor: a Boolean map saying whether a property was checked and
 * what the answer was, and a value map holding the metadata or class that was found. The getters
 * hand out the live HashMaps, so callers fill the cache by putting entries into them. Class-level
 * facts use Boolean fields that start as null until set. Nothing here is synchronized.
 */
package net.sf.norlarex.jom.snapshot.creation;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

/**
 * Caches information about a whole bean class and its properties.
 */
class BeanClassMetadata {
    /**
     * Fixed at construction; it is the only field the constructor sets.
     */
    private final Class beanClass;
    /**
     * Starts as null, which lets a caller tell "not yet checked" apart from a checked answer of
     * false; identifierProperty holds the matching descriptor.
     */
    private Boolean hasIdentifier;
    private PropertyDescriptor identifierProperty;

    /**
     * Map with transient properties. If property is contained in this map then it means that is transient,
     * if corresponding value is true  or  not transient when corresponding value is false.
     */
    private Map<PropertyDescriptor, Boolean> transientPropertiesMap = new HashMap<PropertyDescriptor, Boolean>();
    /**
     * Map with properties that were checked for mapping. If corresponding value is true then it means that
     * property has mapping otherwise property has no mapping.
     */
    private Map<PropertyDescriptor, Boolean> hasMapping = new HashMap<PropertyDescriptor, Boolean>();

    /**
     * Mapping metadata for a properties
     */
    private Map<PropertyDescriptor, MappingMetadata> mappings = new HashMap<PropertyDescriptor, MappingMetadata>();
    /**
     * Map with properties that were checked for converter. If corresponding value is true then it means that
     * property has converter otherwise property has no converter.
     */
    private Map<PropertyDescriptor, Boolean> hasConverter = new HashMap<PropertyDescriptor, Boolean>();
    /**
     * Converter metadata for a properties
     */
    private Map<PropertyDescriptor, ConverterMetadata> converters = new HashMap<PropertyDescriptor, ConverterMetadata>();

    /**
     * Paired with collectionEntryClasses: an entry here records that the property was checked, and
     * its value says whether an entry class exists there.
     */
    private Map<PropertyDescriptor, Boolean> hasCollectionEntryClass = new HashMap<PropertyDescriptor, Boolean>();

    private Map<PropertyDescriptor, Class> collectionEntryClasses = new HashMap<PropertyDescriptor, Class>();

    /**
     * One flag covers both mapKeyClasses and mapValueClasses for the same property.
     */
    private Map<PropertyDescriptor, Boolean> hasMapKeyValueClasses = new HashMap<PropertyDescriptor, Boolean>();

    private Map<PropertyDescriptor, Class> mapKeyClasses = new HashMap<PropertyDescriptor, Class>();

    private Map<PropertyDescriptor, Class> mapValueClasses = new HashMap<PropertyDescriptor, Class>();

    /**
     * Stays null until setListeners is called; no empty list is created by default.
     */
    private List<PropertyListenerInfo> listeners;

    /**
     * Same null-means-unset pattern as hasIdentifier, paired with beforeMapListener;
     * hasAfterMapListener below works the same way for afterMapListener.
     */
    private Boolean hasBeforeMapListener;
    private Method beforeMapListener;

    private Boolean hasAfterMapListener;
    private Method afterMapListener;

    /**
     * Not set by the constructor, so it is null until setConfiguration is called.
     */
    private Configuration configuration;

    public BeanClassMetadata(Class beanClass) {
        this.beanClass = beanClass;
    }

    Class getBeanClass() {
        return beanClass;
    }

    /**
     * Returns the live map rather than a copy, so puts made by callers land directly in this
     * cache.
     */
    Map<PropertyDescriptor, Boolean> getTransientPropertiesMap() {
        return transientPropertiesMap;
    }

    /**
     * Replaces the whole map: earlier entries are dropped from this object, while callers still
     * holding the old map keep writing to it.
     */
    void setTransientPropertiesMap(Map<PropertyDescriptor, Boolean> transientPropertiesMap) {
        this.transientPropertiesMap = transientPropertiesMap;
    }

    Map<PropertyDescriptor, Boolean> getHasMapping() {
        return hasMapping;
    }

    /**
     * Filled only for properties whose hasMapping entry is true; the two maps are kept in step by
     * callers, not here.
     */
    Map<PropertyDescriptor, MappingMetadata> getMappings() {
        return mappings;
    }

    void setMappings(Map<PropertyDescriptor, MappingMetadata> mappings) {
        this.mappings = mappings;
    }

    Map<PropertyDescriptor, Boolean> getHasConverter() {
        return hasConverter;
    }

    Map<PropertyDescriptor, ConverterMetadata> getConverters() {
        return converters;
    }

    Boolean getHasIdentifier() {
        return hasIdentifier;
    }

    void setHasIdentifier(Boolean hasIdentifier) {
        this.hasIdentifier = hasIdentifier;
    }

    PropertyDescriptor getIdentifierProperty() {
        return identifierProperty;
    }

    void setIdentifierProperty(PropertyDescriptor identifierProperty) {
        this.identifierProperty = identifierProperty;
    }

    List<PropertyListenerInfo> getListeners() {
        return listeners;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it are visible through
     * getListeners.
     */
    void setListeners(List<PropertyListenerInfo> listeners) {
        this.listeners = listeners;
    }

    Map<PropertyDescriptor, Boolean> getHasCollectionEntryClass() {
        return hasCollectionEntryClass;
    }

    Map<PropertyDescriptor, Class> getCollectionEntryClasses() {
        return collectionEntryClasses;
    }


    Configuration getConfiguration() {
        return configuration;
    }

    void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    Map<PropertyDescriptor, Boolean> getHasMapKeyValueClasses() {
        return hasMapKeyValueClasses;
    }

    Map<PropertyDescriptor, Class> getMapKeyClasses() {
        return mapKeyClasses;
    }

    Map<PropertyDescriptor, Class> getMapValueClasses() {
        return mapValueClasses;
    }

    Boolean getHasBeforeMapListener() {
        return hasBeforeMapListener;
    }

    void setHasBeforeMapListener(Boolean hasBeforeMapListener) {
        this.hasBeforeMapListener = hasBeforeMapListener;
    }

    Method getBeforeMapListener() {
        return beforeMapListener;
    }

    void setBeforeMapListener(Method beforeMapListener) {
        this.beforeMapListener = beforeMapListener;
    }

    Boolean getHasAfterMapListener() {
        return hasAfterMapListener;
    }

    void setHasAfterMapListener(Boolean hasAfterMapListener) {
        this.hasAfterMapListener = hasAfterMapListener;
    }

    Method getAfterMapListener() {
        return afterMapListener;
    }

    void setAfterMapListener(Method afterMapListener) {
        this.afterMapListener = afterMapListener;
    }


}
