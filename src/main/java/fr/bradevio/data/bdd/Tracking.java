package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.SQLException;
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
		String sql = "INSERT INTO " + table + " (USER_ID, TABLE_NAME, ACTION, DATE_ACTION, TEXT) VALUES (?,?,?,?,?)";
		try
		{
			statement = getConnection().prepareStatement(sql);
			statement.setInt(1, user);
			statement.setString(2, tableName);
			statement.setInt(3, action);
			statement.setTimestamp(4, new Timestamp(date.getTime()));
			statement.setString(5, text);
			statement.executeUpdate();
			statement.close();
			return true;
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public int getId()
	{
		return id;
	}
}
