package net.sf.norlarex.jom.converters;

import java.util.List;

import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Interface for point of expansion, which allows user to be in the process of
 * the conversion beans and properties. It can be used, e.g., for determine the
 * value of the property depending on the values of other properties or beans.
 * 
 * 
 */
public interface PropertyConverter extends MarkersUser
{

	/**
	 * Converts the value and sets the value to target property
	 * 
	 * @param value
	 *            - converted value
	 * @param contextInfo
	 *            - information about an operation
	 * @return converted value
	 */
	Object convertFrom(List<Object> value, OperationContextInfo contextInfo);

	/**
	 * Converts the value from source property to target property
	 * 
	 * @param value
	 *            - converted value
	 * @param contextInfo
	 *            - information about an operation
	 * @return converted value
	 */
	Object convertTo(Object value, OperationContextInfo contextInfo);

}
