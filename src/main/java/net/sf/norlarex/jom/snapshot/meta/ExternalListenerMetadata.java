/*
 * Holds a listener object supplied through configuration rather than a method of the mapped bean
 * itself; both constructors only hand their arguments to ListenerMetadata.
 */
package net.sf.norlarex.jom.snapshot.meta;

import java.lang.reflect.Method;
import java.util.List;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.apply.PropertyEventType;

/**
 * Listener set in code: any object with a method taking a PropertyChangeEvent.
 */
public class ExternalListenerMetadata extends ListenerMetadata {

    public ExternalListenerMetadata(Object listener, Method method, List<PropertyEventType> propertyEventTypes, List<ChangeType> changeTypes) {
        super(listener, method, propertyEventTypes, changeTypes);
    }

    /**
     * Binds the given listener to the settings held by other, as ListenerMetadata's two-argument
     * constructor defines.
     */
    public ExternalListenerMetadata(Object listener, ListenerMetadata other) {
        super(listener, other);
    }
}
