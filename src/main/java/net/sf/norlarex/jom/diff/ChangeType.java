package net.sf.norlarex.jom.diff;

/**
 * A null change type on a node means no change. Diff.isHasDifference relies on that.
 */
public enum ChangeType
{
	/**
	 * Newly added property (object, collection item, map entry)
	 */
	ADD,

	/**
	 * Source property (object, collection entry, map entry) was modified
	 * relatively to destination property
	 */
	MODIFY,

	/**
	 * Destination property (object, collection entry, map entry) must be deleted
	 * since it is not present in src object
	 */
	DELETE,

	/**
	 * New property must replace old destination property
	 */
	REPLACE
}
