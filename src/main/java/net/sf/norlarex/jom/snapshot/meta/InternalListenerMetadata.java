package net.sf.norlarex.jom.snapshot.meta;

import java.lang.reflect.Method;
import java.util.List;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.apply.PropertyEventType;

/**
 * Listener method of the bean itself, bound to the bean object; one made for a null bean is bound to
 * the object created for it by the constructor that copies another.
 */
public class InternalListenerMetadata extends ListenerMetadata {

    public InternalListenerMetadata(Object listener, Method method, List<PropertyEventType> propertyEventTypes, List<ChangeType> changeTypes) {
        super(listener, method, propertyEventTypes, changeTypes);
    }

    public InternalListenerMetadata(Object listener, ListenerMetadata other) {
        super(listener, other);
    }
}
