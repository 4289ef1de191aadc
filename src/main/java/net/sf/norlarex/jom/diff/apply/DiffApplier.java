/*
 * Changes destination objects so that they take the source's state, following a diff tree that is
 * already built. apply starts at the root, and applyNode decides for each node whether to clear
 * the place, set a value, or reuse or create an object. It then recurses through applyBean,
 * applyCollection and applyMap, which call applyNode again for each child that is not skipped.
 * Each property write sits between before and after events for property listeners and configured
 * mapping listeners, and each bean's properties sit between its mapping-started and
 * mapping-finished callbacks. The beans list is a stack of beans whose properties are in progress;
 * it is used to bind listeners that have no target yet.
 */
package net.sf.norlarex.jom.diff.apply;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.Diff;
import net.sf.norlarex.jom.diff.DiffNode;
import net.sf.norlarex.jom.diff.ManyToOneDiffNode;
import net.sf.norlarex.jom.diff.MapEntryDiffNode;
import net.sf.norlarex.jom.diff.PropertyRef;
import net.sf.norlarex.jom.info.ObjectPlacementType;
import net.sf.norlarex.jom.info.OperationContextInfo;
import net.sf.norlarex.jom.snapshot.BeanDataNode;
import net.sf.norlarex.jom.snapshot.CollectionDataNode;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.MapDataNode;
import net.sf.norlarex.jom.snapshot.Property;
import net.sf.norlarex.jom.snapshot.meta.ExternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.InternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.ListenerMetadata;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Diff applier that walks the diff tree from the root and changes the destination objects so
 * that they match the source. Nodes without change and skipped nodes are left alone.
 */
public class DiffApplier implements IDiffApplier {

    private final MergingContext context;

    /**
     * Beans whose property nodes are being applied, the innermost last.
     */
    private final List<Object> beans = new ArrayList<Object>();

    public DiffApplier(MergingContext context) {
        this.context = context;
    }

    @Override
    public void apply(Diff diff) throws DiffApplyException {
        DiffNode root = diff.getRoot();
        Object dest = root.getNotConvertedDestObject();
        // A root with no change type, or one marked skipped, keeps its destination object as its
        // result and is not walked.
        root.setResultDestObject(root.getChangeType() == null || root.isSkip() ? dest
                : applyNode(root, dest, ObjectPlacementType.ROOT_OBJECT));
    }

    /**
     * Applies the node to the destination object at its place and returns the object that the
     * place holds afterwards: the same object changed in place, a new object, the source value,
     * or null.
     */
    private Object applyNode(DiffNode node, Object destObject, ObjectPlacementType placement) {
        Object res;
        DataNode src = node.getSrcDataNode();
        // The order of the checks matters. DELETE comes first, so a deleted bean is never walked.
        // A converted source makes isValue true even for a bean, so it is taken whole instead of
        // merged. A null source placeholder clears the place.
        if (node.getChangeType() == ChangeType.DELETE) {
            res = null;
        } else if (isValue(node)) {
            // A ConvertedObject that holds null is still non-null, so a conversion to null is
            // honoured; the raw source object is used only when there was no conversion.
            res = node.getConvertedSrcObject() != null ? node.getConvertedSrcObject().getObject() : node.getNotConvertedSrcObject();
        } else if (src.isNullObject()) {
            res = null;
        } else {
            // MODIFY merges into the existing destination object. ADD, REPLACE and any other
            // change type get a fresh object from createObject, so for REPLACE the old object is
            // not changed here.
            res = node.getChangeType() == ChangeType.MODIFY ? destObject : createObject(node, placement);
            if (src instanceof BeanDataNode) {
                applyBean(node, res);
            } else if (src instanceof CollectionDataNode) {
                // Only the collection branch reassigns res, because an array cannot grow in place
                // and applyCollection returns a new one.
                res = applyCollection(node, res);
            } else {
                // Since isValue returned false and the source is neither a bean nor a collection,
                // it is a MapDataNode here.
                applyMap(node, (Map<Object, Object>) res);
            }
        }
        // The result is stored on every applied node, including deleted and value nodes, where it
        // is null or the value.
        node.setApplied(true);
        node.setResultDestObject(res);
        return res;
    }

    /**
     * Returns true for a node whose source is set as it is: a converted or a plain value.
     */
    private boolean isValue(DiffNode node) {
        DataNode src = node.getSrcDataNode();
        // Any converter result makes the node a value node, so a bean or collection produced by a
        // converter is set as a whole and its children are not applied.
        return node.getConvertedSrcObject() != null
                || !(src instanceof BeanDataNode || src instanceof CollectionDataNode || src instanceof MapDataNode);
    }

    private Object createObject(DiffNode node, ObjectPlacementType placement) {
        Class objectClass = node.getDestObjectClass();
        // The creator is looked up by destination class in the node's configuration and is told
        // where the object goes, for example PROPERTY together with the destination and source
        // property descriptors.
        return node.getConfiguration(context).findObjectCreator(objectClass).create(objectClass,
                OperationContextInfo.create(node.findDestPropertyDescriptor(), node.findSrcPropertiesDescriptors(), placement));
    }

