package net.sf.norlarex.jom.configuration.bean;

import java.lang.reflect.Method;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.snapshot.InternalSnapshotBeanUtils;

/**
 * Metadata of one method of a bean: whether it listens to property changes or to the start or
 * finish of the bean's mapping. The method is kept by its signature, so that it is found again
 * in the bean class after a clean.
 */
public class BeanMethodMetadata extends DeferredInitializedMetadata implements IBeanMethodMetadata {

    private final BeanClassMetadata parent;

    private final String methodName;

    private final String signature;

    private Method method;

    private BeanPropertyListenerMetadata propertyListenerMetadata;

    private Boolean beforeMapListener;

    private Boolean afterMapListener;

    BeanMethodMetadata(BeanClassMetadata parent, Method method) {
        this.parent = parent;
        this.method = method;
        this.methodName = method.getName();
        this.signature = method.toString();
    }

    /**
     * Copies the settings of the other metadata; the method is looked up again on first use.
     */
    BeanMethodMetadata(BeanClassMetadata parent, BeanMethodMetadata other) {
        this.parent = parent;
        this.methodName = other.methodName;
        this.signature = other.signature;
        this.propertyListenerMetadata = other.propertyListenerMetadata;
        this.beforeMapListener = other.beforeMapListener;
        this.afterMapListener = other.afterMapListener;
    }

    @Override
    protected void initPermGenSpaceDataInternal() {
        for (Method m : InternalSnapshotBeanUtils.getAllMethods(parent.getBeanClass())) {
            if (m.toString().equals(signature)) {
                method = m;
            }
        }
        if (propertyListenerMetadata != null) {
            propertyListenerMetadata.setListenerMethod(method);
        }
    }

    @Override
    protected void cleanPermGenSpaceDataInternal() {
        method = null;
    }

    public Method getMethod() {
        if (method == null) {
            initPermGenSpaceData();
        }
        return method;
    }

    @Override
    public String getMethodName() {
        return methodName;
    }

    @Override
    public BeanPropertyListenerMetadata getPropertyListenerMetadata() {
        return propertyListenerMetadata;
    }

    /**
     * Makes the method a listener of the property the metadata names.
     */
    public void setPropertyListenerMetadata(BeanPropertyListenerMetadata propertyListenerMetadata) {
        this.propertyListenerMetadata = propertyListenerMetadata;
        propertyListenerMetadata.setListenerMethod(getMethod());
        if (parent.getParent() != null) {
            parent.getParent().removeCachedPropertyListeners();
        }
    }

    public Boolean getBeforeMapListener() {
        return beforeMapListener;
    }

    @Override
    public boolean isBeforeMapListener() {
        return JomUtils.isTrue(beforeMapListener);
    }

    public void setBeforeMapListener(Boolean beforeMapListener) {
        this.beforeMapListener = beforeMapListener;
    }

    public Boolean getAfterMapListener() {
        return afterMapListener;
    }

    @Override
    public boolean isAfterMapListener() {
        return JomUtils.isTrue(afterMapListener);
    }

    public void setAfterMapListener(Boolean afterMapListener) {
        this.afterMapListener = afterMapListener;
    }
}
