/*
 * Loads a driver's GNSS positions over a time window from the GNSS_PLACE table into value objects
 * that only expose getters. The static loader binds the driver id and both bounds, reads the rows
 * in point-time order and wraps each row in an instance. A communication failure goes to the
 * shared timeout display and any other SQL error is logged. In both cases the caller gets the rows
 * read so far, possibly an empty list, instead of an exception.
 */
package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * Position GNSS d'un conducteur (table GNSS_PLACE), en degrés
 */
public class GNSSPlace
{
	public static final String table = "GNSS_PLACE";

	private Date pointTime = null;
	private double latitude = 0;
	private double longitude = 0;

	public GNSSPlace(Date pointTime, double latitude, double longitude)
	{
		this.pointTime = pointTime;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * @return les positions du conducteur de begin à end (compris), dans l'ordre du temps
	 */
	public static ArrayList<GNSSPlace> getGnssDriverPlaces(int driverId, Date begin, Date end)
	{
		ArrayList<GNSSPlace> toReturn = new ArrayList<GNSSPlace>();
		// BETWEEN includes both bounds, so a point stamped exactly at end is returned. ORDER BY
		// keeps the list chronological for callers that walk it in sequence.
		String sql = "SELECT POINT_TIME, LATITUDE, LONGITUDE FROM " + table + " WHERE DRIVER_ID=? AND POINT_TIME BETWEEN ? AND ? ORDER BY POINT_TIME";
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement(sql);
			stm.setInt(1, driverId);
			// Timestamp keeps the time of day of begin and end, so the window is cut to the
			// instant given rather than to whole days.
			stm.setTimestamp(2, new Timestamp(begin.getTime()));
			stm.setTimestamp(3, new Timestamp(end.getTime()));
			ResultSet rs = stm.executeQuery();
			while (rs.next())
				toReturn.add(new GNSSPlace(rs.getTimestamp("POINT_TIME"), rs.getDouble("LATITUDE"), rs.getDouble("LONGITUDE")));
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#GNSSPlace.getGnssDriverPlaces# " + ex);
		}
		return toReturn;
	}

	public Date getPointTime()
	{
		return pointTime;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
