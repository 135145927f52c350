package fr.bradevio.exception;

/**
 * Checked exception holding only an optional message; it adds no state or behaviour to Exception.
 */
public class DriverNotFoundException extends Exception
{
	public DriverNotFoundException()
	{
		super();
	}

	public DriverNotFoundException(String message)
	{
		super(message);
	}
}
