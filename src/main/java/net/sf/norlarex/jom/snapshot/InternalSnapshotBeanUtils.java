package net.sf.norlarex.jom.snapshot;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.norlarex.jom.snapshot.creation.SnapshotCreationException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Reflection helpers used while snapshots are taken.
 */
public final class InternalSnapshotBeanUtils {

    private InternalSnapshotBeanUtils() {
    }

    /**
     * Finds the annotation of a property on its getter, its setter, or the field of the same name
     * in the bean class or a superclass.
     */
    public static <A extends Annotation> A findAnnotation(Class<A> annotationClass, Class beanClass, PropertyDescriptor pd) {
        A res = null;
        if (pd.getReadMethod() != null) {
            res = pd.getReadMethod().getAnnotation(annotationClass);
        }
        if (res == null && pd.getWriteMethod() != null) {
            res = pd.getWriteMethod().getAnnotation(annotationClass);
        }
        for (Class c = beanClass; res == null && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(pd.getName())) {
                    res = field.getAnnotation(annotationClass);
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns the methods declared by the class and by its superclasses.
     */
    public static List<Method> getAllMethods(Class beanClass) {
        List<Method> res = new ArrayList<Method>();
        for (Class c = beanClass; c != null; c = c.getSuperclass()) {
            res.addAll(Arrays.asList(c.getDeclaredMethods()));
        }
        return res;
    }

    /**
     * Returns the runtime class of the object, Object for null.
     */
    public static Class getObjectClass(Object obj) {
        return obj != null ? obj.getClass() : Object.class;
    }

    /**
     * Reads the named property of the bean.
     *
     * @throws SnapshotCreationException when the property can't be read
     */
    public static Object getPropertyValue(Object bean, String name) {
        try {
            return PropertyUtils.getSimpleProperty(bean, name);
        } catch (Exception e) {
            throw new SnapshotCreationException(String.format("Unable to read property %s of class %s",
                    name, bean.getClass().getName()), e);
        }
    }

    /**
     * Returns true for the properties that every object has and that are never snapshotted.
     */
    public static boolean isInternal(PropertyDescriptor pd) {
        return "class".equals(pd.getName());
    }
}
