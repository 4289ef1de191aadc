package net.sf.norlarex.jom.diff;

import java.util.ArrayList;
import java.util.List;

import net.sf.norlarex.jom.snapshot.Property;

/**
 * Property reference. Describes property reference that is used as DiffNode destination or source object.
 * For One-To-One differences it is just a property from destination or source object.
 * For Many-To-One destination it is a property from destination collection. In that case
 * information about how to reach this property from parent property is also needed.
 */
public class PropertyRef {

    private final String pathFromParent;
    private final List<Property> propertyPath = new ArrayList<Property>();
    private final Property property;

    /**
     * propertyPath must be non-empty; an empty list throws IndexOutOfBoundsException. Its last
     * element becomes the referenced property, and the list is copied.
     */
    public PropertyRef(String pathFromParent, List<Property> propertyPath) {
        this.pathFromParent = pathFromParent;
        this.propertyPath.addAll(propertyPath);
        this.property = propertyPath.get(propertyPath.size() - 1);
    }

    /**
     * Single-step reference: the path from the parent is just the property's name.
     */
    public PropertyRef(Property property) {
        this.pathFromParent = property.getName();
        this.property = property;
        this.propertyPath.add(property);
    }

    public String getPathFromParent() {
        return pathFromParent;
    }

    public Property getProperty() {
        return property;
    }

    public List<Property> getPropertyPath() {
        return propertyPath;
    }
}
