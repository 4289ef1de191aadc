package net.sf.norlarex.jom.diff.creation;

/**
 * Is thrown when entry of container diff is rejected by an advice
 * 
 *
 */
public class ContainerEntryAdviceException extends DiffCreationException  {

	/**
	 * It extends DiffCreationException, so handlers for creation failures also catch rejected
	 * entries.
	 */
	public ContainerEntryAdviceException(String message) {
		super(message);
	}

}
