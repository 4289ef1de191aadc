/*
 * Represents a diff in which one destination property reference receives several source property
 * references. Source-side lookups therefore walk the whole source list, while destination lookups
 * use the single reference. There is no single source data node or source configuration, so the
 * base getConfiguration falls back to the destination configuration, or to the context root when
 * that is null. Property searches match by identity and otherwise delegate to the children.
 */
package net.sf.norlarex.jom.diff;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.Property;

/**
 * DiffNode that represents Many-To-One property references difference.
 * Its destination is a single property reference, while its source is a list of property references.
 */
public class ManyToOneDiffNode extends DiffNode<PropertyRef, List<PropertyRef>> {

    public ManyToOneDiffNode(DiffNode parent, PropertyRef dest, List<PropertyRef> src) {
        super(parent, dest, src);
    }

    @Override
    public Type getDestObjectType() {
        return getDest().getProperty().getPropertyType();
    }

    @Override
    public DataNode getDestDataNode() {
        return getDest().getProperty().getReferencedNode();
    }

    @Override
    public DataNode getSrcDataNode() {
        // No single source data node exists; callers that need the source object use
        // getNotConvertedSrcObject, which is overridden below.
        return null;
    }

    @Override
    public Object getNotConvertedSrcObject() {
        // Collects the referenced object of each source reference in list order; an empty source
        // list yields an empty list, not null.
        List<Object> res = new ArrayList<Object>();
        for (PropertyRef propertyRef : getSrc()) {
            res.add(propertyRef.getProperty().getReferencedNode().getObject());
        }
        return res;
    }

    @Override
    protected Configuration getDestConfiguration() {
        return getDest().getProperty().getOwner().getConfiguration();
    }

    @Override
    protected Configuration getSrcConfiguration() {
        // Returning null makes getConfiguration pick the destination configuration, or the context
        // root if that is also null.
        return null;
    }

    @Override
    public DiffNode findDiffNodeByDestProperty(Property property) {
        DiffNode res;
        if (getDest().getProperty() == property) {
            res = this;
        } else {
            res = super.findDiffNodeByDestProperty(property);
        }
        return res;
    }

    @Override
    public DiffNode findDiffNodeBySrcProperty(Property property) {
        DiffNode res = null;
        for (PropertyRef propertyRef : getSrc()) {
            // Identity comparison: an equal but distinct Property instance does not match.
            if (propertyRef.getProperty() == property) {
                res = this;
                break;
            }
        }
        if(res == null) {
            res = super.findDiffNodeBySrcProperty(property);
        }
        return res;
    }

    @Override
    public PropertyDescriptor findDestPropertyDescriptor() {
        return getDest().getProperty().resolvePropertyDescriptor();
    }

    @Override
    public List<PropertyDescriptor> findSrcPropertiesDescriptors() {
        List<PropertyDescriptor> res = new ArrayList<PropertyDescriptor>();
        for (PropertyRef propertyRef : getSrc()) {
            res.add(propertyRef.getProperty().resolvePropertyDescriptor());
        }
        return res;
    }
}
