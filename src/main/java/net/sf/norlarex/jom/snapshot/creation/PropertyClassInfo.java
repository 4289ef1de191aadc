package net.sf.norlarex.jom.snapshot.creation;

import java.lang.reflect.Type;

/**
 * Declared type of an object being snapshotted.
 */
public class PropertyClassInfo {

    private final Type propertyType;

    public PropertyClassInfo(Type propertyType) {
        this.propertyType = propertyType;
    }

    public Type getPropertyType() {
        return propertyType;
    }
}
