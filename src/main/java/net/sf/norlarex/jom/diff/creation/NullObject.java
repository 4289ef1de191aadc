package net.sf.norlarex.jom.diff.creation;

import java.lang.reflect.Type;

import net.sf.norlarex.jom.snapshot.DataNode;

/**
 * Placeholder held by the data node of a null object, so that the node still knows its type.
 */
public class NullObject {

    private final Type objectType;

    private DataNode dataNode;

    public NullObject(Type objectType) {
        this.objectType = objectType;
    }

    public Type getObjectType() {
        return objectType;
    }

    /**
     * Returns the node that holds this placeholder.
     */
    public DataNode getDataNode() {
        return dataNode;
    }

    public void setDataNode(DataNode dataNode) {
        this.dataNode = dataNode;
    }
}
