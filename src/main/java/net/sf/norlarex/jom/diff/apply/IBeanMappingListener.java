package net.sf.norlarex.jom.diff.apply;

/**
 * Listens to the events before/after mapping object. 
 * 
 *
 */
public interface IBeanMappingListener {

	/**
	 * Is called when mapping of an object starts or finishes.
	 * @param event mapping event
	 */
	void onEvent(BeanMappingEvent event);
}
