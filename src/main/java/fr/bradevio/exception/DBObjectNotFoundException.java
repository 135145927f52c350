package fr.bradevio.exception;

/**
 * Checked exception holding only an optional message; it adds no state or behaviour to Exception.
 */
public class DBObjectNotFoundException extends Exception
{
	public DBObjectNotFoundException()
	{
		super();
	}

	public DBObjectNotFoundException(String message)
	{
		super(message);
	}
}
