/*
 * Builds a diff tree by walking the destination and source snapshots together from their roots.
 * compare is the hub: it picks compareBeans, compareCollections, compareMaps or compareValues by
 * node kind and converter, and those call compare again for each child, so the recursion follows
 * the snapshot structure. Each comparison sets a change type on its diff node, where null means
 * unchanged, and addChild attaches only changed children, marking as skipped those whose change is
 * listed in the skip settings. Two pieces of state last across the walk: the configuration given
 * to create, set on each node that is compared or deleted, and a stack of node pairs in progress
 * that stops the recursion on cyclic graphs. New objects are compared against an empty layout, so
 * their content comes out as additions.
 */
package net.sf.norlarex.jom.diff.creation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.configuration.bean.IContainerEntryChangeTypeAdviser;
import net.sf.norlarex.jom.converters.MarkersUser;
import net.sf.norlarex.jom.converters.TypeConverter;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.diff.CollectionEntryDiffNode;
import net.sf.norlarex.jom.diff.ConvertedObject;
import net.sf.norlarex.jom.diff.Diff;
import net.sf.norlarex.jom.diff.DiffNode;
import net.sf.norlarex.jom.diff.ManyToOneDiffNode;
import net.sf.norlarex.jom.diff.MapEntryDiffNode;
import net.sf.norlarex.jom.diff.OneToOneDiffNode;
import net.sf.norlarex.jom.diff.PropertyRef;
import net.sf.norlarex.jom.diff.RootDiffNode;
import net.sf.norlarex.jom.info.ObjectPlacementType;
import net.sf.norlarex.jom.info.OperationContextInfo;
import net.sf.norlarex.jom.snapshot.BeanDataNode;
import net.sf.norlarex.jom.snapshot.CollectionDataNode;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.MapDataNode;
import net.sf.norlarex.jom.snapshot.Property;
import net.sf.norlarex.jom.snapshot.Snapshot;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Diff creator that compares the destination snapshot with the source snapshot node by node.
 * A node gets a change type only when something changed, and only such nodes are kept.
 * Collections are compared without order: their entries are matched by identifier, by equal
 * values, or, for beans without identifier, with an unchanged destination entry.
 */
public class DiffCreator implements IDiffCreator {

    private final MergingContext context;

    /**
     * Pairs of destination and source nodes being compared, so that a cycle ends.
     */
    private final List<DataNode[]> comparedPairs = new ArrayList<DataNode[]>();

    /**
     * The configuration given to create, set on every node made, or null.
     */
    private Configuration configuration;

    public DiffCreator(MergingContext context) {
        this.context = context;
    }

    @Override
    public Diff create(Snapshot destSnapshot, Snapshot srcSnapshot) throws DiffCreationException {
        return create(destSnapshot, srcSnapshot, null);
    }

    @Override
    public Diff create(Snapshot destSnapshot, Snapshot srcSnapshot, Configuration configuration)
            throws DiffCreationException {
        RootDiffNode root = new RootDiffNode(destSnapshot.getRoot(), srcSnapshot.getRoot());
        // The configuration is kept in a field instead of being passed down, so every compare of
        // this call reads it; a later create call overwrites it.
        this.configuration = configuration;
        // The root has no referencing properties, so no converter and no adviser applies at the
        // top level.
        compare(root, destSnapshot.getRoot(), srcSnapshot.getRoot(), null, null, ObjectPlacementType.ROOT_OBJECT);
        return new Diff(context, root);
    }

