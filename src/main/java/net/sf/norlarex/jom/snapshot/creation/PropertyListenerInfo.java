/*
 * Pairs a property path string with its listener metadata. Both values are fixed at construction
 * and only read afterwards, and BeanClassMetadata holds a list of these.
 */
package net.sf.norlarex.jom.snapshot.creation;

import net.sf.norlarex.jom.snapshot.meta.ListenerMetadata;

class PropertyListenerInfo {
    private String propertyPath;
    private ListenerMetadata listener;

    PropertyListenerInfo(String propertyPath, ListenerMetadata listener) {
        this.propertyPath = propertyPath;
        this.listener = listener;
    }

    String getPropertyPath() {
        return propertyPath;
    }

    ListenerMetadata getListener() {
        return listener;
    }
}
