/*
 * Holds the per-property merge settings behind IBeanPropertyMetadataRead as plain fields, each
 * nullable so that null marks a setting as not set rather than false or empty. Getters return the
 * stored values as they are, except isSkipped, which folds null into false. Each of the three
 * class settings is stored twice, as the Class and as its name, and its setter writes both
 * together. The package-private copy constructor builds a copy under another parent class
 * metadata, sharing every referenced list and metadata object with the source.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.util.Arrays;
import java.util.List;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.ExternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

/**
 * Settings shared by the metadata of one property and of a set of matched properties. A null
 * value means that the setting is not set.
 */
public abstract class AbstractBeanPropertyMetadata extends DeferredInitializedMetadata implements IBeanPropertyMetadataRead {

    /**
     * Class metadata that owns this property metadata; the shown code assigns it only in the copy
     * constructor, and the public no-argument constructor leaves it null.
     */
    protected BeanClassMetadata parent;

    /**
     * Boolean rather than boolean, so there are three states: null when unset, TRUE or FALSE when
     * given explicitly; getIdentifier returns it unchanged.
     */
    protected Boolean identifier;

    /**
     * Same three states as identifier; isSkipped reads null as false.
     */
    protected Boolean skipped;

    protected MappingMetadata mapping;

    protected ConverterMetadata converter;

    /**
     * Kept in step with collectionEntryClass by setCollectionEntryClass; a null class also nulls
     * the name.
     */
    protected String collectionEntryClassName;

    protected Class collectionEntryClass;

    /**
     * Paired with mapKeyClass the same way; setMapKeyClass writes both.
     */
    protected String mapKeyClassName;

    protected Class mapKeyClass;

    protected String mapValueClassName;

    protected Class mapValueClass;

    /**
     * Null means not set; an empty list, as skipPropertyChanges() with no arguments gives, is set
     * but skips nothing.
     */
    protected List<ChangeType> skippedPropertyChanges;

    protected List<ChangeType> skippedContainerEntryChanges;

    protected List<ChangeType> skippedPropertyChangesOnDest;

    protected List<ChangeType> skippedContainerEntryChangesOnDest;

    protected List<ExternalListenerMetadata> externalListeners;

    protected ISpecifiedFlagPropertyNameResolver specifiedFlagPropertyNameResolver;

    protected IContainerEntryChangeTypeAdviser containerEntryChangeTypeAdviser;

    public AbstractBeanPropertyMetadata() {
    }

    /**
     * Copies every setting of the other metadata and attaches the copy to the given parent.
     */
    AbstractBeanPropertyMetadata(BeanClassMetadata parent, AbstractBeanPropertyMetadata other) {
        // Only the parent comes from the argument; every other field is copied by reference, so
        // both objects share the same lists and metadata objects, a change inside a shared list
        // shows in both, and a later setter call replaces the value on one side only.
        this.parent = parent;
        this.identifier = other.identifier;
        this.skipped = other.skipped;
        this.mapping = other.mapping;
        this.converter = other.converter;
        this.collectionEntryClassName = other.collectionEntryClassName;
        this.collectionEntryClass = other.collectionEntryClass;
        this.mapKeyClassName = other.mapKeyClassName;
        this.mapKeyClass = other.mapKeyClass;
        this.mapValueClassName = other.mapValueClassName;
        this.mapValueClass = other.mapValueClass;
        this.skippedPropertyChanges = other.skippedPropertyChanges;
        this.skippedContainerEntryChanges = other.skippedContainerEntryChanges;
        this.skippedPropertyChangesOnDest = other.skippedPropertyChangesOnDest;
        this.skippedContainerEntryChangesOnDest = other.skippedContainerEntryChangesOnDest;
        this.externalListeners = other.externalListeners;
        this.specifiedFlagPropertyNameResolver = other.specifiedFlagPropertyNameResolver;
        this.containerEntryChangeTypeAdviser = other.containerEntryChangeTypeAdviser;
    }

    public BeanClassMetadata getParent() {
        return parent;
    }

