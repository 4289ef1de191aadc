package net.sf.norlarex.jom.converters.basic;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sf.norlarex.jom.converters.BaseTypeConverter;
import net.sf.norlarex.jom.info.OperationContextInfo;

/**
 * Converter of date values
 * 
 */
public class DatesConverter extends BaseTypeConverter
{

	/**
	 * Default constructor
	 */
	public DatesConverter()
	{
		// Both sets list the same five types, so any pair among them is accepted, including
		// same-type copies. Subclasses of these types also pass as sources.
		this.toClasses.add(Date.class);
		this.toClasses.add(java.sql.Date.class);
		this.toClasses.add(Timestamp.class);
		this.toClasses.add(Calendar.class);
		this.toClasses.add(GregorianCalendar.class);
		this.fromClasses.add(Date.class);
		this.fromClasses.add(java.sql.Date.class);
		this.fromClasses.add(Timestamp.class);
		this.fromClasses.add(Calendar.class);
		this.fromClasses.add(GregorianCalendar.class);
	}

	/**
	 * Gets time in milliseconds from source value
	 * 
	 * @param obj
	 *            - source value
	 * @return time in milliseconds
	 */
	protected Long getTimeInMillis(Object obj)
	{
		Long timeInMillis = null;
		// Timestamp and java.sql.Date are Date subclasses and take this branch. Any other type
		// leaves the result null.
		if (obj instanceof Date)
		{
			timeInMillis = ((Date) obj).getTime();
		}
		else if (obj instanceof Calendar)
		{
			timeInMillis = ((Calendar) obj).getTime().getTime();
		}
		return timeInMillis;
	}

	/**
	 * Converts the value of time in milliseconds to target type value
	 * 
	 * @param targetClass
	 *            - target type
	 * @param timeInMillis
	 *            - time in milliseconds
	 * @return converted value
	 */
	protected Object convertToTargetDate(Class targetClass, long timeInMillis)
	{
		Object res = null;
		// Target matching uses exact class equality, so a target that only subclasses a listed
		// type gets null.
		if (Date.class.equals(targetClass))
		{
			res = new Date(timeInMillis);
		}
		if (java.sql.Date.class.equals(targetClass))
		{
			res = new java.sql.Date(timeInMillis);
		}
		if (Timestamp.class.equals(targetClass))
		{
			res = new Timestamp(timeInMillis);
		}
		if (Calendar.class.equals(targetClass))
		{
			// Both calendar branches build the result with the default time zone and locale.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(timeInMillis));
			res = c;
		}
		if (GregorianCalendar.class.equals(targetClass))
		{
			Calendar c = new GregorianCalendar();
			c.setTime(new Date(timeInMillis));
			res = c;
		}
		return res;
	}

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
		// Unboxing into long throws NullPointerException when obj is neither a Date nor a
		// Calendar.
		long timeInMillis = getTimeInMillis(obj);
		return convertToTargetDate(targetClass, timeInMillis);
	}

}
