package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Frais d'un conducteur pour un jour, selon une règle de frais
 */
public class DriverExpenses extends MainElement
{
	public static final String table = "DRIVER_EXPENSES";

	private int id = 0;
	private int driverId = 0;
	private java.util.Date day = null;
	private int expensesId = 0;
	private boolean active = true;
	/** véhicule et mission du frais (0 : aucun) */
	private int vehicleId = 0;
	private int missionId = 0;
	private float amount = 0;
	/** frais à l'étranger */
	private boolean outside = false;
	/** 1 : frais calculé automatiquement, 0 : saisi à la main */
	private int auto = 0;

	public DriverExpenses(int id, int driverId, java.util.Date day, int expensesId, boolean active, int vehicleId, int missionId,
			float amount, boolean outside, int auto)
	{
		this.id = id;
		this.driverId = driverId;
		this.day = day;
		this.expensesId = expensesId;
		this.active = active;
		this.vehicleId = vehicleId;
		this.missionId = missionId;
		this.amount = amount;
		this.outside = outside;
		this.auto = auto;
	}

	private static String getAllFields()
	{
		return "DRIVER_ID, DAY, EXPENSE_RULE_ID, ACTIVE, VEHICLE_ID, MISSION_ID, AMOUNT, OUTSIDE, AUTO";
	}

	private Object[] getValues()
	{
		return new Object[] { driverId, ConversionTime.dateToString(day, "yyyy-MM-dd"), expensesId, active ? 1 : 0,
				vehicleId, missionId, amount, outside ? 1 : 0, auto };
	}

	/**
	 * même frais : même conducteur, même jour, même règle
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DriverExpenses))
			return false;
		DriverExpenses tmp = (DriverExpenses) obj;
		return driverId == tmp.driverId && expensesId == tmp.expensesId
				&& ConversionTime.dateToString(day, "yyyy-MM-dd").equals(ConversionTime.dateToString(tmp.day, "yyyy-MM-dd"));
	}

	@Override
	public int hashCode()
	{
		return driverId * 31 + expensesId;
	}

	public void affiche()
	{
		TimsLogger.debug("#DriverExpenses# conducteur " + driverId + " le " + ConversionTime.dateToString(day, "yyyy-MM-dd")
				+ " règle " + expensesId + " : " + amount + (outside ? " (étranger)" : "") + (auto == 1 ? " auto" : ""));
	}

	/**
	 * @return la ligne du fichier de chargement en masse (valeurs séparées par des tabulations, colonnes de getAllFields)
	 */
	public String getInsertString()
	{
		return toLine(getValues());
	}

	/**
	 * @return la requête de chargement en masse d'un fichier de lignes getInsertString
	 */
	public static String getLoadSql()
	{
		return getLoadSql(table, getAllFields());
	}

	/**
	 * insère le frais (Oracle : clé de la séquence GEN_DRIVER_EXPENSES)
	 */
	public boolean insert()
	{
		return insertValues(table, "ID", getAllFields(), getValues());
	}

	/**
	 * supprime les frais du conducteur de la période (jours compris) ayant cette origine (1 : automatiques),
	 * sauf ceux des jours verrouillés quand l'utilisateur a le module EXPENSES_VALIDATION
	 */
	public static void deleteExpenses(int driverId, String begin, String end, int auto)
	{
		String sql = "DELETE FROM " + table + " WHERE DRIVER_ID=? AND DAY BETWEEN ? AND ? AND AUTO=?";
		if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION"))
			sql += " AND DAY NOT IN (SELECT DAY FROM " + ExpensesValidation.table + " WHERE DRIVER_ID=" + table + ".DRIVER_ID)";
		try
		{
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setInt(1, driverId);
			stm.setString(2, begin.substring(0, 10));
			stm.setString(3, end.substring(0, 10));
			stm.setInt(4, auto);
			stm.executeUpdate();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#DriverExpenses.deleteExpenses# " + ex);
		}
	}

	/**
	 * @param agencyId l'agence (0 : toutes)
	 * @param driverId le conducteur (0 : tous)
	 * @return les frais de la période (jours compris), par conducteur et par jour
	 */
	public static Vector<DriverExpenses> loadList(int agencyId, int driverId, java.util.Date begin, java.util.Date end)
	{
		Vector<DriverExpenses> toReturn = new Vector<DriverExpenses>();
		String sql = "SELECT ID, " + getAllFields() + " FROM " + table + " WHERE DAY BETWEEN ? AND ?"
				+ (agencyId != 0 ? " AND DRIVER_ID IN (SELECT CLE_CONDUCTEUR FROM " + Conducteur.table + " WHERE CLE_AGENCE=?)" : "") + (driverId != 0 ? " AND DRIVER_ID=?" : "") + " ORDER BY DRIVER_ID, DAY";
		try
		{
			PreparedStatement stm = getConnection().prepareStatement(sql);
			int x = 1;
			stm.setDate(x++, new Date(begin.getTime()));
			stm.setDate(x++, new Date(end.getTime()));
			if (agencyId != 0)
				stm.setInt(x++, agencyId);
			if (driverId != 0)
				stm.setInt(x++, driverId);
			ResultSet rs = stm.executeQuery();
			while (rs.next())
			{
				toReturn.add(new DriverExpenses(rs.getInt("ID"), rs.getInt("DRIVER_ID"), rs.getDate("DAY"), rs.getInt("EXPENSE_RULE_ID"),
						rs.getBoolean("ACTIVE"), rs.getInt("VEHICLE_ID"), rs.getInt("MISSION_ID"), rs.getFloat("AMOUNT"),
						rs.getBoolean("OUTSIDE"), rs.getInt("AUTO")));
			}
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#DriverExpenses.loadList# " + ex);
		}
		return toReturn;
	}

	public int getId()
	{
		return id;
	}

	public int getExpensesId()
	{
		return expensesId;
	}

	public boolean isOutside()
	{
		return outside;
	}

	public float getAmount()
	{
		return amount;
	}
}
