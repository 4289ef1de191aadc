package net.sf.norlarex.jom.diff.apply;

/**
 * Scans object graph and finds beans with predefined criteria. These criteria can be different: class,
 * some flag on node etc.
 * 
 *
 */
public interface IBeanFinder {

	/**
	 * Superclass of the beans should be found.
	 */
	Class getFoundBeanSuperclass();

	/**
	 * Finds beans in the object graph with defined criteria.
	 * @param beanSuperclass superclass of beans should be found 
	 * @param startFromBean bean from which search
	 * @return found bean
	 */
	Object find(Class beanSuperclass, Object startFromBean);
	
}
