package net.sf.norlarex.jom.diff.apply;

import java.beans.PropertyDescriptor;

import net.sf.norlarex.jom.diff.ChangeType;

/**
 * Event is fired on some operation with destination property of 
 * object. 
 * 
 *
 */
public class PropertyMappingEvent {

	/** destination property owner bean */
	private final Object destPropertyOwnerBean;

	/** descriptor of the destination property */
	private final PropertyDescriptor destPropertyDescriptor;
	
	/** Change type of the current operation */
	private final ChangeType changeType;

	/** type of the current event */
	private final PropertyEventType propertyEventType;
	
	/**
	 * All fields are final and have no setters, so an event cannot change once built. No argument
	 * is checked for null. The owner bean is kept with the descriptor because a descriptor alone
	 * names no instance.
	 */
	public PropertyMappingEvent(Object destPropertyOwnerBean,
			PropertyDescriptor destPropertyDescriptor, ChangeType changeType, PropertyEventType propertyEventType) {
		super();
		this.destPropertyOwnerBean = destPropertyOwnerBean;
		this.destPropertyDescriptor = destPropertyDescriptor;
		this.changeType = changeType;
		this.propertyEventType = propertyEventType;
	}

	public Object getDestPropertyOwnerBean() {
		return destPropertyOwnerBean;
	}

	public PropertyDescriptor getDestPropertyDescriptor() {
		return destPropertyDescriptor;
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	public PropertyEventType getPropertyEventType() {
		return propertyEventType;
	}
	
}