    public Boolean getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Boolean identifier) {
        this.identifier = identifier;
    }

    public Boolean getSkipped() {
        return skipped;
    }

    /**
     * Null and FALSE both give false, so an unset flag counts as not skipped.
     */
    @Override
    public boolean isSkipped() {
        return JomUtils.isTrue(getSkipped());
    }

    public void setSkipped(Boolean skipped) {
        this.skipped = skipped;
    }

    @Override
    public MappingMetadata getMapping() {
        return mapping;
    }

    public void setMapping(MappingMetadata mapping) {
        this.mapping = mapping;
    }

    @Override
    public ConverterMetadata getConverter() {
        return converter;
    }

    public void setConverter(ConverterMetadata converter) {
        this.converter = converter;
    }

    public String getCollectionEntryClassName() {
        return collectionEntryClassName;
    }

    @Override
    public Class getCollectionEntryClass() {
        return collectionEntryClass;
    }

    /**
     * For example, String.class stores the class and the name java.lang.String; null clears both
     * fields.
     */
    public void setCollectionEntryClass(Class collectionEntryClass) {
        this.collectionEntryClass = collectionEntryClass;
        this.collectionEntryClassName = collectionEntryClass != null ? collectionEntryClass.getName() : null;
    }

    public String getMapKeyClassName() {
        return mapKeyClassName;
    }

    @Override
    public Class getMapKeyClass() {
        return mapKeyClass;
    }

    /**
     * Same pairing as setCollectionEntryClass: Integer.class gives java.lang.Integer, and null
     * clears both.
     */
    public void setMapKeyClass(Class mapKeyClass) {
        this.mapKeyClass = mapKeyClass;
        this.mapKeyClassName = mapKeyClass != null ? mapKeyClass.getName() : null;
    }

    public String getMapValueClassName() {
        return mapValueClassName;
    }

    @Override
    public Class getMapValueClass() {
        return mapValueClass;
    }

    public void setMapValueClass(Class mapValueClass) {
        this.mapValueClass = mapValueClass;
        this.mapValueClassName = mapValueClass != null ? mapValueClass.getName() : null;
    }

    @Override
    public List<ChangeType> getSkippedPropertyChanges() {
        return skippedPropertyChanges;
    }

    public void setSkippedPropertyChanges(List<ChangeType> skippedPropertyChanges) {
        this.skippedPropertyChanges = skippedPropertyChanges;
    }

    @Override
    public List<ChangeType> getSkippedContainerEntryChanges() {
        return skippedContainerEntryChanges;
    }

    public void setSkippedContainerEntryChanges(List<ChangeType> skippedContainerEntryChanges) {
        this.skippedContainerEntryChanges = skippedContainerEntryChanges;
    }

    @Override
    public List<ChangeType> getSkippedPropertyChangesOnDest() {
        return skippedPropertyChangesOnDest;
    }

    public void setSkippedPropertyChangesOnDest(List<ChangeType> skippedPropertyChangesOnDest) {
        this.skippedPropertyChangesOnDest = skippedPropertyChangesOnDest;
    }

    @Override
    public List<ChangeType> getSkippedContainerEntryChangesOnDest() {
        return skippedContainerEntryChangesOnDest;
    }

    public void setSkippedContainerEntryChangesOnDest(List<ChangeType> skippedContainerEntryChangesOnDest) {
        this.skippedContainerEntryChangesOnDest = skippedContainerEntryChangesOnDest;
    }

    @Override
    public List<ExternalListenerMetadata> getExternalListeners() {
        return externalListeners;
    }

    public void setExternalListeners(List<ExternalListenerMetadata> externalListeners) {
        this.externalListeners = externalListeners;
    }

    @Override
    public ISpecifiedFlagPropertyNameResolver getSpecifiedFlagPropertyNameResolver() {
        return specifiedFlagPropertyNameResolver;
    }

    public void setSpecifiedFlagPropertyNameResolver(ISpecifiedFlagPropertyNameResolver specifiedFlagPropertyNameResolver) {
        this.specifiedFlagPropertyNameResolver = specifiedFlagPropertyNameResolver;
    }

    @Override
    public IContainerEntryChangeTypeAdviser getContainerEntryChangeTypeAdviser() {
        return containerEntryChangeTypeAdviser;
    }

    public void setContainerEntryChangeTypeAdviser(IContainerEntryChangeTypeAdviser containerEntryChangeTypeAdviser) {
        this.containerEntryChangeTypeAdviser = containerEntryChangeTypeAdviser;
    }

    /**
     * Sets the list of skipped property changes.
     */
    public void skipPropertyChanges(ChangeType... changeTypes) {
        // Arrays.asList wraps the varargs array in a fixed-size list, so add or remove on the
        // stored list throws UnsupportedOperationException; with no arguments the list is empty,
        // which differs from null.
        setSkippedPropertyChanges(Arrays.asList(changeTypes));
    }

    /**
     * Sets the list of skipped container entry changes.
     */
    public void skipContainerEntryChanges(ChangeType... changeTypes) {
        // Same fixed-size list as in skipPropertyChanges; a caller passing an existing array keeps
        // it backing the list, so writing into that array changes the stored entries.
        setSkippedContainerEntryChanges(Arrays.asList(changeTypes));
    }
}
