/*
 * Lists the vehicle usages of one driver that overlap a period, each with the vehicle's
 * registration. loadListDriver builds the query around an optional vehicle filter, binds the
 * bounds as strings and returns the rows ordered by usage start. Getters expose the vehicle key,
 * the registration and the usage's start and end. Failures go to the timeout display or the log
 * and leave the list with what was read so far.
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
 * Utilisation d'un véhicule par un conducteur (table t_vehicule_utilise), avec l'immatriculation du véhicule
 */
public class VehicleUsed
{
	public static final String table = "t_vehicule_utilise";

	private int cleVehicule = 0;
	private String immatriculation = null;
	private Date dateDebut = null;
	private Date dateFin = null;

	public VehicleUsed(int cleVehicule, String immatriculation, Date dateDebut, Date dateFin)
	{
		this.cleVehicule = cleVehicule;
		this.immatriculation = immatriculation;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
	}

	/**
	 * @param cleVehicule le véhicule (0 : tous)
	 * @param begin "yyyy-MM-dd" ou "yyyy-MM-dd HH:mm:ss"
	 * @param end "yyyy-MM-dd" (jour compris) ou "yyyy-MM-dd HH:mm:ss"
	 * @return les utilisations du conducteur qui touchent la période, dans l'ordre de leur début
	 */
	public static Vector<VehicleUsed> loadListDriver(int cleConducteur, int cleVehicule, String begin, String end)
	{
		Vector<VehicleUsed> toReturn = new Vector<VehicleUsed>();
		// A usage is kept when it ends at or after begin and starts at or before end, so usages
		// that straddle either bound are included. The LEFT JOIN keeps usages whose vehicle has no
		// row in t_vehicule; their registration is then null.
		String sql = "SELECT u.CLE_VEHICULE, v.IMMATRICULATION, u.DATE_DEBUT, u.DATE_FIN FROM " + table + " u LEFT JOIN t_vehicule v ON v.CLE_VEHICULE=u.CLE_VEHICULE"
				+ " WHERE u.CLE_CONDUCTEUR=? AND u.DATE_FIN>=? AND u.DATE_DEBUT<=?" + (cleVehicule != 0 ? " AND u.CLE_VEHICULE=?" : "") + " ORDER BY u.DATE_DEBUT";
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement(sql);
			stm.setInt(1, cleConducteur);
			stm.setString(2, begin);
			// A 10-character end is a bare day. Appending 23:59:59 turns it into a 19-character
			// datetime covering the whole day, while a full datetime is used as given.
			stm.setString(3, end.length() == 10 ? end + " 23:59:59" : end);
			// The fourth placeholder exists only when the vehicle filter was added to the SQL, so
			// this binding must follow the same cleVehicule test.
			if (cleVehicule != 0)
				stm.setInt(4, cleVehicule);
			ResultSet rs = stm.executeQuery();
			while (rs.next())
				toReturn.add(new VehicleUsed(rs.getInt("CLE_VEHICULE"), rs.getString("IMMATRICULATION"), rs.getTimestamp("DATE_DEBUT"), rs.getTimestamp("DATE_FIN")));
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#VehicleUsed.loadListDriver# " + ex);
		}
		return toReturn;
	}

	public int getCleVehicule()
	{
		return cleVehicule;
	}

	public String getImmatriculation()
	{
		return immatriculation;
	}

	public Date getDateDebut()
	{
		return dateDebut;
	}

	public Date getDateFin()
	{
		return dateFin;
	}
}
