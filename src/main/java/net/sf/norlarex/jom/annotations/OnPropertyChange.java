/*
 * Declares the destination property, event phases and change types for which the marked method is
 * called.
 */
package net.sf.norlarex.jom.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.apply.PropertyEventType;

/**
 * Marks a method taking a PropertyChangeEvent, called when the destination property changes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPropertyChange {

    String destProperty();

    /**
     * Unless set, the method is called only after the change.
     */
    PropertyEventType[] calledWhen() default PropertyEventType.AFTER_CHANGE;

    /**
     * By default each of the four change types triggers the call.
     */
    ChangeType[] listenChanges() default {ChangeType.ADD, ChangeType.MODIFY, ChangeType.DELETE, ChangeType.REPLACE};
}