    /**
     * Compares the destination node with the source node, adds the changed children to the diff
     * node and sets its change type, null when nothing changed.
     *
     * @param destProperty the destination property that references the node, or null
     * @param srcProperty the source property that references the node, or null
     */
    private ChangeType compare(DiffNode node, DataNode dest, DataNode src, Property destProperty,
            Property srcProperty, ObjectPlacementType placement) {
        node.setConfiguration(configuration);
        node.getConfiguration(context);
        for (DataNode[] pair : comparedPairs) {
            // Source nodes are matched by identity. Destination nodes are matched by identity too,
            // except placeholders of null objects, which match any placeholder of an equal object
            // type.
            if (pair[1] == src && (pair[0] == dest || (pair[0].isNullObject() && dest.isNullObject()
                    && pair[0].getObjectType().equals(dest.getObjectType())))) {
                // Met again while being compared: a cycle, counted as unchanged. A placeholder
                // is made anew on each access, so placeholders of one type count as one node.
                return null;
            }
        }
        // The pair stays on the stack only while this comparison runs. The same pair met elsewhere
        // in the tree, outside its own subtree, is compared normally.
        comparedPairs.add(new DataNode[] {dest, src});
        // A converter on the destination property wins over one on the source property. With any
        // converter, the nodes are compared as values even when they are beans, collections or
        // maps.
        ConverterMetadata converter = destProperty != null && destProperty.getConverter() != null
                ? destProperty.getConverter() : srcProperty != null ? srcProperty.getConverter() : null;
        ChangeType res;
        if (converter == null && dest instanceof BeanDataNode && src instanceof BeanDataNode) {
            res = compareBeans(node, (BeanDataNode) dest, (BeanDataNode) src);
        } else if (converter == null && dest instanceof CollectionDataNode && src instanceof CollectionDataNode) {
            res = compareCollections(node, (CollectionDataNode) dest, (CollectionDataNode) src, destProperty, srcProperty);
        } else if (converter == null && dest instanceof MapDataNode && src instanceof MapDataNode) {
            res = compareMaps(node, (MapDataNode) dest, (MapDataNode) src, destProperty, srcProperty);
        } else {
            // Also reached when the two sides are of different kinds, such as a bean against a
            // plain value; they are then compared by object.
            res = compareValues(node, dest, src, converter, placement);
        }
        comparedPairs.remove(comparedPairs.size() - 1);
        node.setChangeType(res);
        return res;
    }

    /**
     * Compares by objects, the source one converted for the destination.
     */
    private ChangeType compareValues(DiffNode node, DataNode dest, DataNode src, ConverterMetadata converter,
            ObjectPlacementType placement) {
        OperationContextInfo contextInfo = OperationContextInfo.createCompare(node.findDestPropertyDescriptor(),
                node.findSrcPropertiesDescriptors(), placement);
        // For a many-to-one node, the source is the node's unconverted source object, which is
        // cast to a List for convertFrom below.
        Object srcValue = node instanceof ManyToOneDiffNode ? node.getNotConvertedSrcObject() : src.getObject();
        Object converted;
        if (node instanceof ManyToOneDiffNode) {
            if (converter == null) {
                // Several source values cannot be compared with one destination value unless they
                // are combined, so a converter is required.
                throw new DiffCreationException(String.format("Property %s mapped from several properties needs a converter",
                        ((ManyToOneDiffNode) node).getDest().getPathFromParent()));
            }
            converted = converter.getConverter().convertFrom((List<Object>) srcValue, contextInfo);
        } else if (converter != null) {
            converted = converter.getConverter().convertTo(srcValue, contextInfo);
        } else {
            converted = convertType(node, srcValue, dest.getObjectClass(), contextInfo);
        }
        // A converter can return this marker to report equality itself; the node stays unchanged
        // and no converted object is stored.
        if (converted == MarkersUser.EQUAL_TO_DESTINATION_MARKER) {
            return null;
        }
        // The converted object is recorded whenever a converter ran, even if it returned the same
        // object, or when type conversion produced a new object. DiffApplier then sets that value
        // as a whole.
        if (converter != null || converted != srcValue) {
            node.setConvertedSrcObject(new ConvertedObject(converted));
        }
        Object destValue = dest.getObject();
        if (JomUtils.equals(destValue, converted)) {
            return null;
        }
        // For example, destination null and source "a" give ADD; destination "a" and source null
        // give DELETE; "a" to "b" gives MODIFY.
        return destValue == null ? ChangeType.ADD : converted == null ? ChangeType.DELETE : ChangeType.MODIFY;
    }

    /**
     * Converts a value with the configuration's type converter when its class is not assignable
     * to the destination class (primitives taken as their wrappers).
     */
    private Object convertType(DiffNode node, Object value, Class destClass, OperationContextInfo contextInfo) {
        // primitiveToWrapper maps int to Integer and leaves other classes as they are, so a boxed
        // source value passes the isInstance check for a primitive destination.
        Class to = ClassUtils.primitiveToWrapper(destClass);
        // A null destination class skips conversion. For example, an Integer 5 with destination
        // long gives to = Long; 5 is not a Long, so a converter from Integer to Long is looked up.
        if (value == null || to == null || to.isInstance(value)) {
            return value;
        }
        TypeConverter converter = node.getConfiguration(context).findTypeConverter(value.getClass(), to);
        if (converter == null) {
            // A missing converter fails the whole diff creation.
            throw new DiffCreationException(String.format("No type converter from %s to %s is found",
                    value.getClass().getName(), to.getName()));
        }
        return converter.convert(to, value, contextInfo);
    }

