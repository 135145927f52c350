/*
 * Reads the days of one calendar that fall within a date range and pairs each with its day-type
 * id. loadList binds the calendar id and both bounds as SQL dates, walks the rows in day order and
 * builds one instance per row. On a communication failure the shared timeout display is shown and
 * other SQL errors are logged. Either way the list read so far is returned instead of an
 * exception.
 */
package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Jour d'un calendrier (jour férié...) avec son type de jour
 */
public class GlobalCalendarDay
{
	public static final String table = "GLOBAL_CALENDAR_DAY";

	private int calendarId = 0;
	private Date date = null;
	private int dayTypeId = 0;

	public GlobalCalendarDay(int calendarId, Date date, int dayTypeId)
	{
		this.calendarId = calendarId;
		this.date = date;
		this.dayTypeId = dayTypeId;
	}

	/**
	 * @return les jours du calendrier de la période (jours compris), par date
	 */
	public static Vector<GlobalCalendarDay> loadList(int calendarId, Date begin, Date end)
	{
		Vector<GlobalCalendarDay> toReturn = new Vector<GlobalCalendarDay>();
		String sql = "SELECT CALENDAR_ID, DAY, DAY_TYPE_ID FROM " + table + " WHERE CALENDAR_ID=? AND DAY BETWEEN ? AND ? ORDER BY DAY";
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement(sql);
			stm.setInt(1, calendarId);
			// java.sql.Date carries only the day to the query, so the time of day in begin and end
			// does not narrow the range. Both end days are included by BETWEEN.
			stm.setDate(2, new java.sql.Date(begin.getTime()));
			stm.setDate(3, new java.sql.Date(end.getTime()));
			ResultSet rs = stm.executeQuery();
			while (rs.next())
				toReturn.add(new GlobalCalendarDay(rs.getInt("CALENDAR_ID"), new Date(rs.getDate("DAY").getTime()), rs.getInt("DAY_TYPE_ID")));
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#GlobalCalendarDay.loadList# " + ex);
		}
		return toReturn;
	}

	/**
	 * @return le jour, à minuit
	 */
	public Date getDate()
	{
		return date;
	}

	public int getDayTypeId()
	{
		return dayTypeId;
	}
}
