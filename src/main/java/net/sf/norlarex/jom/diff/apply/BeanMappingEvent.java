package net.sf.norlarex.jom.diff.apply;

/**
 * Bean mapping event that is published when mapping of a bean starts or finishes
 */
public class BeanMappingEvent {
	
	/** Bean being mapped */
	private Object bean;

	/** Type of the event */
	private BeanEventType eventType;
	
	/**
	 * Unlike PropertyMappingEvent, both fields can be changed through setters, so one instance may
	 * be altered or reused after construction.
	 */
	public BeanMappingEvent(Object bean, BeanEventType eventType) {
		super();
		this.bean = bean;
		this.eventType = eventType;
	}

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public BeanEventType getEventType() {
		return eventType;
	}

	public void setEventType(BeanEventType eventType) {
		this.eventType = eventType;
	}
	
}
