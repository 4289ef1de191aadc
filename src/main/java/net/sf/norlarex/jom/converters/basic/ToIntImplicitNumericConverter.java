package net.sf.norlarex.jom.converters.basic;

/**
 * Converts other numeric values to Integer;
 * 
 */
public class ToIntImplicitNumericConverter extends ImplicitNumericConverter
{

	/**
	 * Default constructor; 
	 */
	public ToIntImplicitNumericConverter()
	{
		this.toClasses.add(Integer.class);
		// Only Byte and Short sources, so every value fits exactly.
		this.fromClasses.add(Byte.class);
		this.fromClasses.add(Short.class);
	}
}
