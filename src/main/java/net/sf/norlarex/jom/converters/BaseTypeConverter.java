/*
 * Subclasses fill the two sets of supported source and target classes in their constructors.
 * canConvert tests a requested pair against those sets, while convert is left to each subclass.
 */
package net.sf.norlarex.jom.converters;

import java.util.HashSet;
import java.util.Set;

import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Base class for <code>TypeConverter</code>s.
 * 
 */
public abstract class BaseTypeConverter implements TypeConverter
{
	/**
	 * List of supported classes-from
	 */
	protected Set<Class> fromClasses=new HashSet<Class>();
	
	/**
	 * List of supported classes-to
	 */
	protected Set<Class> toClasses=new HashSet<Class>();
	
	/**
	 * {@inheritDoc}
	 */
	public abstract Object convert(Class targetClass,Object obj,OperationContextInfo contextInfo);
	
	/**
	 * {@inheritDoc}
	 */
	public boolean canConvert(Class from, Class to)
	{
		// A target matches when some supported target class can be assigned to it, so a broader
		// type such as Object also passes. The source sets are only searched when this test
		// succeeds.
		boolean supportTo = false;
		for (Class toClass : this.toClasses)
		{
			if (to.isAssignableFrom(toClass))
			{
				supportTo = true;
				break;
			}
		}
		boolean res = false;
		if (supportTo)
		{
			for (Class fromClass : this.fromClasses)
			{
				if (fromClass.isAssignableFrom(from))
				{
					res = true;
					break;
				}
			}
		}
		return res;
	}
	
	

}
