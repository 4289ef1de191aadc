/*
 * Maps a constant of one enum type onto the constant with the same name in the target enum.
 */
package net.sf.norlarex.jom.converters.basic;

import net.sf.norlarex.jom.converters.TypeConverter;
import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Converter of enum values
 * 
 */
public class EnumsConverter implements TypeConverter
{

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Object convert(Class targetClass, Object obj,
			OperationContextInfo contextInfo)
	{
		if (obj == null)
		{
			return null;
		}
		// Enum.valueOf throws IllegalArgumentException when the target enum has no constant of
		// that name.
		return Enum.valueOf(targetClass, ((Enum) obj).name());
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean canConvert(Class from, Class to)
	{
		return from.isEnum() && to.isEnum();
	}

}
