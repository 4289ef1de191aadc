package net.sf.norlarex.jom.diff.creation;

/**
 * Exception is thrown when diff creation is failed 
 *
 */
public class DiffCreationException extends RuntimeException {

	/**
	 * Unchecked, so IDiffCreator callers are not forced to catch it.
	 */
	public DiffCreationException(String message) {
		super(message);
	}
	
	public DiffCreationException(String message, Throwable cause) {
		super(message, cause);
	}

}
