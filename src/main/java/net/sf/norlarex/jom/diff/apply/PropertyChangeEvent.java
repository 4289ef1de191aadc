package net.sf.norlarex.jom.diff.apply;

import java.util.List;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.Property;

/**
 * Event that is published when property of object is changed.
 * 
 * 
 */
public class PropertyChangeEvent {

	/** Type of the change */
	private ChangeType type;

	/** Type of the event - before or after the change */
	private PropertyEventType propertyEventType;

	/** Destination property being changed */
	private Property destProperty;

	/** Source properties for the destination property */
	private List<Property> srcProperties;

	/**
	 * There is no constructor that takes values, so every field is null until its setter is
	 * called. Readers must allow for unset fields.
	 */
	public ChangeType getType() {
		return type;
	}

	public void setType(ChangeType type) {
		this.type = type;
	}

	public PropertyEventType getPropertyEventType() {
		return propertyEventType;
	}

	public void setPropertyEventType(PropertyEventType propertyEventType) {
		this.propertyEventType = propertyEventType;
	}

	public Property getDestProperty() {
		return destProperty;
	}

	public void setDestProperty(Property destProperty) {
		this.destProperty = destProperty;
	}

	public List<Property> getSrcProperties() {
		return srcProperties;
	}

	/**
	 * The list reference is stored as given, not copied, so later changes to that list show
	 * through this event.
	 */
	public void setSrcProperties(List<Property> srcProperties) {
		this.srcProperties = srcProperties;
	}
}
