/*
 * Diff node for a single map entry, whose values are the compared data nodes and whose
 * configuration comes from the parent node. A node built with only a destination class has no
 * destination entry, so type lookup uses that class and the destination data node is null.
 */
package net.sf.norlarex.jom.diff;

import java.lang.reflect.Type;
import java.util.Map;

import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.snapshot.DataNode;

/**
 * DiffNode for Map entry level.
 * DestT and SrcT are map entries with keys represented as DataNode's
 */
public class MapEntryDiffNode extends DiffNode<Map.Entry<DataNode, DataNode>, Map.Entry<DataNode, DataNode>> {

    private Class destObjectClass;
    private ConvertedObject convertedSrcKey;

    public MapEntryDiffNode(DiffNode parent, Map.Entry<DataNode, DataNode> dest, Map.Entry<DataNode, DataNode> src) {
        super(parent, dest, src);
    }

    public MapEntryDiffNode(DiffNode parent, Class destObjectClass, Map.Entry<DataNode, DataNode> src) {
        super(parent, null, src);
        this.destObjectClass = destObjectClass;
    }

    @Override
    public Type getDestObjectType() {
        // The explicit class wins; without it the destination entry must be present, or
        // getDest().getValue() throws.
        return destObjectClass != null ? destObjectClass : getDest().getValue().getObjectType();
    }

    @Override
    public DataNode getDestDataNode() {
        return getDest() != null ? getDest().getValue() : null;
    }

    @Override
    public DataNode getSrcDataNode() {
        return getSrc() != null ? getSrc().getValue() : null;
    }

    @Override
    protected Configuration getDestConfiguration() {
        // Requires a non-null parent, whose destination configuration is reused unchanged.
        return getParent().getDestConfiguration();
    }

    @Override
    protected Configuration getSrcConfiguration() {
        return getParent().getSrcConfiguration();
    }

    public ConvertedObject getConvertedSrcKey() {
        return convertedSrcKey;
    }

    public void setConvertedSrcKey(ConvertedObject convertedSrcKey) {
        this.convertedSrcKey = convertedSrcKey;
    }
}
