package net.sf.norlarex.jom.diff;

import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.diff.apply.DiffApplyException;
import net.sf.norlarex.jom.snapshot.Property;

/**
 * Represents difference between two objects. Consists of tree of DiffNode nodes
 * 
 */
public class Diff
{

	/**
	 * Context of Diff
	 */
	private MergingContext context;

	/**
	 * Root node
	 */
	private RootDiffNode root;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - merging context
	 * @param root
	 *            - root node
	 */
	public Diff(MergingContext context, RootDiffNode root)
	{
		this.context = context;
		this.root = root;
	}

	/**
	 * Get root node
	 * 
	 * @return root node
	 */
	public DiffNode getRoot()
	{
		return root;
	}

	/**
	 * Get context
	 * 
	 * @return context
	 */
	public MergingContext getContext()
	{
		return context;
	}

	/**
	 * Visits tree of nodes that represent the difference
	 * 
	 * @param callback
	 *            - vistor
	 */
	public void visit(IVisitorCallback callback)
	{
		this.root.visit(callback);
	}

	/**
	 * Find node which correspond to dest property
	 * 
	 * @param property
	 *            - property which relate to node's dest property
	 * @return found node or null
	 */
	public DiffNode findDiffNodeByDestProperty(Property property)
	{
		return this.root.findDiffNodeByDestProperty(property);
	}

	/**
	 * Find node which correspond to source property
	 * 
	 * @param property
	 *            - property which relate to node's source property
	 * @return found node or null
	 */
	public DiffNode findDiffNodeBySrcProperty(Property property)
	{
		return this.root.findDiffNodeBySrcProperty(property);
	}

	/**
	 * Apply this diff to destination object
	 * 
	 * @throws DiffApplyException
	 */
	public void apply() throws DiffApplyException
	{
		// The applier is obtained from the context on every call. Failures propagate as
		// DiffApplyException.
		context.makeDifApplier().apply(this);
	}

	/**
	 * Indicates that there is no diff between src and destination objects
	 * 
	 * @return true if there is no difference
	 */
	public boolean isNoDifference()
	{
		return !isHasDifference();
	}

	/**
	 * Indicates that there is some diff between src and destination objects
	 * 
	 * @return true if there is difference
	 */
	public boolean isHasDifference()
	{
		// Only the root's change type is read. A null there counts as no difference, whatever the
		// children hold.
		return this.root.getChangeType() != null;
	}

	/**
	 * Delegates to the root node's own toString, not to DiffFineStringPresenter.
	 */
	@Override
	public String toString()
	{
		return root.toString();
	}

}
