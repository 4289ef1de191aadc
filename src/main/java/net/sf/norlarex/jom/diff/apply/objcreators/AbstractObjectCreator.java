package net.sf.norlarex.jom.diff.apply.objcreators;

/**
 * Abstract object creator. Simply contains common for many object creators
 * code
 * 
 * 
 */
public abstract class AbstractObjectCreator implements IObjectCreator {

	private final Class createdObjectSuperclass;

	/**
	 * Protected, so only subclasses choose the superclass, and the value is fixed from then on.
	 */
	protected AbstractObjectCreator(Class createdObjectSuperclass) {
		this.createdObjectSuperclass = createdObjectSuperclass;
	}
	
	@Override
	public Class getCreatedObjectSuperclass() {
		return createdObjectSuperclass;
	}
}
