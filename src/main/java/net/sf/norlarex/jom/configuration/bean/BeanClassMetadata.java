package net.sf.norlarex.jom.configuration.bean;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.configuration.Configuration;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Metadata of one bean class from one source: its properties, the rules for matched properties,
 * its methods and its configuration. The class is kept by name, so that the metadata outlives
 * a reload of the classes.
 */
public class BeanClassMetadata extends DeferredInitializedMetadata implements Comparable<BeanClassMetadata> {

    private MultiSourceBeanClassMetadata parent;

    private final String beanClassName;

    private final BeanClassMetadataSourceType sourceType;

    private Class beanClass;

    private final List<BeanPropertyMetadata> properties = new ArrayList<BeanPropertyMetadata>();

    private final List<MatchedBeanPropertyMetadata> matchedProperties = new ArrayList<MatchedBeanPropertyMetadata>();

    private final List<BeanMethodMetadata> methods = new ArrayList<BeanMethodMetadata>();

    private Configuration configuration;

    /**
     * Metadata made by a user, to be given to MultiSourceBeanClassMetadata.registerBeanMetadata.
     */
    public BeanClassMetadata(String beanClassName, BeanClassMetadataSourceType sourceType) {
        this(null, beanClassName, sourceType);
    }

    BeanClassMetadata(MultiSourceBeanClassMetadata parent, String beanClassName, BeanClassMetadataSourceType sourceType) {
        this.parent = parent;
        this.beanClassName = beanClassName;
        this.sourceType = sourceType;
    }

    /**
     * Copies the properties, matched properties, methods and configuration of the other metadata.
     */
    BeanClassMetadata(MultiSourceBeanClassMetadata parent, BeanClassMetadata other) {
        this(parent, other.beanClassName, other.sourceType);
        for (BeanPropertyMetadata p : other.properties) {
            properties.add(new BeanPropertyMetadata(this, p));
        }
        for (MatchedBeanPropertyMetadata mm : other.matchedProperties) {
            matchedProperties.add(new MatchedBeanPropertyMetadata(this, mm));
        }
        for (BeanMethodMetadata m : other.methods) {
            methods.add(new BeanMethodMetadata(this, m));
        }
        this.configuration = other.configuration;
    }

    /**
     * Attaches the metadata to its multi source and initializes it; allowed once only.
     */
    void init(MultiSourceBeanClassMetadata parent, Class beanClass) {
        validateNotInitialized();
        this.parent = parent;
        this.beanClass = beanClass;
        initPermGenSpaceData();
    }

    /**
     * Initializes the properties and methods set so far and adds metadata for every other
     * property of the class, so that the matched properties reach each of them.
     */
    @Override
    protected void initPermGenSpaceDataInternal() {
        for (BeanPropertyMetadata p : properties) {
            p.init(this);
        }
        for (BeanMethodMetadata m : methods) {
            m.initPermGenSpaceData();
        }
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(getBeanClass())) {
            if (findProperty(pd.getName()) == null) {
                BeanPropertyMetadata p = new BeanPropertyMetadata(pd.getName());
                p.init(this);
                properties.add(p);
            }
        }
    }

    @Override
    protected void cleanPermGenSpaceDataInternal() {
        beanClass = null;
        for (BeanPropertyMetadata p : properties) {
            p.cleanPermGenSpaceData();
        }
        for (BeanMethodMetadata m : methods) {
            m.cleanPermGenSpaceData();
        }
    }

    /**
     * Initializes again, after a clean, the metadata that was attached to its multi source.
     */
    private void ensureInitialized() {
        if (parent != null) {
            initPermGenSpaceData();
        }
    }

    private BeanPropertyMetadata findProperty(String name) {
        for (BeanPropertyMetadata p : properties) {
            if (p.getPropertyName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public MultiSourceBeanClassMetadata getParent() {
        return parent;
    }

    public BeanClassMetadataSourceType getSourceType() {
        return sourceType;
    }

    public Class getBeanClass() {
        if (beanClass == null) {
            beanClass = JomUtils.getClassByName(beanClassName);
        }
        return beanClass;
    }

    public List<BeanPropertyMetadata> getProperties() {
        ensureInitialized();
        return properties;
    }

    /**
     * Returns the metadata of the named property, made when there is none. A property made after
     * the class metadata was initialized is initialized at once, which fails for a name that the
     * class has no property of.
     */
    public BeanPropertyMetadata property(String name) {
        BeanPropertyMetadata res = findProperty(name);
        if (res == null) {
            res = new BeanPropertyMetadata(name);
            if (parent != null) {
                res.init(this);
            }
            properties.add(res);
        }
        return res;
    }

    public List<BeanMethodMetadata> getMethods() {
        ensureInitialized();
        return methods;
    }

    /**
     * Returns the metadata of the method, made when there is none.
     */
    public BeanMethodMetadata method(Method method) {
        for (BeanMethodMetadata m : getMethods()) {
            if (method.equals(m.getMethod())) {
                return m;
            }
        }
        BeanMethodMetadata res = new BeanMethodMetadata(this, method);
        methods.add(res);
        return res;
    }

    public List<MatchedBeanPropertyMetadata> getMatchedProperties() {
        return matchedProperties;
    }

    public void addMatchedProperty(MatchedBeanPropertyMetadata matchedProperty) {
        matchedProperty.parent = this;
        matchedProperties.add(matchedProperty);
        if (parent != null) {
            parent.cachedIdentifierPropertyInitialized = false;
        }
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public int compareTo(BeanClassMetadata other) {
        return sourceType.compareTo(other.sourceType);
    }

    @Override
    public String toString() {
        return "BeanClassMetadata[" + beanClassName + ", " + sourceType + "]";
    }
}
