package net.sf.norlarex.jom.converters.basic;

/**
 * Converts other numeric values to Short;
 * 
 */
public class ToShortImplicitNumericConverter extends ImplicitNumericConverter
{

	/**
	 * Default constructor
	 */
	public ToShortImplicitNumericConverter()
	{
		this.toClasses.add(Short.class);
		// Byte is the only source, and every byte value fits a short.
		this.fromClasses.add(Byte.class);
	}
}
