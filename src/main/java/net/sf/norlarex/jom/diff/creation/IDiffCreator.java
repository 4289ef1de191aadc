package net.sf.norlarex.jom.diff.creation;

import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.diff.Diff;
import net.sf.norlarex.jom.snapshot.Snapshot;

/**
 * Interface that should be implemented by any diff creator
 * Creates diff between two different same-type snapshots in the algorithm that
 * specified in implementation.
 * 
 */
public interface IDiffCreator {

	/**
	 * Creates diff between destination and source snapshots.
	 * 
	 * @param destSnapshot snapshot to be compared as destination object
	 * @param srcSnapshot snapshot to be compared as source object
	 * @return created diff
	 * @throws DiffCreationException if exception occurs during execution
	 */
	Diff create(Snapshot destSnapshot, Snapshot srcSnapshot) throws DiffCreationException;

	/**
	 * Creates diff between destination and source snapshots in accord with
	 * configuration passed as parameter.
	 * 
	 * @param destSnapshot snapshot to be compared as destination object
	 * @param srcSnapshot snapshot to be compared as source object
	 * @param configuration configuration for diff creation
	 * @return created diff
	 * @throws DiffCreationException if exception occurs during execution
	 */
	Diff create(Snapshot destSnapshot, Snapshot srcSnapshot, Configuration configuration) throws DiffCreationException;

}
