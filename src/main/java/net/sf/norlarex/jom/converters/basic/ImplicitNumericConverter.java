/*
 * Shared conversion for numeric promoters. Subclasses register the classes they accept and
 * produce, and convert calls the Number accessor that matches the target's wrapper or primitive
 * class.
 */
package net.sf.norlarex.jom.converters.basic;

import net.sf.norlarex.jom.converters.BaseTypeConverter;
import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Base class for JDK type promoters;
 * 
 * 
 */
public abstract class ImplicitNumericConverter extends BaseTypeConverter
{

	/**
	 * {@inheritDoc}
	 */
	public Object convert(Class targetClass, Object obj,
			OperationContextInfo contextInfo)
	{
		Number number = (Number) obj;
		Object res = null;
		if (number != null)
		{
			// The target is matched by exact class equality, so a target such as Number reaches
			// the exception branch. A null input skips the whole chain and yields null.
			if (targetClass.equals(Double.class)
					|| targetClass.equals(double.class))
			{
				res = number.doubleValue();
			}
			else if (targetClass.equals(Float.class)
					|| targetClass.equals(float.class))
			{
				res = number.floatValue();
			}
			else if (targetClass.equals(Integer.class)
					|| targetClass.equals(int.class))
			{
				// Narrowing accessors follow Number's rules and truncate, so 3.9 gives 3.
				res = number.intValue();
			}
			else if (targetClass.equals(Long.class)
					|| targetClass.equals(long.class))
			{
				res = number.longValue();
			}
			else if (targetClass.equals(Byte.class)
					|| targetClass.equals(byte.class))
			{
				res = number.byteValue();
			}
			else if (targetClass.equals(Short.class)
					|| targetClass.equals(short.class))
			{
				res = number.shortValue();
			}
			else
			{
				throw new IllegalArgumentException(String.format(
						"Type of value %s is not supported", targetClass
								.toString()));
			}
		}
		return res;
	}

}
