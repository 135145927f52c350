/*
 * Holds a table name and a Constants.ACTION_TYPE, both set once in the constructor, that
 * BddTransport.fireDBChanged hands to each listener.
 */
package fr.bradevio.data;

import transpo.system.util.Constants;

/**
 * Changement d'une table de la base
 */
public class BddEvent
{
	private String table;
	private Constants.ACTION_TYPE action;

	public BddEvent(String table, Constants.ACTION_TYPE action)
	{
		this.table = table;
		this.action = action;
	}

	public String getTable()
	{
		return table;
	}

	public Constants.ACTION_TYPE getAction()
	{
		return action;
	}
}
