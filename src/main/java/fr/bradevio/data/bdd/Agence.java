/*
 * Holds an agency's key, description and coordinates. getAgence builds one from a single t_agence
 * row, and toString returns the description, so the description is what appears wherever the
 * object is turned into text.
 */
package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import transpo.system.TimsLogger;

/**
 * Agence de la société
 */
public class Agence
{
	private int cleAgence = 0;
	private String description = null;
	/** position de l'agence (degrés) */
	private float latitude = 0;
	private float longitude = 0;

	public Agence(int cleAgence, String description)
	{
		this.cleAgence = cleAgence;
		this.description = description;
	}

	/**
	 * @return l'agence lue en base (table t_agence), null si elle n'existe pas
	 */
	public static Agence getAgence(int cleAgence)
	{
		Agence toReturn = null;
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement("SELECT DESCRIPTION, LATITUDE, LONGITUDE FROM t_agence WHERE CLE_AGENCE=?");
			stm.setInt(1, cleAgence);
			ResultSet rs = stm.executeQuery();
			if (rs.next())
			{
				toReturn = new Agence(cleAgence, rs.getString("DESCRIPTION"));
				// Latitude and longitude are set only here; the public constructor leaves them at
				// 0, so an agency built by hand has coordinates 0,0.
				toReturn.latitude = rs.getFloat("LATITUDE");
				toReturn.longitude = rs.getFloat("LONGITUDE");
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			// A lost connection or any other SQL error is reported rather than thrown, and the
			// method then returns null just as it does for an unknown key.
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#Agence.getAgence# " + ex);
		}
		return toReturn;
	}

	public int getCleAgence()
	{
		return cleAgence;
	}

	public String getDescription()
	{
		return description;
	}

	public float getLatitude()
	{
		return latitude;
	}

	public float getLongitude()
	{
		return longitude;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
