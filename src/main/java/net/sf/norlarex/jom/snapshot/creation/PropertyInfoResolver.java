package net.sf.norlarex.jom.snapshot.creation;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;

/**
 * What is known of the place of an object being snapshotted: its declared type and, for a
 * property, the property and the type of its owner.
 */
public class PropertyInfoResolver {

    private final Type ownerObjectType;

    private final PropertyDescriptor propertyDescriptor;

    private final Type propertyType;

    /**
     * For an object that is not a property value: the root, a container entry, a key or a value.
     */
    public PropertyInfoResolver(Type propertyType) {
        this(null, null, propertyType);
    }

    public PropertyInfoResolver(Type ownerObjectType, PropertyDescriptor propertyDescriptor, Type propertyType) {
        this.ownerObjectType = ownerObjectType;
        this.propertyDescriptor = propertyDescriptor;
        this.propertyType = propertyType;
    }

    public Type getPropertyType() {
        return propertyType;
    }

    public PropertyDescriptor getPropertyDescriptor() {
        return propertyDescriptor;
    }

    public Type getOwnerObjectType() {
        return ownerObjectType;
    }
}
