/*
 * Converts any non-null value to text through toString. Every source class is accepted because
 * Object is the only registered source.
 */
package net.sf.norlarex.jom.converters.basic;

import net.sf.norlarex.jom.converters.BaseTypeConverter;
import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Converts ANY value to String;
 * 
 * 
 */
public class ToStringConverter extends BaseTypeConverter
{

	/**
	 * Default constructor
	 */
	public ToStringConverter()
	{
		this.fromClasses.add(Object.class);
		this.toClasses.add(String.class);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canConvert(Class from, Class to)
	{
		// Unlike the base test, the target must be exactly String, so a request for Object or
		// CharSequence is rejected.
		boolean supportTo = to.equals(String.class);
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convert(Class targetClass, Object obj,
			OperationContextInfo contextInfo)
	{
		return obj != null ? obj.toString() : null;
	}

}