    private ChangeType compareBeans(DiffNode node, BeanDataNode dest, BeanDataNode src) {
        // Both null means unchanged. Only a null source means the destination bean is deleted, and
        // its properties are not compared.
        if (src.isNullObject()) {
            return dest.isNullObject() ? null : ChangeType.DELETE;
        }
        if (dest.isNullObject()) {
            // Against the null placeholder, each source property that differs yields a changed
            // child, so the new bean's content appears in the diff. The result is ADD whether or
            // not any child changed.
            compareProperties(node, dest, src);
            return ChangeType.ADD;
        }
        // Identifiers are compared only when both beans have one, with the source identifier
        // converted to the class of the destination identifier. Different identifiers mean a
        // different object, so the source is compared with an empty layout and the bean is
        // replaced instead of merged.
        if (dest.getIdentifier() != null && src.getIdentifier() != null && !dest.getIdentifier().equals(convertType(
                node, src.getIdentifier(), dest.getIdentifier().getClass(), OperationContextInfo.createCompareIdentifiers()))) {
            compareProperties(node, (BeanDataNode) emptyLayout(dest.getObjectType()), src);
            return ChangeType.REPLACE;
        }
        // Beans without identifiers, or with equal ones, are merged; the result is MODIFY when any
        // child that is not skipped changed.
        return compareProperties(node, dest, src) ? ChangeType.MODIFY : null;
    }

    /**
     * Compares each destination property with its source: the one its mapping names, else the
     * one of the same name. Returns true when a child that is not skipped changed.
     */
    private boolean compareProperties(DiffNode node, BeanDataNode dest, BeanDataNode src) {
        boolean changed = false;
        for (Property destProperty : dest.getContent()) {
            MappingMetadata mapping = destProperty.getMapping();
            DiffNode child;
            Property srcProperty = null;
            // A mapping with several paths makes a many-to-one node. srcProperty stays null for
            // it, so only the destination property's converter and skip settings apply.
            if (mapping != null && mapping.getPaths().size() > 1) {
                List<PropertyRef> srcRefs = new ArrayList<PropertyRef>();
                for (String path : mapping.getPaths()) {
                    srcRefs.add(propertyRef(src, path));
                }
                child = new ManyToOneDiffNode(node, new PropertyRef(destProperty), srcRefs);
            } else {
                // A single mapped path is resolved through propertyRef. Without a mapping, the
                // loop below picks the source property of the same name, the last one if several
                // share it.
                PropertyRef srcRef = mapping != null ? propertyRef(src, mapping.getPaths().get(0)) : null;
                for (Property p : src.getContent()) {
                    if (mapping == null && p.getName().equals(destProperty.getName())) {
                        srcRef = new PropertyRef(p);
                    }
                }
                if (srcRef == null) {
                    // A destination property with no source counterpart gets no node at all, so it
                    // is never changed.
                    continue;
                }
                srcProperty = srcRef.getProperty();
                child = new OneToOneDiffNode(node, new PropertyRef(destProperty), srcRef);
            }
            // The source side is taken from the child node built on the reference, so a mapped
            // nested path compares the property at its end.
            compare(child, destProperty.getReferencedNode(), child.getSrcDataNode(), destProperty, srcProperty,
                    ObjectPlacementType.PROPERTY);
            // Source skip settings come from the source property and destination skip settings
            // from the destination property; a change listed in either marks the child skipped.
            changed |= addChild(node, child, srcProperty != null ? srcProperty.getSkippedPropertyChanges() : null,
                    destProperty.getSkippedPropertyChangesOnDest());
        }
        return changed;
    }

    /**
     * Returns the reference to the source property found by the path, with the properties on
     * the way to it.
     */
    private PropertyRef propertyRef(BeanDataNode src, String path) {
        List<Property> propertyPath = new ArrayList<Property>();
        // For example, path "a.b.c" has dots at 1 and 3, so "a", "a.b" and then "a.b.c" are looked
        // up, each by its full prefix.
        for (int i = path.indexOf('.'); i >= 0; i = path.indexOf('.', i + 1)) {
            propertyPath.add(src.getSingleProperty(path.substring(0, i)));
        }
        propertyPath.add(src.getSingleProperty(path));
        return new PropertyRef(path, propertyPath);
    }

