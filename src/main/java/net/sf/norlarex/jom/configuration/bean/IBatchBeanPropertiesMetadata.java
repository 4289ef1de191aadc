package net.sf.norlarex.jom.configuration.bean;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;

/**
 * Metadata for bunch of bean properties similar to BeanPropertyMetadata.
 */
public interface IBatchBeanPropertiesMetadata {
    public void setSkipped(Boolean skipped);

    public void setConverter(ConverterMetadata converter);

    /**
     * BeanPropertyMetadata rejects a non-null class for a property that is neither a collection
     * nor a map, once its descriptor is known.
     */
    public void setCollectionEntryClass(Class collectionEntryClass);

    public void setMapKeyClass(Class mapKeyClass);

    public void setMapValueClass(Class mapValueClass);

    /**
     * Sets list of skipped property changes.
     */
    public void skipPropertyChanges(ChangeType... changeTypes);

    /**
     * Sets list of skipped container changes.
     */
    public void skipContainerEntryChanges(ChangeType... changeTypes);

}
