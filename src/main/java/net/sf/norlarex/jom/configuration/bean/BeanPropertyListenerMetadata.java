/*
 * Holds what a property listener watches: a property path, the event types and the change types,
 * all fixed at construction. The listening method is filled in later through a package-private
 * setter, so it stays null until the configuration code in this package assigns it.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.lang.reflect.Method;
import java.util.List;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.apply.PropertyEventType;

/**
 * Metadata for some method which listen other property events.
 */
public class BeanPropertyListenerMetadata {

    /**
     * Not final, unlike the other fields, because the method is attached after construction and
     * only through setListenerMethod.
     */
    private Method listenerMethod;
    private final String listenedPropertyPath;
    private final List<PropertyEventType> propertyEventTypes;
    private final List<ChangeType> changeTypes;

    public BeanPropertyListenerMetadata(String listenedPropertyPath, List<PropertyEventType> propertyEventTypes, List<ChangeType> changeTypes) {
        super();
        this.listenedPropertyPath = listenedPropertyPath;
        this.propertyEventTypes = propertyEventTypes;
        this.changeTypes = changeTypes;
    }

    public String getListenedPropertyPath() {
        return listenedPropertyPath;
    }

    public List<PropertyEventType> getPropertyEventTypes() {
        return propertyEventTypes;
    }

    public List<ChangeType> getChangeTypes() {
        return changeTypes;
    }

    public Method getListenerMethod() {
        return listenerMethod;
    }

    /**
     * Package-private, so only classes in this package can bind the listener method.
     */
    void setListenerMethod(Method listenerMethod) {
        this.listenerMethod = listenerMethod;
    }

}
