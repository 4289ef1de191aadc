package net.sf.norlarex.jom.diff.apply.objcreators.basic;

import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Creates objects of specified class. When creation of concrete object is necessary,
 * the mapping between the superclass that can be accepted by method
 * {@link #getCreatedObjectSuperclass()} and target class should be specified. This
 * mapping is passed as param of constructor 
 * 
 * 
 */
public class CustomObjectCreator extends NewInstanceObjectCreator {

	private Class classForCreatedObjectSuperclass;

	public CustomObjectCreator(Class createdObjectSuperclass,
			Class classForCreatedObjectSuperclass) {
		super(createdObjectSuperclass);
		this.classForCreatedObjectSuperclass = classForCreatedObjectSuperclass;
	}
	
	@Override
	public Object create(Class targetClass, OperationContextInfo contextInfo) {
		// Only an exact match is redirected to the mapped class; a subclass is created as itself.
		// For example, if List maps to ArrayList, a LinkedList target still yields a LinkedList.
		if (targetClass.equals(getCreatedObjectSuperclass()))
			return super.create(classForCreatedObjectSuperclass, contextInfo);
		return super.create(targetClass, contextInfo);
	}
}
