package net.sf.norlarex.jom.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.norlarex.jom.diff.ChangeType;

/**
 * Changes of the entries of the destination container property that are not applied.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface SkipContainerEntryChangesOnDest {

    ChangeType[] value();
}
