package net.sf.norlarex.jom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.lang.reflect.Type;

import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.configuration.bean.BeanClassMetadata;
import net.sf.norlarex.jom.configuration.bean.BeanClassMetadataSourceType;
import net.sf.norlarex.jom.configuration.bean.MultiSourceBeanClassMetadata;
import net.sf.norlarex.jom.converters.basic.DatesConverter;
import net.sf.norlarex.jom.converters.basic.EnumsConverter;
import net.sf.norlarex.jom.converters.basic.StringToEnumConverter;
import net.sf.norlarex.jom.converters.basic.ToDoubleImplicitNumericConverter;
import net.sf.norlarex.jom.converters.basic.ToFloatImplicitNumericConverter;
import net.sf.norlarex.jom.converters.basic.ToIntImplicitNumericConverter;
import net.sf.norlarex.jom.converters.basic.ToLongImplicitNumericConverter;
import net.sf.norlarex.jom.converters.basic.ToShortImplicitNumericConverter;
import net.sf.norlarex.jom.converters.basic.ToStringConverter;
import net.sf.norlarex.jom.diff.apply.DiffApplier;
import net.sf.norlarex.jom.diff.apply.IDiffApplier;
import net.sf.norlarex.jom.diff.apply.objcreators.basic.CustomObjectCreator;
import net.sf.norlarex.jom.diff.apply.objcreators.basic.NewInstanceObjectCreator;
import net.sf.norlarex.jom.diff.creation.DiffCreator;
import net.sf.norlarex.jom.diff.creation.IDiffCreator;
import net.sf.norlarex.jom.snapshot.DataNodeType;
import net.sf.norlarex.jom.snapshot.Snapshot;
import net.sf.norlarex.jom.snapshot.creation.AnnotatedBeanSnapshotCreator;

/**
 * Entry point of the library: takes snapshots, holds the configurations and the metadata of the
 * bean classes, and supplies the diff creator and applier.
 */
public class MergingContext {

    private final Configuration rootConfiguration = new Configuration(null, null);

    private final Map<String, Configuration> configurations = new HashMap<String, Configuration>();

    /**
     * Keyed by class name, so that the metadata set in code outlives a reload of the classes.
     */
    private final Map<String, MultiSourceBeanClassMetadata> beanClassMetadata = new HashMap<String, MultiSourceBeanClassMetadata>();

    /**
     * Makes the root configuration with the basic type converters and object creators.
     */
    public MergingContext() {
        rootConfiguration.addTypeConverter(new ToDoubleImplicitNumericConverter());
        rootConfiguration.addTypeConverter(new ToFloatImplicitNumericConverter());
        rootConfiguration.addTypeConverter(new ToIntImplicitNumericConverter());
        rootConfiguration.addTypeConverter(new ToLongImplicitNumericConverter());
        rootConfiguration.addTypeConverter(new ToShortImplicitNumericConverter());
        rootConfiguration.addTypeConverter(new DatesConverter());
        rootConfiguration.addTypeConverter(new EnumsConverter());
        rootConfiguration.addTypeConverter(new StringToEnumConverter());
        rootConfiguration.addTypeConverter(new ToStringConverter());
        rootConfiguration.addObjectCreator(new CustomObjectCreator(List.class, ArrayList.class));
        rootConfiguration.addObjectCreator(new CustomObjectCreator(Collection.class, ArrayList.class));
        rootConfiguration.addObjectCreator(new CustomObjectCreator(Set.class, HashSet.class));
        rootConfiguration.addObjectCreator(new CustomObjectCreator(SortedSet.class, TreeSet.class));
        rootConfiguration.addObjectCreator(new CustomObjectCreator(Map.class, HashMap.class));
        rootConfiguration.addObjectCreator(new CustomObjectCreator(SortedMap.class, TreeMap.class));
        rootConfiguration.addObjectCreator(new NewInstanceObjectCreator());
    }

    /**
     * Takes a snapshot of the object graph.
     */
    public Snapshot createSnapshot(Object obj) {
        return createSnapshot(obj, null);
    }

    /**
     * Takes a snapshot of the object graph. Hints: ROOT_OBJECT_TYPE (a Type),
     * ROOT_COLLECTION_ENTRY_CLASS, ROOT_MAP_KEY_CLASS and ROOT_MAP_VALUE_CLASS (classes).
     */
    public Snapshot createSnapshot(Object obj, Map<String, Object> hints) {
        return new AnnotatedBeanSnapshotCreator().create(this, obj, hints);
    }

    public IDiffCreator makeDiffCreator() {
        return new DiffCreator(this);
    }

    public IDiffApplier makeDifApplier() {
        return new DiffApplier(this);
    }

    public Configuration getRootConfiguration() {
        return rootConfiguration;
    }

    public void addConfiguration(Configuration configuration) {
        configurations.put(configuration.getId(), configuration);
    }

    /**
     * Returns the configuration with the id, the root one for null, or null when none has it.
     */
    public Configuration findConfiguration(String id) {
        return id == null ? rootConfiguration : configurations.get(id);
    }

    /**
     * Returns the metadata of the class, made on first use with the metadata of its superclass
     * and interfaces as parents.
     */
    public synchronized MultiSourceBeanClassMetadata getBeanClassMetadata(Class beanClass) {
        MultiSourceBeanClassMetadata res = beanClassMetadata.get(beanClass.getName());
        if (res == null) {
            res = new MultiSourceBeanClassMetadata(this, beanClass);
            List<MultiSourceBeanClassMetadata> parents = new ArrayList<MultiSourceBeanClassMetadata>();
            if (beanClass.getSuperclass() != null) {
                parents.add(getBeanClassMetadata(beanClass.getSuperclass()));
            }
            for (Class i : beanClass.getInterfaces()) {
                parents.add(getBeanClassMetadata(i));
            }
            res.setParents(parents);
            beanClassMetadata.put(beanClass.getName(), res);
        }
        return res;
    }

    public BeanClassMetadata getAnnotationBeanClassMetadata(Class beanClass) {
        return getBeanClassMetadata(beanClass).getBeanClassMetadata(BeanClassMetadataSourceType.ANNOTATIONS, beanClass);
    }

    /**
     * Returns how the type is snapshotted: as a collection, a map, a plain value or a bean.
     */
    public DataNodeType getDataNodeType(Type type) {
        Class c = JomUtils.toClass(type);
        if (c.isArray() || Collection.class.isAssignableFrom(c)) {
            return DataNodeType.COLLECTION;
        }
        if (Map.class.isAssignableFrom(c)) {
            return DataNodeType.MAP;
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c) || CharSequence.class.isAssignableFrom(c)
                || Boolean.class.equals(c) || Character.class.equals(c) || Enum.class.isAssignableFrom(c)
                || Date.class.isAssignableFrom(c) || Calendar.class.isAssignableFrom(c) || Class.class.equals(c)) {
            return DataNodeType.VALUE;
        }
        return DataNodeType.BEAN;
    }
}
