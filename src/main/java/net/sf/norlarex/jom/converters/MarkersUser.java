package net.sf.norlarex.jom.converters;

/**
 * Marker interface, which will be used for presenting special symbolic
 * constants
 */
public interface MarkersUser
{

	/**
	 * This marker is used for ignorance current property. This is used when
	 * some property must be changed, but not from the corresponded originator,
	 * but from a some else property. Return this marker to not cause property
	 * to change.
	 */
	final Object EQUAL_TO_DESTINATION_MARKER = new EqualToDestinationMarker();

	/**
	 * Equal to destination marker class
	 */
	final class EqualToDestinationMarker
	{
		/**
		 * The private constructor leaves EQUAL_TO_DESTINATION_MARKER as the only instance, so
		 * callers can compare against it by identity.
		 */
		private EqualToDestinationMarker()
		{

		}
	}

}
