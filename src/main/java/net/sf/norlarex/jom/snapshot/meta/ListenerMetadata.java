/*
 * Holds a listener object together with the reflective method to invoke on it and two filter
 * lists, property event types and change types, all fixed at construction.
 */
package net.sf.norlarex.jom.snapshot.meta;

import java.lang.reflect.Method;
import java.util.List;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.apply.PropertyEventType;

public class ListenerMetadata {

    final Object listener;
    final Method method;
    final List<PropertyEventType> propertyEventTypes;
    final List<ChangeType> changeTypes;

    /**
     * Stores each argument reference as given; the lists are not copied, so later changes made by
     * the caller show through the getters.
     */
    public ListenerMetadata(Object listener, Method method, List<PropertyEventType> propertyEventTypes, List<ChangeType> changeTypes) {
        this.listener = listener;
        this.method = method;
        this.propertyEventTypes = propertyEventTypes;
        this.changeTypes = changeTypes;
    }

    /**
     * Copies the method and event filters of another listener metadata, bound to a different listener instance.
     */
    public ListenerMetadata(Object listener, ListenerMetadata other) {
        this.listener = listener;
        // Only the listener differs, while the method and both filter lists are shared by
        // reference with the other instance.
        this.method = other.method;
        this.propertyEventTypes = other.getPropertyEventTypes();
        this.changeTypes = other.getChangeTypes();
    }

    public Object getListener() {
        return listener;
    }

    public Method getMethod() {
        return method;
    }

    public List<PropertyEventType> getPropertyEventTypes() {
        return propertyEventTypes;
    }

    public List<ChangeType> getChangeTypes() {
        return changeTypes;
    }
}
