package net.sf.norlarex.jom.configuration.bean;

import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

/**
 * Metadata for bean property.
 */
public interface IBeanPropertyMetadata {
	String getPropertyName();

	boolean isIdentifier();

	boolean isSkipped();

	/**
	 * A null result counts as unset in the cumulative version, which then checks the next entry.
	 */
	MappingMetadata getMapping();

	ConverterMetadata getConverter();

	/**
	 * Type of elements in collection/array for collection/array property
	 */
	Class getCollectionEntryClass();

	/**
	 * Type of keys in map for map property
	 */
	Class getMapKeyClass();

	/**
	 * Type of values in map for map property
	 */
	Class getMapValueClass();	
}