    /**
     * Adds a changed child to the node, marked skipped when its change is in a skip list.
     * Returns true when it is a change of the node.
     */
    private boolean addChild(DiffNode node, DiffNode child, List<ChangeType> skipped, List<ChangeType> skippedOnDest) {
        ChangeType changeType = child.getChangeType();
        if (changeType == null) {
            // Unchanged children are not attached.
            return false;
        }
        child.setSkip((skipped != null && skipped.contains(changeType))
                || (skippedOnDest != null && skippedOnDest.contains(changeType)));
        // A skipped child is still attached and visible in the diff, but it does not make the
        // parent changed, and DiffApplier passes over it.
        node.addChild(child);
        return !child.isSkip();
    }

    private ChangeType compareCollections(DiffNode node, CollectionDataNode dest, CollectionDataNode src,
            Property destProperty, Property srcProperty) {
        if (src.isNullObject()) {
            return dest.isNullObject() ? null : ChangeType.DELETE;
        }
        List<PreparedCollectionEntry> destEntries = new ArrayList<PreparedCollectionEntry>();
        if (!dest.isNullObject()) {
            for (DataNode destEntry : dest.getContent()) {
                // Destination entries are prepared once, and matched ones are removed from this
                // list, so each destination entry matches at most one source entry.
                destEntries.add(new PreparedCollectionEntry(identifier(destEntry), destEntry.getObject(), destEntry));
            }
        }
        IContainerEntryChangeTypeAdviser adviser = adviser(destProperty, srcProperty);
        OperationContextInfo contextInfo = OperationContextInfo.createCompare(node.findDestPropertyDescriptor(),
                node.findSrcPropertiesDescriptors(), ObjectPlacementType.COLLECTION_ENTRY);
        boolean changed = false;
        for (DataNode srcEntry : src.getContent()) {
            // Bean entries keep their unconverted objects and are matched by identifier or
            // structure. Other entries are converted to the destination entry class before
            // equality; with Long entries, for example, a source Integer goes through an
            // Integer-to-Long converter first.
            Object value = srcEntry instanceof BeanDataNode ? srcEntry.getObject()
                    : convertType(node, srcEntry.getObject(), dest.getCollectionEntryClass(), contextInfo);
            // The adviser receives the raw source entry, not the converted one.
            PreparedCollectionEntry prepared = new PreparedCollectionEntry(identifier(srcEntry), value,
                    value != srcEntry.getObject(), srcEntry,
                    adviser != null ? adviser.adviceChangeType(srcEntry.getObject()) : null);
            // An advised ADD skips matching, so the entry is added even when an equal destination
            // entry exists; that entry is then deleted below unless another source entry matches
            // it.
            PreparedCollectionEntry match = prepared.advisedChangeType == ChangeType.ADD ? null
                    : findMatch(node, destEntries, prepared);
            // Removing the match keeps duplicates apart. With source ["x", "x"] and destination
            // ["x"], the first source "x" matches and the second finds nothing left, so it becomes
            // ADD.
            destEntries.remove(match);
            CollectionEntryDiffNode entry = match == null
                    ? new CollectionEntryDiffNode(node, dest.getCollectionEntryClass(), srcEntry)
                    : new CollectionEntryDiffNode(node, match.node, srcEntry);
            // New entries are compared against the destination's child prototype.
            changed |= compareEntry(entry, match != null ? match.node : null, srcEntry, dest.getChildPrototype(),
                    prepared.advisedChangeType, destProperty, srcProperty, ObjectPlacementType.COLLECTION_ENTRY);
        }
        for (PreparedCollectionEntry destEntry : destEntries) {
            // Destination entries left unmatched have no source, so they are deleted through an
            // entry node with a null source.
            changed |= deleteEntry(new CollectionEntryDiffNode(node, destEntry.node, null), destProperty, srcProperty);
        }
        // A null destination collection gives ADD even when the source is empty.
        return dest.isNullObject() ? ChangeType.ADD : changed ? ChangeType.MODIFY : null;
    }

