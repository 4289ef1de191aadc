/*
 * Merges several BeanPropertyMetadata entries for one property name into a single view. Boolean
 * queries are true if any entry is true. Object-valued queries return the first non-null value in
 * list order, so earlier entries take precedence. The list is rescanned on every call.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.util.List;

import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

class CumulativeBeanPropertyMetadata implements IBeanPropertyMetadata {
	private String propertyName;
	private List<BeanPropertyMetadata> properties;

	public CumulativeBeanPropertyMetadata(String propertyName,
			List<BeanPropertyMetadata> properties) {
		this.propertyName = propertyName;
		this.properties = properties;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public boolean isIdentifier() {
		// Becomes true as soon as one entry marks the property as an identifier; an empty list
		// gives false.
		boolean res = false;
		for (BeanPropertyMetadata p : properties) {
			if (p.isIdentifier()) {
				res = true;
				break;
			}
		}
		return res;
	}

	@Override
	public boolean isSkipped() {
		boolean res = false;
		for (BeanPropertyMetadata p : properties) {
			if (p.isSkipped()) {
				res = true;
				break;
			}
		}
		return res;
	}

	@Override
	public MappingMetadata getMapping() {
		// With entries giving null, M1, M2 this returns M1. Later mappings are ignored, and the
		// result is null only when no entry has a mapping.
		MappingMetadata res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getMapping() != null) {
				res = p.getMapping();
				break;
			}
		}
		return res;
	}

	@Override
	public ConverterMetadata getConverter() {
		ConverterMetadata res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getConverter() != null) {
				res = p.getConverter();
				break;
			}
		}
		return res;
	}

	@Override
	public Class getCollectionEntryClass() {
		// Follows the same first-non-null rule; the getter of the matching entry is called a
		// second time to fetch the value.
		Class res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getCollectionEntryClass() != null) {
				res = p.getCollectionEntryClass();
				break;
			}
		}
		return res;
	}

	@Override
	public Class getMapKeyClass() {
		Class res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getMapKeyClass() != null) {
				res = p.getMapKeyClass();
				break;
			}
		}
		return res;
	}

	@Override
	public Class getMapValueClass() {
		Class res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getMapValueClass() != null) {
				res = p.getMapValueClass();
				break;
			}
		}
		return res;
	}
}
