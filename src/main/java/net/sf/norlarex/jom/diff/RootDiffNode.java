/*
 * Top node of the diff tree; it wraps the destination and source data nodes directly and has no
 * parent, so the descriptor lookups it inherits from DiffNode return null.
 */
package net.sf.norlarex.jom.diff;

import java.lang.reflect.Type;

import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.snapshot.BeanDataNode;
import net.sf.norlarex.jom.snapshot.DataNode;

/**
 * Root of the diff nodes tree.
 */
public class RootDiffNode extends DiffNode<DataNode, DataNode> {

    public RootDiffNode(DataNode dest, DataNode src) {
        super(null, dest, src);
    }

    @Override
    public Type getDestObjectType() {
        return getDest().getObjectType();
    }

    @Override
    public DataNode getDestDataNode() {
        return getDest();
    }

    @Override
    public DataNode getSrcDataNode() {
        return getSrc();
    }

    @Override
    protected Configuration getDestConfiguration() {
        // Only bean data nodes carry a configuration; other nodes give null, which lets
        // getConfiguration use the other side or the context root.
        return getDest() instanceof BeanDataNode ? (((BeanDataNode)getDest()).getConfiguration()) : null;
    }

    @Override
    protected Configuration getSrcConfiguration() {
        return getSrc() instanceof BeanDataNode ? (((BeanDataNode)getSrc()).getConfiguration()) : null;
    }
}
