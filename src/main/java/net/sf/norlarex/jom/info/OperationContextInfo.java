package net.sf.norlarex.jom.info;

import java.beans.PropertyDescriptor;
import java.util.List;

/**
 * The context in which some operation being executed over object or object node (comparing, diff application).
 * 
 * 
 */
public final class OperationContextInfo {

	
	/** Destination property which value is currently processed */
	private final PropertyDescriptor destPropertyDescriptor;

	/** List of the source object properties that correspond to the property
	 *  of destination object */
	private final List<PropertyDescriptor> srcPropertiesDescriptors;

	/** Placement of the currently processed object in the object graph */
	private final ObjectPlacementType objectPlacementType;
	
	/** True if value whose context info is created is just a processing step when 
	 * some property is processed, false if context is created for final property value
	 * To put it simply, if corresponding property value is used just for obtaining
	 * another object that is final value of destPropertyDescriptor property 
	 * then this value is true
	 */
	private final boolean valueInPathToProperty;
	
	/** Operation is comparing */
	private final boolean usedToCompare;
	
	/**
	 * Creates context info for comparing value located in property of bean
	 * @param destPropertyDescriptor Descriptor of property that contains value to be compared as destination value
	 * @param srcPropertiesDescriptors Descriptors of properties that are to be compared as source values
	 * @param objectPlacementType Place of the compared object on the destination side
	 * @return created context object
	 */
	public static OperationContextInfo createCompare(
			PropertyDescriptor destPropertyDescriptor, List<PropertyDescriptor> srcPropertiesDescriptors, ObjectPlacementType objectPlacementType) {
		// This is a comparison context: usedToCompare is true, valueInPathToProperty is false, and
		// the caller chooses the placement.
		return new OperationContextInfo(destPropertyDescriptor,
				srcPropertiesDescriptors, objectPlacementType, false, true);
	}
	
	/**
	 * This method should be used for comparing the id attributes values 
	 * @return created context object
	 */
	public static OperationContextInfo createCompareIdentifiers() {
		// Identifier values are compared without any property, so both descriptors are null.
		// Readers of this context must not assume a descriptor is present.
		return new OperationContextInfo(null, null, ObjectPlacementType.IDENTIFIER_PROPERTY, false, true);
	}
	

	/**
	 * A non-comparing context with an explicit placement, such as COLLECTION_ENTRY or MAP_VALUE.
	 */
	public static OperationContextInfo create(
			PropertyDescriptor destPropertyDescriptor,
			List<PropertyDescriptor> srcPropertiesDescriptors, ObjectPlacementType placementType) {
		return new OperationContextInfo(destPropertyDescriptor,
				srcPropertiesDescriptors, placementType, false, false);
	}

	/**
	 * Same as the previous factory, with the placement fixed to PROPERTY.
	 */
	public static OperationContextInfo create(
			PropertyDescriptor destPropertyDescriptor,
			List<PropertyDescriptor> srcPropertiesDescriptors) {
		return new OperationContextInfo(destPropertyDescriptor,
				srcPropertiesDescriptors,ObjectPlacementType.PROPERTY, false, false);
	}
	

	/**
	 * For an intermediate object on the way to the property's final value. Source descriptors are
	 * null here, so only the destination side is known.
	 */
	public static OperationContextInfo createValueInPathToProperty(
			PropertyDescriptor destPropertyDescriptor) {
		return new OperationContextInfo(destPropertyDescriptor,
				null, ObjectPlacementType.PROPERTY, true, false);
	}

	/**
	 * Placement is MAP_KEY; both flags are false, as in create.
	 */
	public static OperationContextInfo createMapKey(
			PropertyDescriptor destPropertyDescriptor,
			List<PropertyDescriptor> srcPropertiesDescriptors) {
		return new OperationContextInfo(destPropertyDescriptor,
				srcPropertiesDescriptors, ObjectPlacementType.MAP_KEY, false, false);
	}

	/**
	 * Creates context of independent object, placed as a root object
	 * @return created context
	 */
	public static OperationContextInfo createIndependentObject() {
		// There is no owning property, so both descriptors are null and the placement is
		// ROOT_OBJECT.
		return new OperationContextInfo(null,null, ObjectPlacementType.ROOT_OBJECT, false, false);
	}
	
	/**
	 * Private, so every instance comes from a factory. No factory sets both flags true, so a value
	 * in the path to a property is never also a comparison context.
	 */
	private OperationContextInfo(PropertyDescriptor destPropertyDescriptor,
			List<PropertyDescriptor> srcPropertiesDescriptors,
			ObjectPlacementType objectPlacementType, boolean valueInPathToProperty, boolean usedToCompare) {
		super();
		this.destPropertyDescriptor = destPropertyDescriptor;
		this.srcPropertiesDescriptors = srcPropertiesDescriptors;
		this.objectPlacementType = objectPlacementType;
		this.valueInPathToProperty = valueInPathToProperty;
		this.usedToCompare = usedToCompare;
	}

	public PropertyDescriptor getDestPropertyDescriptor() {
		return destPropertyDescriptor;
	}

	/**
	 * Returns the stored list itself, which may be null. Changes made to it are visible despite
	 * the final class and fields.
	 */
	public List<PropertyDescriptor> getSrcPropertiesDescriptors() {
		return srcPropertiesDescriptors;
	}

	public ObjectPlacementType getObjectPlacementType() {
		return objectPlacementType;
	}

	public boolean isValueInPathToProperty() {
		return valueInPathToProperty;
	}

	public boolean isUsedToCompare() {
		return usedToCompare;
	} 
	
	
}
