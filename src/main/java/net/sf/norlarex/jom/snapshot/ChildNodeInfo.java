package net.sf.norlarex.jom.snapshot;

/**
 * Child node of a container node with the class its entries are expected to have.
 */
public class ChildNodeInfo {

    private final DataNode childNode;

    private final Class expectedObjectClass;

    public ChildNodeInfo(DataNode childNode, Class expectedObjectClass) {
        this.childNode = childNode;
        this.expectedObjectClass = expectedObjectClass;
    }

    public DataNode getChildNode() {
        return childNode;
    }

    public Class getExpectedObjectClass() {
        return expectedObjectClass;
    }
}
