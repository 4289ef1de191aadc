package net.sf.norlarex.jom.diff.apply;

/**
 * Type of the event. It can be published before or after property change
 * 
 *
 */
public enum PropertyEventType {

	/**
	 * The two values bracket a single change of the same property: one is sent before it, the
	 * other after.
	 */
	BEFORE_CHANGE,AFTER_CHANGE;
	
}
