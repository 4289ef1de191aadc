/*
 * Float is the target, and the four integral wrappers are the sources. Double is not a source, so
 * canConvert rejects Double to Float.
 */
package net.sf.norlarex.jom.converters.basic;

/**
 * Converts other numeric values to Float;
 * 
 * 
 */
public class ToFloatImplicitNumericConverter extends ImplicitNumericConverter
{

	/**
	 * Default constructor
	 */
	public ToFloatImplicitNumericConverter()
	{
		this.toClasses.add(Float.class);
		this.fromClasses.add(Byte.class);
		this.fromClasses.add(Short.class);
		this.fromClasses.add(Integer.class);
		this.fromClasses.add(Long.class);
	}
}
