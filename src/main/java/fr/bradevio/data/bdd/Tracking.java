/*
 * Records one user action on a table as a row of TRACKING. The constructor captures the user,
 * table name, action code, date and text. insert passes them in column order to the base class's
 * insertValues, which on Oracle also fills ID from the sequence. The date must be non-null by
 * then, since its time is turned into a Timestamp.
 */
package fr.bradevio.data.bdd;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Trace d'une action d'un utilisateur sur une table
 */
public class Tracking extends MainElement
{
	public static final String table = "TRACKING";

	private int id = 0;
	private int user = 0;
	private String tableName = null;
	private int action = 0;
	private Date date = null;
	private String text = null;

	public Tracking(int id, int user, String tableName, int action, Date date, String text)
	{
		this.id = id;
		this.user = user;
		this.tableName = tableName;
		this.action = action;
		this.date = date;
		this.text = text;
	}

	public boolean insert()
	{
		return insertValues(table, "ID", "USER_ID, TABLE_NAME, ACTION, DATE_ACTION, TEXT",
				new Object[] { user, tableName, action, new Timestamp(date.getTime()), text });
	}

	public int getId()
	{
		return id;
	}
}
