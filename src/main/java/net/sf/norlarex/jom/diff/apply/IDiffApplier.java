package net.sf.norlarex.jom.diff.apply;

import net.sf.norlarex.jom.diff.Diff;

/**
 * 
 * Interface for diff appliers.
 * 
 */
public interface IDiffApplier {

	/**
	 * Applies diff passed as parameter
	 * according to the algorithm of this applier.
	 * 
	 * @param diff
	 *            diff to apply
	 * @throws DiffApplyException if diff can not be applied
	 */
	public void apply(Diff diff) throws DiffApplyException;

}
