package net.sf.norlarex.jom.diff;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.Property;

/**
 * Node of the diff tree that pairs a destination with a source; subclasses define how data nodes,
 * types and configurations are reached from them.
 */
public abstract class DiffNode<DestT, SrcT> {

    private DiffNode parent;
    private List<DiffNode> children = new ArrayList<DiffNode>();
    private ChangeType changeType;
    private DestT dest;
    private SrcT src;
    private ConvertedObject convertedSrcObject;
    private Configuration configuration;
    private boolean skip;
    private boolean applied;
    private Object resultDestObject;

    public DiffNode(DiffNode parent, DestT dest, SrcT src) {
        this.parent = parent;
        this.dest = dest;
        this.src = src;
    }

    public DiffNode getParent() {
        return parent;
    }

    public void setParent(DiffNode parent) {
        this.parent = parent;
    }

    public List<DiffNode> getChildren() {
        return children;
    }

    public void setChildren(List<DiffNode> children) {
        this.children = children;
    }

    public void addChild(DiffNode child) {
        this.children.add(child);
    }


    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    public DestT getDest() {
        return dest;
    }

    public void setDest(DestT dest) {
        this.dest = dest;
    }

    public SrcT getSrc() {
        return src;
    }

    public void setSrc(SrcT src) {
        this.src = src;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    /**
     * Visit all nodes starting from curent node.
     */
    public void visit(IVisitorCallback callback) {
        visitInternal(callback);
    }

    /**
     * The callback's command steers descent: NEXT visits children in order, any other command
     * skips them. Passing the last child's command upward lets STOP from any depth end the whole
     * walk, while NEXT_SIBLING only skips one subtree.
     */
    private VisitorNavigationCommand visitInternal(IVisitorCallback callback) {
        VisitorNavigationCommand command = callback.onVisit(this);
        if (VisitorNavigationCommand.NEXT.equals(command)) {
            for (DiffNode child : this.children) {
                command = child.visitInternal(callback);
                if (VisitorNavigationCommand.STOP.equals(command)) {
                    break;
                }
            }
        }
        return command;
    }

    /**
     * The base search looks only inside children, depth first, and the first match wins;
     * subclasses that own a property check it before delegating here. Returns null when nothing
     * matches.
     */
    public DiffNode findDiffNodeByDestProperty(Property property) {
        DiffNode res = null;
        for (DiffNode diffNode : children) {
            res = diffNode.findDiffNodeByDestProperty(property);
            if (res != null) {
                break;
            }
        }
        return res;
    }

    public DiffNode findDiffNodeBySrcProperty(Property property) {
        DiffNode res = null;
        for (DiffNode diffNode : children) {
            res = diffNode.findDiffNodeBySrcProperty(property);
            if (res != null) {
                break;
            }
        }
        return res;
    }

    public final Class getDestObjectClass() {
        return JomUtils.toClass(getDestObjectType());
    }

    public abstract Type getDestObjectType();

    /**
     * Gets data node of the destination object, or data node of property in the destination object.
     */
    public abstract DataNode getDestDataNode();

    /**
     * Gets data node of the source object, or data node of property in the source object.
     */
    public abstract DataNode getSrcDataNode();

    /**
     * Gets destination object without conversion. It is just extracted from destination data node.
     */
    public Object getNotConvertedDestObject() {
        // Throws NullPointerException for subclasses whose destination data node can be null.
        return getDestDataNode().getObject();
    }

    /**
     * Gets source object without conversion. It is just extracted from source data node.
     */
    public Object getNotConvertedSrcObject() {
        return getSrcDataNode().getObject();
    }

    /**
     * Resolution order: a configuration set directly, then the destination and source
     * configurations, then the context's root configuration.
     */
    public Configuration getConfiguration(MergingContext context) throws MultipleConfigurationException {
        Configuration res = this.configuration;
        if (res != null) {
            return res;
        }

        Configuration destConfiguration = this.getDestConfiguration();
        Configuration srcConfiguration = this.getSrcConfiguration();
        // Identity check that also covers both being null, which falls through to the root
        // configuration.
        if (destConfiguration == srcConfiguration) {
            res = destConfiguration;
        } else if (destConfiguration != null && srcConfiguration == null) {
            res = destConfiguration;
        } else if (destConfiguration == null && srcConfiguration != null) {
            res = srcConfiguration;
        } else if (destConfiguration.hasParent(srcConfiguration)) {
            res = destConfiguration;
        } else if (srcConfiguration.hasParent(destConfiguration)) {
            res = srcConfiguration;
        } else {
            // Configurations with no parent link between them cannot be reconciled, so merging
            // this node fails with an unchecked exception.
            throw new MultipleConfigurationException(String.format("Two configurations '%s' and '%s' from different branches was found for diff node %s", destConfiguration.getId(), srcConfiguration.getId(), this.toString()));
        }

        // With a null context the result can still be null.
        if (res == null && context != null) {
            res = context.getRootConfiguration();
        }

        return res;

    }

    /**
     * Finds property descriptor of the destination property.
     *
     * @return null if can't be found, or not found
     */
    public PropertyDescriptor findDestPropertyDescriptor() {
        // The default asks the parent, so a node without a parent yields null.
        return parent != null ? parent.findDestPropertyDescriptor() : null;
    }

    /**
     * Find source PropertyDescriptors of the property.
     * Returns several source PropertyDescriptors in case when several property references are merged into one destination reference.
     * It can happen when source data is Many-To-One.
     *
     * @return null if not found, list with one PropertyDescriptor (in most cases) or list with several PropertyDescriptors.
     */
    public List<PropertyDescriptor> findSrcPropertiesDescriptors() {
        return parent != null ? parent.findSrcPropertiesDescriptors() : null;
    }

    /**
     * Sets configuration directly for current node. Configuration will not be detected
     * using source and destinations nodes in this case.
     */
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    protected abstract Configuration getDestConfiguration();

    protected abstract Configuration getSrcConfiguration();

    /**
     * Gets converted source object if conversion was required, otherwise returns null
     */
    public ConvertedObject getConvertedSrcObject() {
        return convertedSrcObject;
    }

    public void setConvertedSrcObject(ConvertedObject convertedSrcObject) {
        this.convertedSrcObject = convertedSrcObject;
    }

    public Object getResultDestObject() {
        return resultDestObject;
    }

    public void setResultDestObject(Object resultDestObject) {
        this.resultDestObject = resultDestObject;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    @Override
    public String toString() {
        return new DiffFineStringPresenter().toString(this);
    }
}
