package net.sf.norlarex.jom.diff.apply;

/**
 * Type of the event - when mapping of the object has started or finished
 *
 */
public enum BeanEventType {
	/**
	 * Listeners use this value to tell the start of a bean's mapping from its finish.
	 */
	MAPPING_STARTED,
	MAPPING_FINISHED;
	
}