    /**
     * Applies the property nodes to the bean, between the calls of its mapping listeners.
     */
    private void applyBean(DiffNode node, Object bean) {
        // When the destination node is not a BeanDataNode, the mapping listeners come from the
        // context's class metadata for the destination class.
        BeanDataNode destNode = node.getDestDataNode() instanceof BeanDataNode ? (BeanDataNode) node.getDestDataNode() : null;
        Method beforeMapListener = destNode != null ? destNode.getBeforeMapListener()
                : context.getBeanClassMetadata(node.getDestObjectClass()).getBeforeMapListener();
        Method afterMapListener = destNode != null ? destNode.getAfterMapListener()
                : context.getBeanClassMetadata(node.getDestObjectClass()).getAfterMapListener();
        onBeanMapping(node, bean, beforeMapListener, BeanEventType.MAPPING_STARTED);
        // The bean is on the stack only while its property nodes run, so listeners bound by
        // listenerBean during those nodes can resolve to it.
        beans.add(bean);
        for (DiffNode child : (List<DiffNode>) node.getChildren()) {
            // Skipped children are left out entirely, so no property events are sent for them.
            if (!child.isSkip()) {
                applyProperty(child, bean);
            }
        }
        beans.remove(beans.size() - 1);
        onBeanMapping(node, bean, afterMapListener, BeanEventType.MAPPING_FINISHED);
    }

    private void onBeanMapping(DiffNode node, Object bean, Method listener, BeanEventType eventType) {
        if (listener != null) {
            // The bean's own listener method is called with no arguments before the configured
            // bean mapping listeners receive the event.
            invoke(listener, bean, "Bean mapping listener " + listener.getName() + " failed");
        }
        for (IBeanMappingListener beanMappingListener : node.getConfiguration(context).getBeanMappingListeners()) {
            beanMappingListener.onEvent(new BeanMappingEvent(bean, eventType));
        }
    }

    /**
     * Applies a property node to the owner bean and sets the property where its object changed,
     * between the property events.
     */
    private void applyProperty(DiffNode node, Object owner) {
        Property destProperty = ((PropertyRef) node.getDest()).getProperty();
        List<Property> srcProperties = new ArrayList<Property>();
        if (node instanceof ManyToOneDiffNode) {
            // For a many-to-one node, every source property is gathered in the order of its
            // references, so the events report each of them.
            for (PropertyRef ref : ((ManyToOneDiffNode) node).getSrc()) {
                srcProperties.add(ref.getProperty());
            }
        } else {
            srcProperties.add(((PropertyRef) node.getSrc()).getProperty());
        }
        String name = destProperty.getName();
        // The descriptor is looked up on the owner's runtime class and may be null; that fails
        // only below, when a write is needed.
        PropertyDescriptor pd = JomUtils.getPropertyDescriptor(owner.getClass(), name);
        // BEFORE_CHANGE fires before the current value is read, so listeners see the old state.
        onPropertyChange(node, owner, pd, destProperty, srcProperties, PropertyEventType.BEFORE_CHANGE);
        Object current;
        try {
            // getSimpleProperty reads through the getter without following nested paths, so name
            // must be a plain property name.
            current = PropertyUtils.getSimpleProperty(owner, name);
        } catch (Exception e) {
            throw new DiffApplyException(String.format("Unable to read property %s of class %s", name, owner.getClass().getName()), e);
        }
        // The current value is the object that a MODIFY merges into.
        Object value = applyNode(node, current, ObjectPlacementType.PROPERTY);
        // The setter is skipped only when applying kept the same object, such as a bean modified
        // in place. A new object, a new array, null, or any value node is written, even when the
        // value equals the current one.
        if (value != current || isValue(node)) {
            if (pd == null || pd.getWriteMethod() == null) {
                // A missing setter matters only when a write is needed, so in-place changes work
                // on read-only properties.
                throw new DiffApplyException(String.format("Property %s of class %s has no setter", name, owner.getClass().getName()));
            }
            invoke(pd.getWriteMethod(), owner, "Unable to set property " + name, value);
        }
        onPropertyChange(node, owner, pd, destProperty, srcProperties, PropertyEventType.AFTER_CHANGE);
    }

