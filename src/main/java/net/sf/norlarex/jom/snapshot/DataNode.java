package net.sf.norlarex.jom.snapshot;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.diff.creation.NullObject;

/**
 * Node of a snapshot: an object with its type. A node of a null object holds a NullObject
 * placeholder, so that it still knows its type and, for a bean, its property layout.
 */
public class DataNode {

    /**
     * The object, or a NullObject placeholder for null.
     */
    protected Object object;

    private final Object value;

    protected Type objectType;

    public DataNode(Object object, Object value, Type objectType) {
        this.object = object;
        this.value = value;
        this.objectType = objectType;
    }

    /**
     * Returns the object, null for a placeholder.
     */
    public Object getObject() {
        return isNullObject() ? null : object;
    }

    public Object getValue() {
        return value;
    }

    public Type getObjectType() {
        return objectType;
    }

    public Class getObjectClass() {
        return JomUtils.toClass(objectType);
    }

    public boolean isNullObject() {
        return object instanceof NullObject;
    }

    /**
     * Returns the child node for an index or key, or null when the node has no such child.
     */
    public ChildNodeInfo getChildNode(Object key) {
        return null;
    }

    /**
     * Returns the properties selected by a path such as "address.city", "items[0].name",
     * "tags['a','b']" or "items.name".
     *
     * @throws PropertyNotFoundException when a part of the path selects nothing
     */
    public List<Property> getProperties(String path) throws PropertyNotFoundException {
        return findProperties(null, splitOutside(path, '.'), 0);
    }

    /**
     * Returns the one property selected by the path.
     *
     * @throws PropertyNotFoundException when a part of the path selects nothing
     * @throws MoreThenOnePropertyFoundException when the path selects several properties
     */
    public Property getSingleProperty(String path) throws PropertyNotFoundException,
            MoreThenOnePropertyFoundException {
        List<Property> res = getProperties(path);
        if (res.size() > 1) {
            throw new MoreThenOnePropertyFoundException(String.format("%d properties found by path %s", res.size(), path));
        }
        return res.get(0);
    }

    /**
     * Finds the properties selected by the parts of a path from the index on. The referencing
     * property is the one whose node this is, null where the path starts.
     */
    List<Property> findProperties(Property referencingProperty, List<String> parts, int index) {
        throw new PropertyNotFoundException(String.format("Property %s not found: node of class %s has no properties",
                parts.get(index), getObjectClass().getName()));
    }

    /**
     * Parses one part of a path: a name, then arguments in brackets, each a whole number, a
     * quoted string or a bare word.
     */
    static PropertySelectorPart parsePart(String part) {
        PropertySelectorPart res = new PropertySelectorPart();
        int open = part.indexOf('[');
        res.setPropertyName((open < 0 ? part : part.substring(0, open)).trim());
        if (open >= 0) {
            for (String arg : splitOutside(part.substring(open + 1, part.lastIndexOf(']')), ',')) {
                arg = arg.trim();
                if (arg.startsWith("'") || arg.startsWith("\"")) {
                    res.getArguments().add(arg.substring(1, arg.length() - 1));
                } else if (arg.matches("-?\\d+")) {
                    res.getArguments().add(Integer.valueOf(arg));
                } else {
                    res.getArguments().add(arg);
                }
            }
        }
        return res;
    }

    /**
     * Splits the text at each separator that stands outside quotes and brackets.
     */
    static List<String> splitOutside(String text, char separator) {
        List<String> res = new ArrayList<String>();
        int start = 0;
        char quote = 0;
        boolean inBrackets = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '[' || c == ']') {
                inBrackets = c == '[';
            } else if (c == separator && !inBrackets) {
                res.add(text.substring(start, i));
                start = i + 1;
            }
        }
        res.add(text.substring(start));
        return res;
    }

    /**
     * Loads every lazy property node below this one.
     */
    public void loadLazyProperties() {
        Set<DataNode> loaded = Collections.newSetFromMap(new IdentityHashMap<DataNode, Boolean>());
        loaded.add(this);
        loadLazyProperties(loaded);
    }

    /**
     * Loads the lazy property nodes below this node; the set holds the nodes already loaded.
     */
    void loadLazyProperties(Set<DataNode> loaded) {
    }

    /**
     * Loads the lazy property nodes below a child node, once, and not below a placeholder,
     * which would not end for a recursive class.
     */
    static void loadLazyPropertiesOfChild(DataNode child, Set<DataNode> loaded) {
        if (!child.isNullObject() && loaded.add(child)) {
            child.loadLazyProperties(loaded);
        }
    }

    @Override
    public String toString() {
        return new SnapshotFineStringPresenter().toString(this);
    }
}
