package net.sf.norlarex.jom.diff.apply;

/**
 * Interface should be implemented for listeners of some specific 
 * operation during mapping of property
 * 
 *
 */
public interface IPropertyMappingListener {

	/**
	 * The event's type says whether it comes before or after the property operation.
	 */
	void onEvent(PropertyMappingEvent event);
}
