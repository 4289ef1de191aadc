package net.sf.norlarex.jom.diff.apply;

/**
 * Abstract class for beans finders
 * Contains a code common for all the bean finders
 * 
 *
 */
public abstract class AbstractBeanFinder implements IBeanFinder {

	/** superclass of the beans which this bean finder can find */
	private final Class foundBeanSuperclass;

	/**
	 * The superclass is fixed when the finder is built, so getFoundBeanSuperclass always returns
	 * this same class.
	 */
	public AbstractBeanFinder(Class foundBeanSuperclass) {
		super();
		this.foundBeanSuperclass = foundBeanSuperclass;
	}

	@Override
	public Class getFoundBeanSuperclass() {
		return foundBeanSuperclass;
	}
	
}
