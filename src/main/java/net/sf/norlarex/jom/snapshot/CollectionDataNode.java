package net.sf.norlarex.jom.snapshot;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Node of a collection or an array: its entries, their class, and a prototype node of an entry
 * that shows the layout of an entry even when there is none.
 */
public class CollectionDataNode extends DataNode {

    private final DataNode childPrototype;

    private List<DataNode> content;

    private Class collectionEntryClass;

    public CollectionDataNode(Object object, Type objectType, DataNode childPrototype) {
        super(object, null, objectType);
        this.childPrototype = childPrototype;
    }

    /**
     * Returns the entry at an Integer index, or null.
     */
    @Override
    public ChildNodeInfo getChildNode(Object index) {
        if (content == null || !(index instanceof Integer) || (Integer) index < 0 || (Integer) index >= content.size()) {
            return null;
        }
        return new ChildNodeInfo(content.get((Integer) index), getCollectionEntryClass());
    }

    /**
     * A part of a path naming a property of the entries selects, from there on, one virtual
     * property whose node holds the nodes the rest of the path reaches from each entry.
     */
    @Override
    List<Property> findProperties(Property referencingProperty, List<String> parts, int index) {
        if (referencingProperty == null) {
            return super.findProperties(referencingProperty, parts, index);
        }
        StringBuilder rest = new StringBuilder(parts.get(index));
        for (int i = index + 1; i < parts.size(); i++) {
            rest.append('.').append(parts.get(i));
        }
        List<Property> res = new ArrayList<Property>();
        res.add(new Property(referencingProperty, new ProxyCollectionDataNode(this, rest.toString())));
        return res;
    }

    @Override
    void loadLazyProperties(Set<DataNode> loaded) {
        if (content != null) {
            for (DataNode child : content) {
                loadLazyPropertiesOfChild(child, loaded);
            }
        }
    }

    public DataNode getChildPrototype() {
        return childPrototype;
    }

    public List<DataNode> getContent() {
        return content;
    }

    public void setContent(List<DataNode> content) {
        this.content = content;
    }

    public Class getCollectionEntryClass() {
        return collectionEntryClass;
    }

    public void setCollectionEntryClass(Class collectionEntryClass) {
        this.collectionEntryClass = collectionEntryClass;
    }
}
