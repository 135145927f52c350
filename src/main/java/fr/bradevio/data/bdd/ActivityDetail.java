package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * Activité payée d'un conducteur avec le véhicule utilisé (table ACTIVITY_DETAIL)
 */
public class ActivityDetail extends MainElement
{
	public static final String table = "ACTIVITY_DETAIL";

	private int id = 0;
	private Date begin = null;
	private Date end = null;
	private int driverId = 0;
	private int vehicleId = 0;
	private String registration = null;
	private int activityType = 0;
	private float distance = 0;

	public ActivityDetail(int id, Date begin, Date end, int driverId, int vehicleId, String registration, int activityType, float distance)
	{
		this.id = id;
		this.begin = begin;
		this.end = end;
		this.driverId = driverId;
		this.vehicleId = vehicleId;
		this.registration = registration;
		this.activityType = activityType;
		this.distance = distance;
	}

	private static String getAllFields()
	{
		return "DRIVER_ID, BEGIN_TIME, END_TIME, VEHICLE_ID, REGISTRATION, ACTIVITY_TYPE, DISTANCE";
	}

	private Object[] getValues()
	{
		return new Object[] { driverId, ConversionTime.dateToString(begin, "yyyy-MM-dd HH:mm:ss"),
				ConversionTime.dateToString(end, "yyyy-MM-dd HH:mm:ss"), vehicleId, registration, activityType, distance };
	}

	/**
	 * @return la ligne du fichier de chargement en masse (valeurs séparées par des tabulations, colonnes de getAllFields)
	 */
	public String getSqlString()
	{
		return toLine(getValues());
	}

	/**
	 * @return la requête de chargement en masse d'un fichier de lignes getSqlString
	 */
	public static String getLoadSql()
	{
		return getLoadSql(table, getAllFields());
	}

	/**
	 * insère le détail (Oracle : clé de la séquence GEN_ACTIVITY_DETAIL)
	 */
	public boolean insert()
	{
		return insertValues(table, "ID", getAllFields(), getValues());
	}

	/**
	 * supprime les détails du conducteur commençant de begin à end
	 * @param end "yyyy-MM-dd" (jour compris) ou "yyyy-MM-dd HH:mm:ss" (compris)
	 */
	public static void deleteAll(int driverId, String begin, String end)
	{
		try
		{
			PreparedStatement stm = getConnection().prepareStatement("DELETE FROM " + table + " WHERE DRIVER_ID=? AND BEGIN_TIME BETWEEN ? AND ?");
			stm.setInt(1, driverId);
			stm.setString(2, begin);
			stm.setString(3, end.length() == 10 ? end + " 23:59:59" : end);
			stm.executeUpdate();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#ActivityDetail.deleteAll# " + ex);
		}
	}

	public int getId()
	{
		return id;
	}
}
