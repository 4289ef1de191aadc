/*
 * Turns a string into the target enum's constant of exactly that name.
 */
package net.sf.norlarex.jom.converters.basic;

import net.sf.norlarex.jom.converters.TypeConverter;
import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Converter of string to enum values
 * 
 */
public class StringToEnumConverter implements TypeConverter
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object convert(Class targetClass, Object obj,
			OperationContextInfo contextInfo)
	{
		if (obj == null)
		{
			return null;
		}
		// The name must match in case. An unknown name makes Enum.valueOf throw
		// IllegalArgumentException.
		return Enum.valueOf(targetClass, (String) obj);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canConvert(Class fromClass, Class toClass)
	{
		return String.class.equals(fromClass) && toClass.isEnum();
	}

}
