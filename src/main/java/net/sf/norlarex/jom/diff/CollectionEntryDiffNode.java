package net.sf.norlarex.jom.diff;

import java.lang.reflect.Type;

import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.snapshot.DataNode;

/**
 * Diff node, that represent a collection entry;
 * 
 * 
 */
public class CollectionEntryDiffNode extends DiffNode<DataNode, DataNode>
{

	/**
	 * Static type for destination collection entry
	 */
	private Class destObjectClass;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            - parent node
	 * @param dest
	 *            - destination data node (can be null)
	 * @param src
	 *            - source data node
	 */
	public CollectionEntryDiffNode(DiffNode parent, DataNode dest, DataNode src)
	{
		super(parent, dest, src);
	}

	/**
	 * Constructor for the "add" type, when dest is null
	 * 
	 * @param parent
	 *            - parent node
	 * @param destObjectClass
	 *            - static type for destination collection entry
	 * @param src
	 *            - source data node
	 */
	public CollectionEntryDiffNode(DiffNode parent, Class destObjectClass,
			DataNode src)
	{
		super(parent, null, src);
		// Set only by this constructor. When present, it overrides the dest node's own type.
		this.destObjectClass = destObjectClass;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getDestObjectType()
	{
		// After the first constructor with a null dest, destObjectClass is also null, so this
		// throws NullPointerException.
		return destObjectClass != null ? destObjectClass : getDest()
				.getObjectType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataNode getDestDataNode()
	{
		return getDest();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataNode getSrcDataNode()
	{
		return getSrc();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Configuration getDestConfiguration()
	{
		// Entries have no configuration of their own and take the parent's, so the parent must be
		// non-null here.
		return this.getParent().getDestConfiguration();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Configuration getSrcConfiguration()
	{
		// Same delegation as for the destination side.
		return this.getParent().getSrcConfiguration();
	}
}
