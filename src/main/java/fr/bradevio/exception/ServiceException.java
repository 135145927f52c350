/*
 * Plain checked exception, built with or without a message.
 */
package fr.bradevio.exception;

public class ServiceException extends Exception
{
	public ServiceException()
	{
		super();
	}

	public ServiceException(String message)
	{
		super(message);
	}
}
