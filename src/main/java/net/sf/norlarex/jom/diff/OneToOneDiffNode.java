/*
 * Diff node that pairs one destination property reference with one source property reference.
 * Types, data nodes and configurations are all read from each reference's property, and
 * configurations come from the property's owner, so getConfiguration can compare the two sides.
 * Property searches match this node by identity before descending into the children. Descriptor
 * lookups resolve directly instead of asking the parent.
 */
package net.sf.norlarex.jom.diff;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.Property;

/**
 * DiffNode for One-To-One property references level.
 */
public class OneToOneDiffNode extends DiffNode<PropertyRef, PropertyRef> {

    public OneToOneDiffNode(DiffNode parent, PropertyRef dest, PropertyRef src) {
        super(parent, dest, src);
    }

    @Override
    public Type getDestObjectType() {
        return getDest().getProperty().getPropertyType();
    }

    public Class getSrcObjectClass() {
        // Turns the source property's reflective type into a class via JomUtils.toClass, mirroring
        // getDestObjectClass.
        return JomUtils.toClass(getSrcObjectType());
    }

    public Type getSrcObjectType() {
        return getSrc().getProperty().getPropertyType();
    }

    @Override
    public DataNode getDestDataNode() {
        return getDest().getProperty().getReferencedNode();
    }

    @Override
    public DataNode getSrcDataNode() {
        return getSrc().getProperty().getReferencedNode();
    }

    @Override
    protected Configuration getDestConfiguration() {
        return getDest().getProperty().getOwner().getConfiguration();
    }

    @Override
    protected Configuration getSrcConfiguration() {
        return getSrc().getProperty().getOwner().getConfiguration();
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
        DiffNode res;
        // Identity match on the source property; otherwise the base class searches the children
        // depth-first and returns the first hit.
        if (getSrc().getProperty() == property) {
            res = this;
        } else {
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
        // Always a single-element list, unlike the many-to-one case, which returns one descriptor
        // per source reference.
        return Arrays.asList(getSrc().getProperty().resolvePropertyDescriptor());
    }
}
