package net.sf.norlarex.jom.configuration.bean;

import java.util.List;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.ExternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

/**
 * Read-only bean property metadata.
 */
public interface IBeanPropertyMetadataRead {
    /**
     * Get name of property.
     */
    public String getPropertyName();

    /**
     * Returns flag which indicates whether property is identifier property or not
     */
    public boolean isIdentifier();

    /**
     * Returns flag which indicates whether property is skipped or not
     */
    public boolean isSkipped();

    /**
     * Returns property mapping or null if not specified
     */
    public MappingMetadata getMapping();

    /**
     * Returns property converter metadata or null if was not specified
     */
    public ConverterMetadata getConverter();

    /**
     * Returns major subtype for collection property or null if not set
     */
    public Class getCollectionEntryClass();

    /**
     * Returns major key subtype for map property or null if not set
     */
    public Class getMapKeyClass();

    /**
     * Returns major subtype for value of map property or null if not set
     */
    public Class getMapValueClass();

    /**
     * Returns list of types of changes related to property which should be skipped by jom
     */
    public List<ChangeType> getSkippedPropertyChanges();

    /**
     * Returns list of types of changes related to property which should be skipped by jom on destination side
     */
    public List<ChangeType> getSkippedPropertyChangesOnDest();

    /**
     * Returns list of types of container entry changes which should be skipped by jom
     */
    public List<ChangeType> getSkippedContainerEntryChanges();

    /**
     * Returns list of types of container entry changes which should be skipped by jom on destination side
     */
    public List<ChangeType> getSkippedContainerEntryChangesOnDest();

    /**
     * Returns externally registered listeners
     */
    public List<ExternalListenerMetadata> getExternalListeners();

    /**
     * Returns property name resolver for specified flag if specified flag is used by destination object
     */
    public ISpecifiedFlagPropertyNameResolver getSpecifiedFlagPropertyNameResolver();

    /**
     * Returns container entry change type adviser for property
     */
    public IContainerEntryChangeTypeAdviser getContainerEntryChangeTypeAdviser();
}
