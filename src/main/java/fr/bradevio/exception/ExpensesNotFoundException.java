/*
 * Checked exception, with or without a message, thrown when an expense rule lookup finds nothing.
 */
package fr.bradevio.exception;

public class ExpensesNotFoundException extends Exception
{
	public ExpensesNotFoundException()
	{
		super();
	}

	public ExpensesNotFoundException(String message)
	{
		super(message);
	}
}
