/*
 * Plain checked exception, built with or without a message.
 */
package fr.bradevio.exception;

public class TypeContratNotFoundException extends Exception
{
	public TypeContratNotFoundException()
	{
		super();
	}

	public TypeContratNotFoundException(String message)
	{
		super(message);
	}
}
