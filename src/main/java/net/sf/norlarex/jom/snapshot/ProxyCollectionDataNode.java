package net.sf.norlarex.jom.snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection node whose content consists of the nodes referenced by
 * a property path of each entry of a parent collection node.
 */
public class ProxyCollectionDataNode extends CollectionDataNode {

    private CollectionDataNode parent;
    
    private String pathFromParent;
    
    public ProxyCollectionDataNode(CollectionDataNode parent, String pathFromParent) {
    	// Shares the parent's object, type and child prototype, so the proxy describes the same
    	// underlying collection.
    	super(parent.object, parent.objectType, parent.getChildPrototype());
        List<DataNode> virtualContent = new ArrayList<DataNode>();
        // Content keeps the parent's entry order. Each entry must resolve the path, and lazy nodes
        // are loaded here.
        if (!parent.isNullObject()) {
            // Take data nodes of child properties from the parent as contents of the proxy node
            for (DataNode node : parent.getContent()) {
                Property childPath = node.getSingleProperty(pathFromParent);
                DataNode virtualNode = childPath.getReferencedNode();
                virtualContent.add(virtualNode);
            }
        } else {
            // If parent is null object then get child prototype node, referenced by pathFromParent property path
            parent.getChildPrototype().getSingleProperty(pathFromParent);
        }
        setContent(virtualContent);
        this.parent = parent;
        this.pathFromParent = pathFromParent;
    }

	/**
	 * Taken from the prototype rather than the content, so it also works when the parent is empty
	 * or null.
	 */
	@Override
	public Class getCollectionEntryClass() {
		Property targetProperty = parent.getChildPrototype().getSingleProperty(pathFromParent);
		return targetProperty.getPropertyClass();
	}

    public CollectionDataNode getParent() {
		return parent;
	}

	public String getPathFromParent() {
		return pathFromParent;
	}
    
    
}
