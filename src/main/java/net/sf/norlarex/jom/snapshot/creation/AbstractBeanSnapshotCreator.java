package net.sf.norlarex.jom.snapshot.creation;

import java.lang.reflect.Type;
import java.util.IdentityHashMap;
import java.util.Map;

import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.diff.creation.NullObject;
import net.sf.norlarex.jom.snapshot.BeanDataNode;
import net.sf.norlarex.jom.snapshot.CollectionDataNode;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.InternalSnapshotBeanUtils;
import net.sf.norlarex.jom.snapshot.MapDataNode;
import net.sf.norlarex.jom.snapshot.Snapshot;

/**
 * Base of snapshot creators: builds the node of each object by its kind, and gives an object met
 * again the node made for it before, so that shared and cyclic references become one node.
 */
public abstract class AbstractBeanSnapshotCreator {

    protected MergingContext context;

    protected Map<String, Object> hints;

    /**
     * Nodes made so far, by object identity.
     */
    private final Map<Object, DataNode> nodesCache = new IdentityHashMap<Object, DataNode>();

    /**
     * Takes a snapshot of the object graph.
     */
    public Snapshot create(MergingContext context, Object obj, Map<String, Object> hints) {
        this.context = context;
        this.hints = hints;
        return createInternal(obj);
    }

    protected abstract Snapshot createInternal(Object obj);

    /**
     * Creates the node of an object; a null or Object type becomes the object's runtime class.
     */
    protected DataNode createNode(PropertyInfoResolver pir, Object obj) {
        Type type = pir.getPropertyType();
        // A declared Object type says nothing (an entry of a List<Object>, say), so the runtime
        // class is used, as for a property declared Object.
        if (type == null || (Object.class.equals(type) && obj != null)) {
            type = InternalSnapshotBeanUtils.getObjectClass(obj);
            pir = new PropertyInfoResolver(pir.getOwnerObjectType(), pir.getPropertyDescriptor(), type);
        }
        if (obj != null && nodesCache.containsKey(obj)) {
            return nodesCache.get(obj);
        }
        switch (context.getDataNodeType(type)) {
            case VALUE:
                return createValueNode(new PropertyClassInfo(type), obj);
            case BEAN:
                return createBeanNode(new PropertyClassInfo(type), obj);
            case COLLECTION:
                return createCollectionNode(createCollectionPropertyClassInfo(pir), obj);
            default:
                return createMapNode(createMapPropertyClassInfo(pir), obj);
        }
    }

    protected void putInNodesCache(Object obj, DataNode node) {
        nodesCache.put(obj, node);
    }

    /**
     * Returns a placeholder for a null object of the type (Object for null).
     */
    protected NullObject getNullObject(Type type) {
        return new NullObject(type != null ? type : Object.class);
    }

    protected abstract DataNode createValueNode(PropertyClassInfo propertyClassInfo, Object obj);

    protected abstract BeanDataNode createBeanNode(PropertyClassInfo propertyClassInfo, Object obj);

    protected abstract CollectionDataNode createCollectionNode(CollectionPropertyClassInfo propertyClassInfo, Object obj);

    protected abstract MapDataNode createMapNode(MapPropertyClassInfo propertyClassInfo, Object obj);

    protected abstract CollectionPropertyClassInfo createCollectionPropertyClassInfo(PropertyInfoResolver pir);

    protected abstract MapPropertyClassInfo createMapPropertyClassInfo(PropertyInfoResolver pir);
}
