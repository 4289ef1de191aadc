/*
 * Renders a DataNode tree as indented, multi-line text for inspection. toString clears the path
 * stack and starts buildString at indent zero. buildString dispatches on node kind, and the bean,
 * collection and map renderers call back into it for every property value, element, key and value,
 * so the walk is depth-first. parentNodes holds the nodes on the current path, pushed before their
 * children are rendered and popped afterwards. A node already on that path is printed as a
 * recursion marker instead of being expanded again; the stack is instance state, so calls on one
 * presenter share it.
 */
package net.sf.norlarex.jom.snapshot;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.diff.ChangeType;

import org.apache.commons.lang3.tuple.Pair;

public class SnapshotFineStringPresenter {
    
    /**
     * Returns that many spaces: 3 gives three blanks and 0 an empty string. Callers add 3 per
     * nesting level.
     */
    protected static String makeIndent(int indent) {
        StringBuilder sb = new StringBuilder(indent);
        for (int i = 0; i < indent; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
    
    /**
     * Path from the root to the node being rendered, most recent first, since push adds at the
     * head.
     */
    private LinkedList<DataNode> parentNodes = new LinkedList<DataNode>();
    
    public String toString(DataNode node) {
        // A fresh stack per call means nodes left from an earlier call that ended with an
        // exception cannot be taken for parents.
        parentNodes = new LinkedList<DataNode>();
        StringBuilder res = new StringBuilder();
        buildString(node, res, 0);
        return res.toString();
    }
    
    /**
     * Formats a non-null array value, starting from plain concatenation. The component type picks
     * the Arrays.toString overload: reference arrays use the Object[] form and each primitive type
     * its own, so an int[] of 1 and 2 gives [1, 2].
     */
    protected String toStringArray(DataNode node) {
        Object obj = node.getObject();
        String res = "" + obj;
        Class componentType = node.getObjectClass().getComponentType();
        
        // For reference arrays this is true and none of the primitive branches below match, so
        // this result stands.
        if (Object.class.isAssignableFrom(componentType)) {
        	res = Arrays.toString((Object[])obj);
        }
        if (componentType.equals(Boolean.TYPE)) {
            res = Arrays.toString((boolean[])obj);
        } else if (componentType.equals(Integer.TYPE)) {
            res = Arrays.toString((int[])obj);
        } else if (componentType.equals(Long.TYPE)) {
        	res = Arrays.toString((long[])obj);            
        } else if (componentType.equals(Double.TYPE)) {
        	res = Arrays.toString((double[])obj);    
        } else if (componentType.equals(Float.TYPE)) {
        	res = Arrays.toString((float[])obj);
        } else if (componentType.equals(Short.TYPE)) {
        	res = Arrays.toString((short[])obj);
        } else if (componentType.equals(Character.TYPE)) {        	
        	res = Arrays.toString((char[])obj);
        } else if (componentType.equals(Byte.TYPE)) {
        	res = Arrays.toString((byte[])obj);
        }         
        
        return res;
    }

    protected void buildString(DataNode node, StringBuilder sb, int indent) {
        // Order matters for subclasses: a ProxyCollectionDataNode is a CollectionDataNode and
        // takes the collection branch. Anything that is not a bean, collection or map is printed
        // as a plain value.
        if (node instanceof BeanDataNode) {
            buildStringForBeanDataNode((BeanDataNode)node, sb, indent);
        } else if (node instanceof CollectionDataNode) {
            buildStringForCollectionDataNode((CollectionDataNode)node, sb, indent);
        } else if (node instanceof MapDataNode) {
            buildStringForMapDataNode((MapDataNode)node, sb, indent);
        } else {
            buildStringForDataNode(node, sb, indent);
        }
    }
         
    /**
     * Prints "Type name = value", indenting nested content by the prefix length. At indent 3, the
     * 15-character prefix "String title = " puts the value's closing brace at column 18. It then
     * appends a bracketed note for each non-empty skip list for the property, its container
     * entries and its destination property.
     */
    protected void buildStringForProperty(Property p, StringBuilder sb, int indent) {
        String part = p.getPropertyClass().getSimpleName() + " " + p.getName() +
            " = ";
        sb.append(part);
        // A lazy node is shown as a placeholder instead of being created, so printing does not
        // build nodes.
        if (p.isReferencedNodeNotInitialized()) {
            sb.append("<lazy node>");
        } else {
            buildString(p.getReferencedNode(), sb, indent + part.length());
        }
        List<ChangeType> skippedPropertyChanges = p.getSkippedPropertyChanges();
        if (skippedPropertyChanges != null && skippedPropertyChanges.size() > 0) {
            sb.append(" [Skip: ");
            for (ChangeType changeType : skippedPropertyChanges) {
                sb.append(changeType).append(", ");
            }
            // Each entry is followed by a comma and a space, and the size check guarantees at
            // least one entry. Dropping the last two characters therefore leaves text such as
            // [Skip: A, B for property].
            sb.delete(sb.length()-2, sb.length());
            sb.append(" for property]");
        }
        List<ChangeType> skippedContainerEntryChanges = p.getSkippedContainerEntryChanges();
        if (skippedContainerEntryChanges != null && skippedContainerEntryChanges.size() > 0) {
            sb.append(" [Skip: ");
            for (ChangeType changeType : skippedContainerEntryChanges) {
                sb.append(changeType).append(", ");
            }
            sb.delete(sb.length()-2, sb.length());
            sb.append(" for container entries]");
        }
        List<ChangeType> skippedDestinationPropertyChanges = p.getSkippedPropertyChangesOnDest();
        if (skippedDestinationPropertyChanges != null && skippedDestinationPropertyChanges.size() > 0) {
            sb.append(" [Skip: ");
            for (ChangeType changeType : skippedDestinationPropertyChanges) {
                sb.append(changeType).append(", ");
            }
            sb.delete(sb.length()-2, sb.length());
            sb.append(" for destination property]");
        }        
    }
    
    public void buildStringForDataNode(DataNode node, StringBuilder sb,
            int indent) {        
        // Pushed even though leaves have no children, which keeps the stack balanced. A null node
        // is pushed too and printed as null.
        parentNodes.push(node);        
        Object obj = node != null? node.getObject() : null;
        if (obj != null && node.getObjectClass().isArray()) {  
        	sb.append(toStringArray(node));
        } else if (obj != null && node.getObjectClass().equals(String.class)) {
            // String values are quoted so they can be told apart from other values printed through
            // their toString.
            sb.append('"').append(obj).append('"');
        } else {
            sb.append(obj);
        }
        parentNodes.pop();        
    }

    private boolean testRecursion(DataNode node, StringBuilder sb) {
        boolean res = false;
        // We prevent recursive loops
        if (parentNodes.contains(node)) {
            // indexOf counts from the most recent entry, so this gives the position counted from
            // the root. With the path root, A, B, a node equal to root gives 3 - 2 = 1 and a node
            // equal to B gives 3. Both contains and indexOf compare by equals.
            int parentIndex = parentNodes.size() - parentNodes.indexOf(node);
            sb.append("(").
                append(" Recursion detected: object is same as parent ").
                append(parentIndex).
                append(" )");
            res = true;
        }
        return res;
    }    
    
    protected void buildStringForBeanDataNode(BeanDataNode node,
            StringBuilder sb, int indent) {        
        // Checked before pushing, since otherwise the node would always find itself. On a hit
        // nothing was pushed, so the early return needs no pop.
        if (testRecursion(node, sb)) {
            return;
        }
        parentNodes.push(node);        
        // Null content prints null. A null-object node that has content still lists its properties
        // after the [null object] marker.
        if (node.getContent() != null) {
            String indentStr = makeIndent(indent);
            String internalIndentStr = makeIndent(indent + 3);
            sb.append(node.getObjectClass().getSimpleName());
            if (node.isNullObject()) {
                sb.append(" [null object] ");
            }
            sb.append(" {").append(JomUtils.BR_LINE);
            Iterator<Property> i = node.getContent().iterator();
            while (i.hasNext()) {
                Property p = i.next();
                sb.append(internalIndentStr);
                buildStringForProperty(p, sb, internalIndentStr.length());
                // A comma follows every entry but the last. Each entry sits on its own line at
                // indent + 3, and the closing brace goes back to the node's own indent.
                if (i.hasNext()) {
                    sb.append(",");
                }
                sb.append(JomUtils.BR_LINE);
            }
            sb.append(indentStr).append("}");
        } else {
            sb.append("null");
        }
        // Popped on the way out so the stack again matches the caller's path.
        parentNodes.pop();        
    }
    
    protected void buildStringForCollectionDataNode(CollectionDataNode node,
            StringBuilder sb, int indent) {
        if (testRecursion(node, sb)) {
            return;
        }
        parentNodes.push(node); 
        String indentStr = makeIndent(indent);
        String internalIndentStr = makeIndent(indent + 3);        
        if (node.getContent() != null) {
            sb.append(node.getObjectClass().getSimpleName()).append(" {").append(JomUtils.BR_LINE);
            Iterator<DataNode> i = node.getContent().iterator();
            while (i.hasNext()) {
                DataNode child = i.next();
                sb.append(internalIndentStr);
                // Elements go back through buildString, so nested beans, collections and maps are
                // expanded in turn with the same recursion check.
                buildString(child, sb, internalIndentStr.length());
                if (i.hasNext()) {
                    sb.append(",");
                }                
                sb.append(JomUtils.BR_LINE);
            }            
            sb.append(indentStr).append("}");
        } else {
            sb.append("null");
        }
        parentNodes.pop();        
    }
    
    protected void buildStringForMapDataNode(MapDataNode node,
            StringBuilder sb, int indent) {
        if (testRecursion(node, sb)) {
            return;
        }
        parentNodes.push(node);        
        String indentStr = makeIndent(indent);
        String internalIndentStr = makeIndent(indent + 3);        
        if (node.getContent() != null) {
            sb.append(node.getObjectClass().getSimpleName()).
                append(" {").append(JomUtils.BR_LINE);
            // Commons Lang's Pair implements Map.Entry, so each pair can be read as a key and a
            // value. Both sides are rendered through buildString at the same indent, joined by ->.
            Iterator<Pair<DataNode, DataNode>> i = node.getContent().iterator();
            while (i.hasNext()) {
                Map.Entry<DataNode, DataNode> entry = i.next();
                sb.append(internalIndentStr);
                buildString(entry.getKey(), sb, internalIndentStr.length());
                sb.append(" -> ");
                buildString(entry.getValue(), sb, internalIndentStr.length());
                if (i.hasNext()) {
                    sb.append(",");
                }
                sb.append(JomUtils.BR_LINE);
            }
            sb.append(indentStr).append("}");            
        } else {
            sb.append("null");
        }
        parentNodes.pop();        
    }    
}
