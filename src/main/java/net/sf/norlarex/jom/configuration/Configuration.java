package net.sf.norlarex.jom.configuration;

import java.util.ArrayList;
import java.util.List;

import net.sf.norlarex.jom.converters.TypeConverter;
import net.sf.norlarex.jom.diff.apply.IBeanMappingListener;
import net.sf.norlarex.jom.diff.apply.IPropertyMappingListener;
import net.sf.norlarex.jom.diff.apply.objcreators.IObjectCreator;

/**
 * Custom merging logic: type converters, object creators and mapping listeners. Each lookup
 * searches this configuration first and then its parents.
 */
public class Configuration {

    private final String id;

    private final Configuration parent;

    private final List<TypeConverter> typeConverters = new ArrayList<TypeConverter>();

    private final List<IObjectCreator> objectCreators = new ArrayList<IObjectCreator>();

    private final List<IBeanMappingListener> beanMappingListeners = new ArrayList<IBeanMappingListener>();

    private final List<IPropertyMappingListener> propertyMappingListeners = new ArrayList<IPropertyMappingListener>();

    /**
     * @param id id by which the configuration is found in the context (null for the root one)
     * @param parent configuration searched after this one, or null
     */
    public Configuration(String id, Configuration parent) {
        this.id = id;
        this.parent = parent;
    }

    public String getId() {
        return id;
    }

    public Configuration getParent() {
        return parent;
    }

    /**
     * Returns true when the given configuration is an ancestor of this one, at any depth.
     */
    public boolean hasParent(Configuration configuration) {
        for (Configuration c = parent; c != null; c = c.getParent()) {
            if (c == configuration) {
                return true;
            }
        }
        return false;
    }

    public void addTypeConverter(TypeConverter converter) {
        typeConverters.add(converter);
    }

    /**
     * Returns the first type converter that can convert between the classes, or null.
     */
    public TypeConverter findTypeConverter(Class from, Class to) {
        for (TypeConverter converter : typeConverters) {
            if (converter.canConvert(from, to)) {
                return converter;
            }
        }
        return parent != null ? parent.findTypeConverter(from, to) : null;
    }

    public void addObjectCreator(IObjectCreator creator) {
        objectCreators.add(creator);
    }

    /**
     * Returns the object creator made for exactly this class, else the first one whose created
     * superclass is assignable from it, or null.
     */
    public IObjectCreator findObjectCreator(Class targetClass) {
        for (IObjectCreator creator : objectCreators) {
            if (creator.getCreatedObjectSuperclass().equals(targetClass)) {
                return creator;
            }
        }
        for (IObjectCreator creator : objectCreators) {
            if (creator.getCreatedObjectSuperclass().isAssignableFrom(targetClass)) {
                return creator;
            }
        }
        return parent != null ? parent.findObjectCreator(targetClass) : null;
    }

    public void addBeanMappingListener(IBeanMappingListener listener) {
        beanMappingListeners.add(listener);
    }

    /**
     * Returns the bean mapping listeners of this configuration and then of its parents.
     */
    public List<IBeanMappingListener> getBeanMappingListeners() {
        List<IBeanMappingListener> res = new ArrayList<IBeanMappingListener>(beanMappingListeners);
        if (parent != null) {
            res.addAll(parent.getBeanMappingListeners());
        }
        return res;
    }

    public void addPropertyMappingListener(IPropertyMappingListener listener) {
        propertyMappingListeners.add(listener);
    }

    /**
     * Returns the property mapping listeners of this configuration and then of its parents.
     */
    public List<IPropertyMappingListener> getPropertyMappingListeners() {
        List<IPropertyMappingListener> res = new ArrayList<IPropertyMappingListener>(propertyMappingListeners);
        if (parent != null) {
            res.addAll(parent.getPropertyMappingListeners());
        }
        return res;
    }
}
