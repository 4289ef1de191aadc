package net.sf.norlarex.jom;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Static helpers shared by the whole library.
 */
public final class JomUtils {

    /**
     * Line break used by the string presenters.
     */
    public static final String BR_LINE = "\n";

    private JomUtils() {
    }

    /**
     * Returns the raw class of a type: a class itself, the raw type of a parameterized type, the
     * array class of a generic array, the first bound of a type variable or wildcard; null for null.
     */
    public static Class toClass(Type type) {
        if (type == null || type instanceof Class) {
            return (Class) type;
        }
        if (type instanceof ParameterizedType) {
            return toClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(toClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable) {
            return toClass(((TypeVariable) type).getBounds()[0]);
        }
        return toClass(((WildcardType) type).getUpperBounds()[0]);
    }

    /**
     * Returns the generic type of a property. A type variable is resolved against the owner type
     * when that is parameterized by the class declaring the variable, else it stays as it is
     * (its bound is taken by toClass).
     */
    public static Type getGenericPropertyType(Type ownerType, PropertyDescriptor pd) {
        Type res = pd.getReadMethod() != null ? pd.getReadMethod().getGenericReturnType() : pd.getPropertyType();
        if (res instanceof TypeVariable && ownerType instanceof ParameterizedType) {
            ParameterizedType owner = (ParameterizedType) ownerType;
            TypeVariable[] variables = toClass(owner).getTypeParameters();
            for (int i = 0; i < variables.length; i++) {
                if (variables[i].getName().equals(((TypeVariable) res).getName())) {
                    return owner.getActualTypeArguments()[i];
                }
            }
        }
        return res;
    }

    /**
     * Returns the descriptor of the named property of the class, or null when there is none.
     */
    public static PropertyDescriptor getPropertyDescriptor(Class beanClass, String name) {
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(beanClass)) {
            if (pd.getName().equals(name)) {
                return pd;
            }
        }
        return null;
    }

    /**
     * Null counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    /**
     * Null-safe equality.
     */
    public static boolean equals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Loads a class by name through the thread context class loader, then Class.forName.
     *
     * @throws IllegalArgumentException when no such class exists
     */
    public static Class getClassByName(String className) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return loader.loadClass(className);
            } catch (ClassNotFoundException ignored) {
                // tried again below
            }
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Class " + className + " is not found", e);
        }
    }

    /**
     * Adds every element of an array, primitive ones included, to the list.
     */
    public static void addArrayToList(List<Object> list, Object array) {
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            list.add(Array.get(array, i));
        }
    }

    /**
     * Returns the nearest superclass common to all the classes, or null for an empty list.
     */
    public static Class findCommonSuperclass(List<Class> classes) {
        Class res = null;
        for (Class c : classes) {
            if (res == null) {
                res = c;
            }
            while (!res.isAssignableFrom(c)) {
                res = res.getSuperclass();
            }
        }
        return res;
    }
}
