/*
 * Holds the merge settings for one bean property and resolves them against the owning bean class
 * once attached. Values set on this object are kept in inherited fields. Each getter returns its
 * own value when it is non-null; otherwise it takes the value from the highest-priority
 * matched-property rule of the parent that matches this property. init attaches the parent and
 * looks up the property descriptor, which also turns stored class names into classes and checks
 * that entry, key and value classes are only set on collection or map properties. Class references
 * and the descriptor can be dropped by cleanPermGenSpaceDataInternal and rebuilt from the names on
 * the next initialization.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.converters.PropertyConverter;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.DataNodeType;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.ExternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Merging metadata about bean property. Class allows to read metadata which was set by annotations
 * and also allows to set metadata manually.
 */
public class BeanPropertyMetadata extends AbstractBeanPropertyMetadata implements IBatchBeanPropertiesMetadata {

    /**
     * Never null: the public constructor rejects null, and the copy constructors copy it from an
     * existing instance.
     */
    private final String propertyName;

    /**
     * Null until initPermGenSpaceDataInternal finds the descriptor or a copy constructor takes it
     * over, and null again after cleanPermGenSpaceDataInternal; validatePropertyType skips its
     * checks while this is null.
     */
    private PropertyDescriptor propertyDescriptor;

    /**
     * May hold a generic type given through the three-argument constructor, which can be more
     * specific than the descriptor's raw class; descriptor lookup only fills it when it is still
     * null, and cleaning does not reset it.
     */
    private Type propertyType;

    public BeanPropertyMetadata(String propertyName) {
        if (propertyName == null) {
            throw new InvalidBeanClassMetadataException("Property name can't be null.");
        }
        this.propertyName = propertyName;
    }

    /**
     * The type is taken from the copied descriptor first, then replaced by the other instance's
     * own type when that is non-null. For example, a descriptor type of List with
     * other.propertyType set to List<String> gives List<String>.
     */
    BeanPropertyMetadata(BeanClassMetadata parent, BeanPropertyMetadata other) {
        super(parent, other);
        this.propertyName = other.propertyName;
        this.propertyDescriptor = other.propertyDescriptor;
        if (this.propertyDescriptor != null) {
            this.propertyType = this.propertyDescriptor.getPropertyType();
        }
        if (other.propertyType != null) {
            this.propertyType = other.propertyType;
        }

    }

    /**
     * The explicit type is assigned after the copy constructor runs, so it wins over both the
     * descriptor's type and the copied one.
     */
    BeanPropertyMetadata(BeanClassMetadata parent, BeanPropertyMetadata other, Type propertyType) {
        this(parent, other);
        this.propertyType = propertyType;
    }

    /**
     * For internal use by bean metadata classes.
     */
    void init(BeanClassMetadata parent) {
        // The parent must be assigned before initPermGenSpaceData, because the descriptor lookup
        // reads parent.getBeanClass(). validateNotInitialized throws IllegalStateException if this
        // metadata was already initialized or marked finished.
        this.parent = parent;
        validateNotInitialized();
        initPermGenSpaceData();
    }

    /**
     * Removes all explicit or implicit property metadata settings defined so far.
     */
    public BeanPropertyMetadata clear() {
        // Resets identifier, skipped, mapping, converter and the collection-entry, map-key and
        // map-value class/name pairs to null, so the matching getters fall back to the parent's
        // matched-property rules.
        this.identifier = null;
        this.skipped = null;
        this.mapping = null;
        this.converter = null;
        this.collectionEntryClassName = null;
        this.collectionEntryClass = null;
        this.mapKeyClassName = null;
        this.mapKeyClass = null;
        this.mapValueClassName = null;
        this.mapValueClass = null;
        if (isParentDefined()) {
            // Need to re-calculate cached identifier
            parent.getParent().cachedIdentifierPropertyInitialized = false;
        }
        return this;
    }

    @Override
    protected void initPermGenSpaceDataInternal() {
        // Linear scan over the bean class's descriptors; the first descriptor whose name equals
        // propertyName is kept and the loop stops.
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(parent.getBeanClass())) {
            if (pd.getName().equals(this.propertyName)) {
                this.propertyDescriptor = pd;

                // A type already supplied by a constructor is kept, so a generic type is not
                // replaced by the descriptor's raw class.
                if (this.propertyType == null) {
                    this.propertyType = this.propertyDescriptor.getPropertyType();
                }
                break;
            }
        }

        // Initialization fails when the bean class has no readable or writable property with this
        // name.
        if (this.propertyDescriptor == null) {
            throw new InvalidBeanClassMetadataException(String.format("Property descriptor for property %s of class %s is not found!",
                    this.propertyName, parent.getBeanClass().getName()));
        }

