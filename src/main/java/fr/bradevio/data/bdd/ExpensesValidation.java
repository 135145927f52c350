package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * Jours dont les frais d'un conducteur sont validés, donc verrouillés (table EXPENSES_VALIDATION)
 */
public class ExpensesValidation
{
	public static final String table = "EXPENSES_VALIDATION";

	/**
	 * @return true si les frais du conducteur pour ce jour sont verrouillés
	 */
	public static boolean checkLocked(Date day, int driverId)
	{
		boolean toReturn = false;
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement("SELECT ID FROM " + table + " WHERE DRIVER_ID=? AND DAY=?");
			stm.setInt(1, driverId);
			stm.setDate(2, new java.sql.Date(day.getTime()));
			ResultSet rs = stm.executeQuery();
			toReturn = rs.next();
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#ExpensesValidation.checkLocked# " + ex);
		}
		return toReturn;
	}
}
