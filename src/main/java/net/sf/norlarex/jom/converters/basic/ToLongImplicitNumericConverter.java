package net.sf.norlarex.jom.converters.basic;

/**
 * Converts other numeric values to Long;
 * 
 */
public class ToLongImplicitNumericConverter extends ImplicitNumericConverter
{

	/**
	 * Default constructor
	 */
	public ToLongImplicitNumericConverter()
	{
		this.toClasses.add(Long.class);
		// The sources are integral types narrower than long, so conversion is exact.
		this.fromClasses.add(Byte.class);
		this.fromClasses.add(Short.class);
		this.fromClasses.add(Integer.class);
	}
}
