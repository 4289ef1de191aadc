package net.sf.norlarex.jom.configuration.bean;

import java.beans.PropertyDescriptor;

/**
 * Interface to resolve property name of 'specified' flag for collection item objects.
 */
public interface ISpecifiedFlagPropertyNameResolver {
    /**
     * Returns name of specifed flag property for property by original property descriptor.
     *
     * @param propDescriptor propery descriptor for original property (not for its 'specified' flag property)
     */
    public String getSpecifiedFlagPropertyName(PropertyDescriptor propDescriptor);
}
