package fr.bradevio.exception;

/**
 * Checked exception with an optional message; JourType.getDayType throws it when no day type row
 * is read.
 */
public class DayTypeNotFoundException extends Exception
{
	public DayTypeNotFoundException()
	{
		super();
	}

	public DayTypeNotFoundException(String message)
	{
		super(message);
	}
}
