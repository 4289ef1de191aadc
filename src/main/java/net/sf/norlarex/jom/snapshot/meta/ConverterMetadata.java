package net.sf.norlarex.jom.snapshot.meta;

import net.sf.norlarex.jom.converters.PropertyConverter;

/**
 * Property converter of a property, given by its class; one instance is made on first use.
 */
public class ConverterMetadata {

    private final Class<? extends PropertyConverter> converterClass;

    private PropertyConverter converter;

    public ConverterMetadata(Class<? extends PropertyConverter> converterClass) {
        this.converterClass = converterClass;
    }

    public Class<? extends PropertyConverter> getConverterClass() {
        return converterClass;
    }

    /**
     * @throws IllegalArgumentException when the converter class can't be instantiated
     */
    public synchronized PropertyConverter getConverter() {
        if (converter == null) {
            try {
                converter = converterClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Unable to create converter of class " + converterClass.getName(), e);
            }
        }
        return converter;
    }
}