    /**
     * Sends the property change event to the listeners of the destination property that asked
     * for its event and change types, and the property mapping event to the configuration's
     * listeners.
     */
    private void onPropertyChange(DiffNode node, Object owner, PropertyDescriptor pd, Property destProperty,
            List<Property> srcProperties, PropertyEventType eventType) {
        // One event object is shared by all property listeners of this call.
        PropertyChangeEvent event = new PropertyChangeEvent();
        event.setType(node.getChangeType());
        event.setPropertyEventType(eventType);
        event.setDestProperty(destProperty);
        event.setSrcProperties(srcProperties);
        List<ListenerMetadata> listeners = new ArrayList<ListenerMetadata>();
        // Internal listeners that already have a target are used as they are.
        if (destProperty.getInternalListeners() != null) {
            for (InternalListenerMetadata listener : destProperty.getInternalListeners()) {
                // A listener made for a null bean is bound to the bean created since: the innermost
                // bean being applied of the listener's class, which for a nested path is an
                // ancestor of the owner.
                listeners.add(listener.getListener() != null ? listener
                        : new InternalListenerMetadata(listenerBean(listener, owner), listener));
            }
        }
        if (destProperty.getExternalListeners() != null) {
            listeners.addAll(destProperty.getExternalListeners());
        }
        // A listener runs only when both its property event types and its change types include
        // this event. For example, a listener for AFTER_CHANGE and ADD is not called for a MODIFY.
        // The event is passed as its only argument.
        for (ListenerMetadata listener : listeners) {
            if (listener.getPropertyEventTypes().contains(eventType) && listener.getChangeTypes().contains(node.getChangeType())) {
                invoke(listener.getMethod(), listener.getListener(), "Listener of property " + destProperty.getName() + " failed", event);
            }
        }
        for (IPropertyMappingListener listener : node.getConfiguration(context).getPropertyMappingListeners()) {
            // pd may be null here when the owner class has no descriptor for the name.
            listener.onEvent(new PropertyMappingEvent(owner, pd, node.getChangeType(), eventType));
        }
    }

    /**
     * Returns the innermost bean being applied that declares the listener method, else the owner.
     */
    private Object listenerBean(ListenerMetadata listener, Object owner) {
        // Searches from the innermost bean outward and returns the first instance of the declaring
        // class. The owner is on top of the stack while its properties are applied, so it is found
        // first when it matches.
        for (int i = beans.size() - 1; i >= 0; i--) {
            if (listener.getMethod().getDeclaringClass().isInstance(beans.get(i))) {
                return beans.get(i);
            }
        }
        return owner;
    }

    /**
     * Applies the entry nodes to a collection in place, or to a new array, which is returned.
     */
    private Object applyCollection(DiffNode node, Object collection) {
        // For an array, entries are edited in a list copy and a new array is built at the end; any
        // other collection is changed in place.
        boolean array = collection.getClass().isArray();
        List<Object> arrayEntries = new ArrayList<Object>();
        Collection<Object> entries = array ? arrayEntries : (Collection<Object>) collection;
        if (array) {
            JomUtils.addArrayToList(arrayEntries, collection);
        }
        for (DiffNode entry : (List<DiffNode>) node.getChildren()) {
            if (entry.isSkip()) {
                continue;
            }
            ChangeType changeType = entry.getChangeType();
            // An ADD has no destination entry, so applyNode builds the new entry starting from
            // null.
            Object old = changeType == ChangeType.ADD ? null : entry.getNotConvertedDestObject();
            Object value = applyNode(entry, old, ObjectPlacementType.COLLECTION_ENTRY);
            // An entry counts as replaced unless a MODIFY kept the same object. A bean modified in
            // place stays where it is. A value entry whose value turned null arrives as MODIFY
            // with value null, so the old value is removed and null is added.
            boolean replaced = changeType != ChangeType.MODIFY || value != old;
            if (replaced && changeType != ChangeType.ADD) {
                // Collection.remove drops the first element equal to old, not necessarily the same
                // instance. For a list or an array, the new value is appended at the end.
                entries.remove(old);
            }
            if (replaced && changeType != ChangeType.DELETE) {
                entries.add(value);
            }
        }
        if (!array) {
            return collection;
        }
        // The new array has the old component type and the final entry count; Array.set unboxes
        // values for primitive component types.
        Object res = Array.newInstance(collection.getClass().getComponentType(), arrayEntries.size());
        for (int i = 0; i < arrayEntries.size(); i++) {
            Array.set(res, i, arrayEntries.get(i));
        }
        return res;
    }

    private void applyMap(DiffNode node, Map<Object, Object> map) {
        for (DiffNode child : (List<DiffNode>) node.getChildren()) {
            MapEntryDiffNode entry = (MapEntryDiffNode) child;
            if (entry.isSkip()) {
                continue;
            }
            ChangeType changeType = entry.getChangeType();
            // An existing entry keeps its destination key object. A new entry uses the source key
            // converted to the destination key class when conversion changed it, and otherwise the
            // raw source key.
            Object key = entry.getDest() != null ? entry.getDest().getKey().getObject()
                    : entry.getConvertedSrcKey() != null ? entry.getConvertedSrcKey().getObject() : entry.getSrc().getKey().getObject();
            Object value = applyNode(entry, changeType == ChangeType.ADD ? null : entry.getNotConvertedDestObject(),
                    ObjectPlacementType.MAP_VALUE);
            if (changeType == ChangeType.DELETE) {
                map.remove(key);
            } else {
                // put runs for ADD, MODIFY and REPLACE alike, so a value merged in place is put
                // back under the same key.
                map.put(key, value);
            }
        }
    }

    private void invoke(Method method, Object target, String failure, Object... args) {
        try {
            // setAccessible lets non-public listener methods and setters be called.
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // An exception thrown by the called method is unwrapped, so it becomes the cause of
            // the DiffApplyException; access and argument errors are wrapped as they are.
            throw new DiffApplyException(failure, e.getCause());
        } catch (Exception e) {
            throw new DiffApplyException(failure, e);
        }
    }
}