    private Object identifier(DataNode entry) {
        return entry instanceof BeanDataNode ? ((BeanDataNode) entry).getIdentifier() : null;
    }

    /**
     * Finds the destination entry of a source entry: a bean with identifier by identifier, a
     * bean without one as an unchanged destination entry, a value by equality.
     */
    private PreparedCollectionEntry findMatch(DiffNode node, List<PreparedCollectionEntry> destEntries,
            PreparedCollectionEntry srcEntry) {
        for (PreparedCollectionEntry destEntry : destEntries) {
            boolean matched;
            // If either side is not a bean, entries match by JomUtils.equals on their prepared
            // values.
            if (!(srcEntry.node instanceof BeanDataNode && destEntry.node instanceof BeanDataNode)) {
                matched = JomUtils.equals(destEntry.preparedValue, srcEntry.preparedValue);
            } else if (destEntry.key != null && srcEntry.key != null) {
                // Two beans that both have identifiers match only by identifier, converted to the
                // destination identifier's class, whatever their other properties.
                matched = destEntry.key.equals(convertType(node, srcEntry.key, destEntry.key.getClass(),
                        OperationContextInfo.createCompareIdentifiers()));
            } else {
                // Otherwise a full comparison on a node that is never attached to the tree
                // decides, and the beans match only when nothing changed. This recursion shares
                // the stack of compared pairs.
                matched = compare(new CollectionEntryDiffNode(node, destEntry.node, srcEntry.node), destEntry.node,
                        srcEntry.node, null, null, ObjectPlacementType.COLLECTION_ENTRY) == null;
            }
            if (matched) {
                // The first match in destination order wins.
                return destEntry;
            }
        }
        return null;
    }

    /**
     * Compares a source entry with its destination entry, or with the layout of a new entry when
     * it has none, as the adviser tells, and adds the entry node when it changed. An entry without
     * destination entry is added even when its value is null; an entry whose value turns null is
     * modified, not deleted.
     */
    private boolean compareEntry(DiffNode entry, DataNode destEntry, DataNode srcEntry, DataNode newEntryLayout,
            ChangeType advisedChangeType, Property destProperty, Property srcProperty, ObjectPlacementType placement) {
        // Without a destination entry there is nothing to delete, replace or modify, so only ADD
        // or no advice is accepted.
        if (destEntry == null && advisedChangeType != null && advisedChangeType != ChangeType.ADD) {
            throw new ContainerEntryAdviceException(String.format(
                    "Change %s is advised for entry %s, which has no destination entry", advisedChangeType, srcEntry.getObject()));
        }
        if (destEntry == null) {
            compare(entry, newEntryLayout, srcEntry, null, null, placement);
            // The change type is forced to ADD even when compare found no change, for example for
            // a null source value against a null layout.
            entry.setChangeType(ChangeType.ADD);
        } else if (advisedChangeType == ChangeType.DELETE) {
            return deleteEntry(entry, destProperty, srcProperty);
        } else if (advisedChangeType == ChangeType.REPLACE) {
            // REPLACE compares against an empty layout of the destination entry's type, so the
            // whole source content shows as new.
            compare(entry, emptyLayout(destEntry.getObjectType()), srcEntry, null, null, placement);
            entry.setChangeType(ChangeType.REPLACE);
        } else if (compare(entry, destEntry, srcEntry, null, null, placement) == ChangeType.DELETE) {
            // An entry whose value turns null would otherwise be a DELETE, which removes it from
            // the container; as MODIFY it stays, holding null.
            entry.setChangeType(ChangeType.MODIFY);
        }
        // An entry left without a change type is not attached.
        return addEntry(entry, destProperty, srcProperty);
    }

    private boolean deleteEntry(DiffNode entry, Property destProperty, Property srcProperty) {
        // Deleted entries bypass compare, so their configuration is set here.
        entry.setConfiguration(configuration);
        entry.setChangeType(ChangeType.DELETE);
        return addEntry(entry, destProperty, srcProperty);
    }

    private boolean addEntry(DiffNode entry, Property destProperty, Property srcProperty) {
        // Container entries use the entry skip settings of the container properties, not their
        // property change settings.
        return addChild(entry.getParent(), entry,
                srcProperty != null ? srcProperty.getSkippedContainerEntryChanges() : null,
                destProperty != null ? destProperty.getSkippedContainerEntryChangesOnDest() : null);
    }