        // A class is loaded by name only when its Class reference is missing, either because it
        // was set by name or dropped by cleaning. The validation runs here with the descriptor now
        // known, which covers settings that skipped validation when they were made before
        // attachment.
        if (collectionEntryClass == null && collectionEntryClassName != null) {
            validatePropertyType(true, "collectionEntryClass", true, false);
            collectionEntryClass = JomUtils.getClassByName(collectionEntryClassName);
        }
        if (mapKeyClass == null && mapKeyClassName != null) {
            validatePropertyType(true, "mapKeyClass", false, true);
            mapKeyClass = JomUtils.getClassByName(mapKeyClassName);
        }
        if (mapValueClass == null && mapValueClassName != null) {
            validatePropertyType(true, "mapValueClass", false, true);
            mapValueClass = JomUtils.getClassByName(mapValueClassName);
        }
    }

    @Override
    protected void cleanPermGenSpaceDataInternal() {
        // Only the descriptor and Class references are dropped; the class names and propertyType
        // stay, so the next initialization can restore the classes by name.
        this.propertyDescriptor = null;
        collectionEntryClass = null;
        mapKeyClass = null;
        mapValueClass = null;
    }

    private boolean isParentDefined() {
        return (parent != null) && (parent.getParent() != null);
    }

    /**
     * Sets collection entry class to use it (program instead annotation).
     * Can be used when class of collection elements can not be determinated
     * by Java Reflection API.
     */
    @Override
    public void setCollectionEntryClass(Class collectionEntryClass) {
        // Validation runs only for a non-null class; passing null clears both the class and its
        // name without any check.
        validatePropertyType(collectionEntryClass != null, "collectionEntryClass", true, false);

        this.collectionEntryClass = collectionEntryClass;
        this.collectionEntryClassName = null;
        if (collectionEntryClass != null) {
            this.collectionEntryClassName = collectionEntryClass.getName();
        }
    }

    /**
     * Sets map key class to use it (program instead annotation).
     * Can be used when class of map keys elements can not be determinated
     * by Java Reflection API.
     */
    @Override
    public void setMapKeyClass(Class mapKeyClass) {
        // Map keys may only be set on map properties; null clears the key class and its name.
        validatePropertyType(mapKeyClass != null, "mapKeyClass", false, true);

        this.mapKeyClass = mapKeyClass;
        this.mapKeyClassName = null;

        if (mapKeyClass != null) {
            this.mapKeyClassName = mapKeyClass.getName();
        }
    }

    /**
     * Sets map value class to use it (program instead annotation).
     * Can be used when class of map value elements can not be determinated
     * by Java Reflection API.
     */
    @Override
    public void setMapValueClass(Class mapValueClass) {
        // Same rule as map keys: only map properties are accepted, and null clears both fields.
        validatePropertyType(mapValueClass != null, "mapValueClass", false, true);
        this.mapValueClass = mapValueClass;
        this.mapValueClassName = null;

        if (mapValueClass != null) {
            this.mapValueClassName = mapValueClass.getName();
        }
    }

    /**
     * Validates that the given setting may be defined for this property
     * (only for collection or map properties, as permitted).
     *
     * @param validate true if you should do validation (e.g. if setting not null)
     * @param settingsName name of property to validate
     * @param collectionPermitted true if collection type of property acceptable
     * @param mapPermitted  true if map type of property acceptable
     */
    private void validatePropertyType(boolean validate, String settingsName,
                                      boolean collectionPermitted, boolean mapPermitted) {
        // Validation is deferred: it does nothing until both parent levels and the descriptor
        // exist, and initPermGenSpaceDataInternal repeats it for stored names.
        if (!validate) {
            return;
        }

        if ((getParent() == null) || (getParent().getParent() == null)) {
            // Nothing to validate yet
            return;
        }

        if (getPropertyDescriptor() == null) {
            // Nothing to validate yet
            return;
        }

        MergingContext mc = getParent().getParent().getContext();
        // The kind is judged from the descriptor's raw property type, not from propertyType.
        DataNodeType type = mc.getDataNodeType(getPropertyDescriptor().getPropertyType());
        boolean permitted = false;
        // The setting is allowed when either permitted kind matches the property's node type.
        if (collectionPermitted && type.equals(DataNodeType.COLLECTION)) {
            permitted = true;
        }
        if (mapPermitted && type.equals(DataNodeType.MAP)) {
            permitted = true;
        }

        if (!permitted) {
            // Builds, for example, "Property items should be collection or map to set
            // 'skippedContainerEntryChanges'" when both kinds are permitted, or "should be map to
            // set 'mapKeyClass'" when only maps are.
            StringBuilder sb = new StringBuilder();
            sb.append("Property ").append(getPropertyDescriptor().getName()).append(" should be ");
            if (collectionPermitted) {
                sb.append("collection ");
                if (mapPermitted) {
                    sb.append("or ");
                }
            }
            if (mapPermitted) {
                sb.append("map ");
            }
            sb.append("to set '").append(settingsName).append("'");
            throw new InvalidBeanClassMetadataException(sb.toString());
        }
    }

    /**
     * An explicit non-null value is returned unchanged. Otherwise each matched rule with a
     * priority above the best so far is tested with isMatched, and the last such match wins. For
     * example, matching rules with priorities 1, 5 and 3 give the value of the rule with priority
     * 5. On equal priorities the earlier rule wins. The chosen rule decides even when its value is
     * null, because later rules must beat its priority.
     */
    private <T> T getValueFromMatchedProperties(T res, IMatchedMetadataValueResolver<T> resolver) {
        if (res == null) {
            int maxMatchedPriority = Integer.MIN_VALUE;
            for (MatchedBeanPropertyMetadata mm : this.parent.getMatchedProperties()) {
                if (mm.getPriority() > maxMatchedPriority) {
                    if (mm.isMatched(this)) {
                        maxMatchedPriority = mm.getPriority();
                        res = resolver.getValue(mm);
                    }
                }
            }
        }
        return res;
    }

    @Override
    public Boolean getIdentifier() {
        // A rule can make this property an identifier without setIdentifier being called, so
        // isIdentifier reflects matched rules too.
        return getValueFromMatchedProperties(super.getIdentifier(), new IMatchedMetadataValueResolver<Boolean>() {

            @Override
            public Boolean getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getIdentifier();
            }

        });
    }

    @Override
    public boolean isIdentifier() {
        return JomUtils.isTrue(getIdentifier());
    }

    @Override
    public MappingMetadata getMapping() {
        return getValueFromMatchedProperties(super.getMapping(), new IMatchedMetadataValueResolver<MappingMetadata>() {
            @Override
            public MappingMetadata getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getMapping();
            }
        });
    }

    @Override
    public Boolean getSkipped() {
        return getValueFromMatchedProperties(super.getSkipped(), new IMatchedMetadataValueResolver<Boolean>() {
            @Override
            public Boolean getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getSkipped();
            }
        });
    }

    @Override
    public boolean isSkipped() {
        return JomUtils.isTrue(getSkipped());
    }


    @Override
    public ConverterMetadata getConverter() {
        return getValueFromMatchedProperties(super.getConverter(), new IMatchedMetadataValueResolver<ConverterMetadata>() {
            @Override
            public ConverterMetadata getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getConverter();
            }
        });
    }

    @Override
    public String getCollectionEntryClassName() {
        return getValueFromMatchedProperties(super.getCollectionEntryClassName(), new IMatchedMetadataValueResolver<String>() {
            @Override
            public String getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getCollectionEntryClassName();
            }
        });
    }

    @Override
    public Class getCollectionEntryClass() {
        return getValueFromMatchedProperties(super.getCollectionEntryClass(), new IMatchedMetadataValueResolver<Class>() {
            @Override
            public Class getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getCollectionEntryClass();
            }
        });
    }

    @Override
    public String getMapKeyClassName() {
        return getValueFromMatchedProperties(super.getMapKeyClassName(), new IMatchedMetadataValueResolver<String>() {
            @Override
            public String getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getMapKeyClassName();
            }
        });
    }

    @Override
    public Class getMapKeyClass() {
        return getValueFromMatchedProperties(super.getMapKeyClass(), new IMatchedMetadataValueResolver<Class>() {
            @Override
            public Class getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getMapKeyClass();
            }
        });
    }

    @Override
    public Class getMapValueClass() {
        return getValueFromMatchedProperties(super.getMapValueClass(), new IMatchedMetadataValueResolver<Class>() {
            @Override
            public Class getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getMapValueClass();
            }
        });
    }

    /**
     * Only null counts as unset: an explicitly set empty list is returned as is and hides any
     * matched rule's list.
     */
    @Override
    public List<ChangeType> getSkippedContainerEntryChanges() {
        return getValueFromMatchedProperties(super.getSkippedContainerEntryChanges(), new IMatchedMetadataValueResolver<List<ChangeType>>() {
            @Override
            public List<ChangeType> getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getSkippedContainerEntryChanges();
            }
        });
    }

    @Override
    public List<ChangeType> getSkippedPropertyChanges() {
        return getValueFromMatchedProperties(super.getSkippedPropertyChanges(), new IMatchedMetadataValueResolver<List<ChangeType>>() {
            @Override
            public List<ChangeType> getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getSkippedPropertyChanges();
            }
        });
    }

    @Override
    public List<ChangeType> getSkippedPropertyChangesOnDest() {
        return getValueFromMatchedProperties(super.getSkippedPropertyChangesOnDest(), new IMatchedMetadataValueResolver<List<ChangeType>>() {
            @Override
            public List<ChangeType> getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getSkippedPropertyChangesOnDest();
            }
        });
    }

    @Override
    public List<ChangeType> getSkippedContainerEntryChangesOnDest() {
        return getValueFromMatchedProperties(super.getSkippedContainerEntryChangesOnDest(), new IMatchedMetadataValueResolver<List<ChangeType>>() {
            @Override
            public List<ChangeType> getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getSkippedContainerEntryChangesOnDest();
            }
        });
    }

    @Override
    public String getMapValueClassName() {
        return getValueFromMatchedProperties(super.getMapValueClassName(), new IMatchedMetadataValueResolver<String>() {
            @Override
            public String getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getMapValueClassName();
            }
        });
    }

    @Override
    public List<ExternalListenerMetadata> getExternalListeners() {
        return getValueFromMatchedProperties(super.getExternalListeners(), new IMatchedMetadataValueResolver<List<ExternalListenerMetadata>>() {
            @Override
            public List<ExternalListenerMetadata> getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getExternalListeners();
            }
        });

    }

    @Override
    public ISpecifiedFlagPropertyNameResolver getSpecifiedFlagPropertyNameResolver() {
        return getValueFromMatchedProperties(super.getSpecifiedFlagPropertyNameResolver(),
                new IMatchedMetadataValueResolver<ISpecifiedFlagPropertyNameResolver>() {
            @Override
            public ISpecifiedFlagPropertyNameResolver getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getSpecifiedFlagPropertyNameResolver();
            }
        });
    }

    @Override
    public IContainerEntryChangeTypeAdviser getContainerEntryChangeTypeAdviser() {
        return getValueFromMatchedProperties(super.getContainerEntryChangeTypeAdviser(),
                new IMatchedMetadataValueResolver<IContainerEntryChangeTypeAdviser>() {
            @Override
            public IContainerEntryChangeTypeAdviser getValue(MatchedBeanPropertyMetadata mm) {
                return mm.getContainerEntryChangeTypeAdviser();
            }
        });
    }

    @Override
    public void setIdentifier(Boolean identifier) {
        // The value is stored before the parent's parent validates it. The cached identifier state
        // is reset afterwards, because the identifier property may have changed.
        this.identifier = identifier;
        if (isParentDefined()) {
            // Validate and reset incapsulated cached data
            parent.getParent().validateIdentifier(this);
            parent.getParent().cachedIdentifierPropertyInitialized = false;
        }
    }

    @Override
    public String getPropertyName() {
        return this.propertyName;
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return this.propertyDescriptor;
    }

    /**
     * Package-private; it can be non-null before initialization when given through a constructor.
     */
    Type getPropertyType() {
        return propertyType;
    }

    /**
     * Sets property mapping.
     */
    public BeanPropertyMetadata mappedTo(String... paths) {
        // The paths become a fixed-size list; calling with no paths gives an empty mapping.
        // Returns this so calls can be chained.
        this.setMapping(new MappingMetadata(Arrays.asList(paths)));
        return this;
    }

    /**
     * Sets property converter metadata.
     */
    public BeanPropertyMetadata convertedBy(Class<? extends PropertyConverter> converterClass) {
        // Wraps the converter class in metadata and returns this for chaining.
        this.setConverter(new ConverterMetadata(converterClass));
        return this;
    }

    @Override
    public void setSkippedContainerEntryChanges(List<ChangeType> skippedContainerEntryChanges) {
        // Only a non-empty list is validated, and it is accepted on collection or map properties;
        // null or empty lists are stored without checks.
        validatePropertyType(skippedContainerEntryChanges != null
                && skippedContainerEntryChanges.size() > 0, "skippedContainerEntryChanges", true, true);
        this.skippedContainerEntryChanges = skippedContainerEntryChanges;
    }

    /**
     * Returns read-only property metadata considering all possible metadata sets from higher layers
     * and cumulating them
     */
    public IBeanPropertyMetadataRead cumulative(Type genericParameterType) {
        // Needs both parent levels set. It asks the parent's parent for property metadata by this
        // name and the given type instead of reading this object's own values.
        return getParent().getParent().property(propertyName, genericParameterType);
    }

    /**
     * Pulls one setting out of a matched rule; each overriding getter passes an anonymous
     * implementation for its own field.
     */
    private static interface IMatchedMetadataValueResolver<T> {
        T getValue(MatchedBeanPropertyMetadata matchedProperty);
    }


}
