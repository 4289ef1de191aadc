/*
 * Renders a diff tree as indented text. toString starts the recursion at indent zero. buildString
 * writes each node's change type, then a section chosen by the node's concrete class, then its
 * children three spaces deeper, and finally a closing brace. Data nodes are drawn by the snapshot
 * presenter, with the identifier added for bean nodes.
 */
package net.sf.norlarex.jom.diff;

import java.util.Iterator;
import java.util.List;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.snapshot.BeanDataNode;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.SnapshotFineStringPresenter;

/**
 * Fine presentation of diff between two snapshots
 * 
 */
public class DiffFineStringPresenter
{

	/**
	 * Returns the given number of spaces, and zero gives an empty string.
	 */
	protected static String makeIndent(int indent)
	{
		StringBuilder sb = new StringBuilder(indent);
		for (int i = 0; i < indent; i++)
		{
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Presents diff as fine string
	 * 
	 * @param node
	 *            - root of the diff tree to present
	 * @return fine string presentation
	 */
	public String toString(DiffNode node)
	{
		StringBuilder res = new StringBuilder();
		buildString(node, res, 0);
		return res.toString();
	}

	protected void buildString(DiffNode node, StringBuilder sb, int indent)
	{
		String indentStr = makeIndent(indent);
		sb.append(indentStr);
		// Skipped nodes are still printed with their whole subtree, marked only by this prefix.
		if (node.isSkip())
		{
			sb.append("SKIPPED ");
		}
		// A null change type prints as the text null.
		sb.append(node.getChangeType()).append(" {").append(JomUtils.BR_LINE);
		// Each nesting level adds three spaces, so a node two levels below the root starts at six.
		int internalIndent = indent + 3;
		if (node instanceof CollectionEntryDiffNode)
		{
			buildUniquePartForCollectionEntry((CollectionEntryDiffNode) node,
					sb, internalIndent);
		}
		else if (node instanceof ManyToOneDiffNode)
		{
			buildUniquePartForManyToOne((ManyToOneDiffNode) node, sb,
					internalIndent);
		}
		else if (node instanceof MapEntryDiffNode)
		{
			buildUniquePartForMapEntry((MapEntryDiffNode) node, sb,
					internalIndent);
		}
		else if (node instanceof OneToOneDiffNode)
		{
			buildUniquePartForOneToOne((OneToOneDiffNode) node, sb,
					internalIndent);
		}
		else if (node instanceof RootDiffNode)
		{
			buildUniquePartForRoot((RootDiffNode) node, sb, internalIndent);
		}
		else
		{
			// Any other DiffNode subclass aborts the whole rendering rather than being skipped.
			throw new RuntimeException(String.format(
					"Node of type %s not supported for building string", node
							.getClass().getName()));
		}
		// A line break separates the node's own section from its children and is left out for
		// leaves.
		if (node.getChildren().size() > 0)
		{
			sb.append(JomUtils.BR_LINE);
		}
		for (DiffNode child : (List<DiffNode>) node.getChildren())
		{
			buildString(child, sb, internalIndent);
		}
		// The closing brace uses the node's own indent, so it lines up with the change type line.
		sb.append(indentStr).append("}").append(JomUtils.BR_LINE);
	}

	protected void buildUniquePartForCollectionEntry(
			CollectionEntryDiffNode node, StringBuilder sb, int indent)
	{
		String indentStr = makeIndent(indent);
		sb.append(indentStr).append("dest object : ").append(
				formatStringForDataNode(node.getDest())).append(JomUtils.BR_LINE);
		sb.append(indentStr).append("src object  : ").append(
				formatStringForDataNode(node.getSrc())).append(JomUtils.BR_LINE);
	}

	protected void buildUniquePartForMapEntry(MapEntryDiffNode node,
			StringBuilder sb, int indent)
	{
		String indentStr = makeIndent(indent);
		sb.append(indentStr).append("dest map entry : ");
		// A missing side prints null in place of key and value.
		if (node.getDest() != null)
		{
			sb.append(formatStringForDataNode(node.getDest().getKey())).append(
					" -> ").append(
					formatStringForDataNode(node.getDest().getValue()));
		}
		else
		{
			sb.append("null");
		}
		sb.append(JomUtils.BR_LINE);
		sb.append(indentStr).append("src map entry  : ");
		if (node.getSrc() != null)
		{
			sb.append(formatStringForDataNode(node.getSrc().getKey())).append(
					" -> ").append(
					formatStringForDataNode(node.getSrc().getValue()));
		}
		else
		{
			sb.append("null");
		}
		sb.append(JomUtils.BR_LINE);
	}

	protected void buildUniquePartForManyToOne(ManyToOneDiffNode node,
			StringBuilder sb, int indent)
	{
		String indentStr = makeIndent(indent);
		sb.append(indentStr).append("dest property  : ").append(
				formatStringForPropertyRef(node.getDest())).append(JomUtils.BR_LINE);
		sb.append(indentStr).append("src properties : {")
				.append(JomUtils.BR_LINE);
		String internalIndent = makeIndent(indent + 3);
		// A comma follows every source reference except the last, so three references get two
		// commas.
		for (Iterator<PropertyRef> iterator = node.getSrc().iterator(); iterator.hasNext();)
		{
			PropertyRef ref = iterator.next();
			sb.append(internalIndent).append(formatStringForPropertyRef(ref));
			if (iterator.hasNext())
			{
				sb.append(",");
			}
			sb.append(JomUtils.BR_LINE);
		}
		sb.append(indentStr).append("}").append(JomUtils.BR_LINE);
	}

	/**
	 * The node is drawn at indent zero, and bean nodes with a non-null identifier get it appended
	 * in brackets.
	 */
	private String formatStringForDataNode(DataNode node)
	{
		StringBuilder res = new StringBuilder();
		new SnapshotFineStringPresenter().buildStringForDataNode(node, res, 0);
		if (node instanceof BeanDataNode)
		{
			BeanDataNode beanDataNode = (BeanDataNode) node;
			if (beanDataNode.getIdentifier() != null)
			{
				res.append(" [identifier = ").append(
						beanDataNode.getIdentifier()).append("]");
			}
		}
		return res.toString();
	}

	private String formatStringForPropertyRef(PropertyRef ref)
	{
		// Formats the property class's simple name, the path from the parent, and the rendered
		// referenced node.
		return String.format("%s %s = %s", ref.getProperty()
				.getPropertyClass().getSimpleName(),
				ref.getPathFromParent(),
				formatStringForDataNode(ref.getProperty().getReferencedNode()));
	}

	protected void buildUniquePartForOneToOne(OneToOneDiffNode node,
			StringBuilder sb, int indent)
	{
		String indentStr = makeIndent(indent);
		sb.append(indentStr).append("dest property : ").append(
				formatStringForPropertyRef(node.getDest())).append(JomUtils.BR_LINE);
		sb.append(indentStr).append("src property  : ").append(
				formatStringForPropertyRef(node.getSrc())).append(JomUtils.BR_LINE);
	}

	protected void buildUniquePartForRoot(RootDiffNode node, StringBuilder sb,
			int indent)
	{
		// Like a collection entry, the root shows both whole objects, destination first.
		String indentStr = makeIndent(indent);
		sb.append(indentStr).append("dest object : ").append(
				formatStringForDataNode(node.getDest())).append(JomUtils.BR_LINE);
		sb.append(indentStr).append("src object  : ").append(
				formatStringForDataNode(node.getSrc())).append(JomUtils.BR_LINE);
	}
}
