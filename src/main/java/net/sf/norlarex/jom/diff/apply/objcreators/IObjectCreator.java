package net.sf.norlarex.jom.diff.apply.objcreators;

import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Interface for creating objects when diff applying algorithm.
 * Is used when object graph should be modificated after applying simple or container diff.
 *  
 * 
 */
public interface IObjectCreator {
	
	/**
	 * NewInstanceObjectCreator reports Object.class here. CustomObjectCreator compares target
	 * classes against this value for exact equality.
	 */
	Class getCreatedObjectSuperclass();
	/**
	 * Creates object with target class. 
	 * @param targetClass class of created object
	 * @param contextInfo context about situation in which object should be created:
	 * which operation, which property, etc . It can be used by some strategies of creation
	 * @return created object
	 * @throws ObjectCreationException if exception occurs during object creation
	 */
	Object create(Class targetClass, OperationContextInfo contextInfo) throws ObjectCreationException;
}
