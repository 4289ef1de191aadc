/*
 * Double is the only target, and the byte, short, int, long and float wrappers are the sources.
 * Primitive source classes do not match these wrappers.
 */
package net.sf.norlarex.jom.converters.basic;

/**
 * Converts other numeric values to Double;
 * 
 * 
 */
public class ToDoubleImplicitNumericConverter extends ImplicitNumericConverter
{

	/**
	 * Default constructor
	 */
	public ToDoubleImplicitNumericConverter()
	{
		this.toClasses.add(Double.class);
		this.fromClasses.add(Byte.class);
		this.fromClasses.add(Short.class);
		this.fromClasses.add(Integer.class);
		this.fromClasses.add(Long.class);
		this.fromClasses.add(Float.class);
	}
}