    /**
     * Returns the adviser of the source container property, else the destination one's.
     */
    private IContainerEntryChangeTypeAdviser adviser(Property destProperty, Property srcProperty) {
        // The source property's adviser takes precedence, and the destination's is used only when
        // the source has none.
        IContainerEntryChangeTypeAdviser res = srcProperty != null ? srcProperty.getContainerEntryChangeTypeAdviser() : null;
        return res == null && destProperty != null ? destProperty.getContainerEntryChangeTypeAdviser() : res;
    }

    private ChangeType compareMaps(DiffNode node, MapDataNode dest, MapDataNode src, Property destProperty,
            Property srcProperty) {
        if (src.isNullObject()) {
            return dest.isNullObject() ? null : ChangeType.DELETE;
        }
        List<PreparedMapEntry> destEntries = new ArrayList<PreparedMapEntry>();
        if (!dest.isNullObject()) {
            for (Pair<DataNode, DataNode> destEntry : dest.getContent()) {
                // Destination keys are used as they are; only source keys are converted.
                destEntries.add(new PreparedMapEntry(destEntry.getKey().getObject(), destEntry.getValue().getObject(),
                        destEntry, null));
            }
        }
        IContainerEntryChangeTypeAdviser adviser = adviser(destProperty, srcProperty);
        // The context info carries MAP_KEY because it serves key conversion.
        OperationContextInfo contextInfo = OperationContextInfo.createCompare(node.findDestPropertyDescriptor(),
                node.findSrcPropertiesDescriptors(), ObjectPlacementType.MAP_KEY);
        // One layout for new values serves every entry of this map.
        DataNode newValueLayout = emptyLayout(dest.getValueClass());
        boolean changed = false;
        for (Pair<DataNode, DataNode> srcEntry : src.getContent()) {
            Object key = srcEntry.getKey().getObject();
            // For example, a String key "1" for a map with Integer keys needs a String-to-Integer
            // converter before matching.
            Object convertedKey = convertType(node, key, dest.getKeyClass(), contextInfo);
            PreparedMapEntry prepared = new PreparedMapEntry(convertedKey, convertedKey != key, key,
                    srcEntry.getValue().getObject(), false, srcEntry,
                    adviser != null ? adviser.adviceChangeType(srcEntry.getValue().getObject()) : null);
            PreparedMapEntry match = null;
            for (PreparedMapEntry destEntry : destEntries) {
                // An advised ADD never matches. Otherwise keys match by JomUtils.equals, and
                // because the loop does not stop, the last equal destination key wins.
                if (prepared.advisedChangeType != ChangeType.ADD && JomUtils.equals(destEntry.comparedKey, prepared.comparedKey)) {
                    match = destEntry;
                }
            }
            destEntries.remove(match);
            MapEntryDiffNode entry = match == null ? new MapEntryDiffNode(node, dest.getValueClass(), srcEntry)
                    : new MapEntryDiffNode(node, match.entry, srcEntry);
            if (prepared.keyConverted) {
                // The converted key is stored only when conversion changed the object; DiffApplier
                // uses it as the key of a new entry.
                entry.setConvertedSrcKey(new ConvertedObject(convertedKey));
            }
            changed |= compareEntry(entry, match != null ? match.entry.getValue() : null, srcEntry.getValue(),
                    newValueLayout, prepared.advisedChangeType,
                    destProperty, srcProperty, ObjectPlacementType.MAP_VALUE);
        }
        for (PreparedMapEntry destEntry : destEntries) {
            // Destination entries with no matching source key are deleted.
            changed |= deleteEntry(new MapEntryDiffNode(node, destEntry.entry, null), destProperty, srcProperty);
        }
        return dest.isNullObject() ? ChangeType.ADD : changed ? ChangeType.MODIFY : null;
    }

    /**
     * Returns the node of a null object of the type: the layout that a new object is compared
     * against.
     */
    private DataNode emptyLayout(Type type) {
        Map<String, Object> hints = new HashMap<String, Object>();
        // The hint makes the snapshot's root a null object of the given type.
        hints.put("ROOT_OBJECT_TYPE", type);
        // A new snapshot is created on each call, so each layout is a distinct placeholder, which
        // is why compare matches placeholders by type.
        return context.createSnapshot(null, hints).getRoot();
    }
}
