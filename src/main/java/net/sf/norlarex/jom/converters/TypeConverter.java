package net.sf.norlarex.jom.converters;

import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Interface for point of expansion, which allows user to be in the process of
 * the conversion beans and properties. 
 * It's using only for convert values to target type, for the following merge 
 * or copy it's using the converted value
 * 
 * 
 */
public interface TypeConverter extends MarkersUser
{

	/**
	 * Shows possible this converter convert src's property type to 
	 * appropriate target's property type.
	 */
	public boolean canConvert(Class from,Class to);
	
	/**
	 * Converts the source value to the type of targetClass
	 * 
	 * @param targetClass - target class  
	 * @param obj - converted value
	 * @param contextInfo
	 *            - information about an operation
	 * @return converted value
	 */
	public Object convert(Class targetClass, Object obj,OperationContextInfo contextInfo);
}
