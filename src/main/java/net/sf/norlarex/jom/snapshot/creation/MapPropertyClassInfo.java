package net.sf.norlarex.jom.snapshot.creation;

import java.lang.reflect.Type;

/**
 * Declared type of a map with the classes of its keys and values, when known.
 */
public class MapPropertyClassInfo extends PropertyClassInfo {

    private Class keyClass;

    private Class valueClass;

    public MapPropertyClassInfo(Type propertyType) {
        super(propertyType);
    }

    public Class getKeyClass() {
        return keyClass;
    }

    public void setKeyClass(Class keyClass) {
        this.keyClass = keyClass;
    }

    public Class getValueClass() {
        return valueClass;
    }

    public void setValueClass(Class valueClass) {
        this.valueClass = valueClass;
    }
}
