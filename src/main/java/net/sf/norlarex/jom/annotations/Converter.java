package net.sf.norlarex.jom.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.norlarex.jom.converters.PropertyConverter;

/**
 * Property converter used when the property is compared and mapped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Converter {

    Class<? extends PropertyConverter> value();
}
