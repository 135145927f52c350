/*
 * Looks up the paid share of an activity type, as a percentage, from t_type_activite.
 * getActivityType queries the PAID_PERCENTAGE column for the key and wraps the first row found in
 * an instance. It returns null when no row matches and also when the query fails. Communication
 * failures go to the shared timeout display and other SQL errors are logged.
 */
package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import transpo.system.TimsLogger;

/**
 * Type d'activité (table t_type_activite) : 1 conduite, 2 travail, 3 disponibilité, 4 repos, 7 inconnu...
 */
public class TypeActivite
{
	public static final String table = "t_type_activite";

	/** part payée de l'activité, en % */
	private int paidPercentage = 0;

	public TypeActivite(int paidPercentage)
	{
		this.paidPercentage = paidPercentage;
	}

	/**
	 * @return le type lu en base, null s'il n'existe pas
	 */
	public static TypeActivite getActivityType(int cleType)
	{
		TypeActivite toReturn = null;
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement("SELECT PAID_PERCENTAGE FROM " + table + " WHERE CLE_TYPE=?");
			stm.setInt(1, cleType);
			ResultSet rs = stm.executeQuery();
			// Only the first row is read, so a key matching several rows yields the percentage of
			// whichever the database returns first.
			if (rs.next())
				toReturn = new TypeActivite(rs.getInt("PAID_PERCENTAGE"));
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#TypeActivite.getActivityType# " + ex);
		}
		return toReturn;
	}

	public int getPaidPercentage()
	{
		return paidPercentage;
	}
}
