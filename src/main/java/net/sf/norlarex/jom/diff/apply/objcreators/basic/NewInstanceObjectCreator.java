/*
 * Creates objects by reflection: an array class yields an empty array of its component type, any
 * other class is built with its no-argument constructor, and every failure is rethrown as
 * ObjectCreationException naming the class.
 */
package net.sf.norlarex.jom.diff.apply.objcreators.basic;

import java.lang.reflect.Array;

import net.sf.norlarex.jom.diff.apply.objcreators.AbstractObjectCreator;
import net.sf.norlarex.jom.diff.apply.objcreators.ObjectCreationException;
import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Object creator that can create new instance of any object with
 * default constructor 
 * 
 * 
 */
public class NewInstanceObjectCreator extends AbstractObjectCreator {

	/**
	 * Reports Object as the created superclass.
	 */
	public NewInstanceObjectCreator() {
		super(Object.class);
	}

	protected NewInstanceObjectCreator(Class createdObjectSuperclass) {
		super(createdObjectSuperclass);
	}	

	@Override
	public Object create(Class targetClass, OperationContextInfo contextInfo)
			throws ObjectCreationException {
		try {
			// Arrays have no default constructor, so a String[] target yields new String[0].
			if (targetClass.isArray())
				return Array.newInstance(targetClass.getComponentType(), 0);
			return targetClass.newInstance();
		} catch (Exception e) {
			throw new ObjectCreationException(String.format("Unable to create object of class %s using default constructor",targetClass.getName()), e);
		}
	}
}
