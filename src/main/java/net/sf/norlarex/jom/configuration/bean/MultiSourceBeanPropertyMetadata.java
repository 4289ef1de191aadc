/*
 * Presents one property's settings merged from several metadata sources, in the order built by
 * MultiSourceBeanClassMetadata.property: the class's own sources first, then those of its parents
 * breadth-first. Each getter walks that list and takes the first value a source set (non-null), so
 * a closer source overrides a farther one. If no source sets a value, the object getters return
 * null.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.util.List;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.ExternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

class MultiSourceBeanPropertyMetadata implements IBeanPropertyMetadataRead {

	private String propertyName;
	
	private List<BeanPropertyMetadata> properties;
	
	public MultiSourceBeanPropertyMetadata(String propertyName, List<BeanPropertyMetadata> properties) {
		this.propertyName = propertyName;
		// The list is kept as given, not copied; its order decides which source wins.
		this.properties = properties;
	}
	
	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public boolean isIdentifier() {
		Boolean res = null;
		for (BeanPropertyMetadata p : properties) {
			// Only the first explicit setting counts: if the class's own source sets identifier to
			// false and a parent's sets it to true, the result is false.
			if (p.getIdentifier() != null) {
				res = p.getIdentifier();
				break;
			}
		}
		return JomUtils.isTrue(res);
	}

	@Override
	public boolean isSkipped() {
		Boolean res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getSkipped() != null) {
				res = p.getSkipped();
				break;
			}
		}
		return JomUtils.isTrue(res);
	}

	@Override
	public MappingMetadata getMapping() {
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
		Class res = null;
		for (BeanPropertyMetadata p : properties) {
			// Entry, key and value classes are each resolved separately, so they may come from
			// different sources.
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

	@Override
	public List<ChangeType> getSkippedPropertyChanges() {
		List<ChangeType> res = null;
		for (BeanPropertyMetadata p : properties) {
			// A non-null empty list from an earlier source still wins over a non-empty one further
			// on, so an empty list set in the class's own source overrides inherited skipped
			// changes instead of falling back to them.
			if (p.getSkippedPropertyChanges() != null) {
				res = p.getSkippedPropertyChanges();
				break;
			}
		}
		return res;
	}

	@Override
	public List<ChangeType> getSkippedPropertyChangesOnDest() {
		List<ChangeType> res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getSkippedPropertyChangesOnDest() != null) {
				res = p.getSkippedPropertyChangesOnDest();
				break;
			}
		}
		return res;
	}

	@Override
	public List<ChangeType> getSkippedContainerEntryChanges() {
		List<ChangeType> res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getSkippedContainerEntryChanges() != null) {
				res = p.getSkippedContainerEntryChanges();
				break;
			}
		}
		return res;
	}

	@Override
	public List<ChangeType> getSkippedContainerEntryChangesOnDest() {
		List<ChangeType> res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getSkippedContainerEntryChangesOnDest() != null) {
				res = p.getSkippedContainerEntryChangesOnDest();
				break;
			}
		}
		return res;
	}

	@Override
	public List<ExternalListenerMetadata> getExternalListeners() {
		List<ExternalListenerMetadata> res = null;
		for (BeanPropertyMetadata p : properties) {
			// The first source that has a listener list supplies all of the listeners; lists from
			// later sources are not combined with it.
			if (p.getExternalListeners() != null) {
				res = p.getExternalListeners();
				break;
			}
		}
		return res;
	}

	@Override
	public ISpecifiedFlagPropertyNameResolver getSpecifiedFlagPropertyNameResolver() {
		ISpecifiedFlagPropertyNameResolver res = null;
		for (BeanPropertyMetadata p : properties) {
			if (p.getSpecifiedFlagPropertyNameResolver() != null) {
				res = p.getSpecifiedFlagPropertyNameResolver();
				break;
			}
		}
		return res;
	}

	@Override
	public IContainerEntryChangeTypeAdviser getContainerEntryChangeTypeAdviser() {
		IContainerEntryChangeTypeAdviser res = null;
		for (BeanPropertyMetadata p : properties) {
			// As with the other getters, a single source supplies the adviser and nothing is
			// combined.
			if (p.getContainerEntryChangeTypeAdviser() != null) {
				res = p.getContainerEntryChangeTypeAdviser();
				break;
			}
		}
		return res;
	}
	
}
