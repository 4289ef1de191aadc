/*
 * Holds a map's snapshot as an ordered list of key and value node pairs, with the key and value
 * classes, all set after construction. Child lookup matches keys by equality or by string form,
 * and lazy loading descends into both the key and the value nodes.
 */
package net.sf.norlarex.jom.snapshot;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Node of a map: pairs of key and value nodes, with the classes of the keys and values.
 */
public class MapDataNode extends DataNode {

    private List<Pair<DataNode, DataNode>> content;

    private Class keyClass;

    private Class valueClass;

    public MapDataNode(Object object, Type objectType) {
        super(object, null, objectType);
    }

    /**
     * Returns the value node whose key equals the given key or has its string form, or null.
     */
    @Override
    public ChildNodeInfo getChildNode(Object key) {
        if (content != null) {
            for (Pair<DataNode, DataNode> entry : content) {
                Object entryKey = entry.getKey().getObject();
                // A key matches by equals or by string form, so a path argument "5" finds an
                // Integer key 5; a key whose node is a placeholder gives null and is skipped, and
                // the first match wins.
                if (entryKey != null && (entryKey.equals(key) || entryKey.toString().equals(String.valueOf(key)))) {
                    return new ChildNodeInfo(entry.getValue(), valueClass);
                }
            }
        }
        return null;
    }

    @Override
    void loadLazyProperties(Set<DataNode> loaded) {
        if (content != null) {
            for (Pair<DataNode, DataNode> entry : content) {
                // Key nodes are descended into as well as value nodes, each through the helper
                // that skips placeholders and repeats.
                loadLazyPropertiesOfChild(entry.getKey(), loaded);
                loadLazyPropertiesOfChild(entry.getValue(), loaded);
            }
        }
    }

    public List<Pair<DataNode, DataNode>> getContent() {
        return content;
    }

    public void setContent(List<Pair<DataNode, DataNode>> content) {
        this.content = content;
    }

    public Class getKeyClass() {
        return keyClass;
    }

    public void setKeyClass(Class keyClass) {
        this.keyClass = keyClass;
    }

    public Class getValueClass() {
        return valueClass;
    }

    public void setValueClass(Class valueClass) {
        this.valueClass = valueClass;
    }
}
