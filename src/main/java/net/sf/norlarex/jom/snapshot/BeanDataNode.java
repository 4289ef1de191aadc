/*
 * Holds a bean's snapshot as a list of properties plus an identifier, a configuration and two
 * listener methods, all set through setters after construction. Path lookup resolves one path part
 * here and hands the rest to the node each selected property references, so a path walks down the
 * snapshot tree. Lazy loading walks the same properties and leaves placeholders and already
 * visited nodes to the shared helper.
 */
package net.sf.norlarex.jom.snapshot;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sf.norlarex.jom.configuration.Configuration;

/**
 * Node of a bean: its properties, its identifier, its configuration and its mapping listeners.
 */
public class BeanDataNode extends DataNode {

    private List<Property> content;

    private Object identifier;

    private Configuration configuration;

    private Method beforeMapListener;

    private Method afterMapListener;

    public BeanDataNode(Object object, Type objectType) {
        // No value is passed to the parent, so getValue of a bean node returns null.
        super(object, null, objectType);
    }

    @Override
    List<Property> findProperties(Property referencingProperty, List<String> parts, int index) {
        // For "items[0,1]" the parsed part has the name items and the arguments 0 and 1.
        PropertySelectorPart part = parsePart(parts.get(index));
        Property property = null;
        // The loop does not stop at a match, so if two properties share a name, the last one is
        // selected.
        for (Property p : content) {
            if (p.getName().equals(part.getPropertyName())) {
                property = p;
            }
        }
        if (property == null) {
            throw new PropertyNotFoundException(String.format("Property %s not found in class %s",
                    part.getPropertyName(), getObjectClass().getName()));
        }
        List<Property> selected = new ArrayList<Property>();
        // Without arguments the property itself is selected; with arguments only its
        // sub-properties are, one per argument, in argument order.
        if (part.getArguments().isEmpty()) {
            selected.add(property);
        }
        for (Object argument : part.getArguments()) {
            Property subProperty = property.getSubProperty(argument);
            if (subProperty == null) {
                throw new PropertyNotFoundException(String.format("Property %s[%s] not found in class %s",
                        part.getPropertyName(), argument, getObjectClass().getName()));
            }
            selected.add(subProperty);
        }
        // On the last part the selection is the result; otherwise each selected node resolves the
        // next part, with the property as its referencing one, so "items[0,1].name" yields the
        // name property of entries 0 and 1.
        if (index == parts.size() - 1) {
            return selected;
        }
        List<Property> res = new ArrayList<Property>();
        for (Property p : selected) {
            res.addAll(p.getReferencedNode().findProperties(p, parts, index + 1));
        }
        return res;
    }

    @Override
    void loadLazyProperties(Set<DataNode> loaded) {
        // Content must be set before this runs; the helper skips placeholder nodes and nodes
        // already in the loaded set.
        for (Property p : content) {
            loadLazyPropertiesOfChild(p.getReferencedNode(), loaded);
        }
    }

    public List<Property> getContent() {
        return content;
    }

    public void setContent(List<Property> content) {
        this.content = content;
    }

    public Object getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Returns the method called before the changes of the bean are applied, or null.
     */
    public Method getBeforeMapListener() {
        return beforeMapListener;
    }

    public void setBeforeMapListener(Method beforeMapListener) {
        this.beforeMapListener = beforeMapListener;
    }

    /**
     * Returns the method called after the changes of the bean are applied, or null.
     */
    public Method getAfterMapListener() {
        return afterMapListener;
    }

    public void setAfterMapListener(Method afterMapListener) {
        this.afterMapListener = afterMapListener;
    }
}
