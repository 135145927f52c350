package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DayTypeNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * Type de jour (table t_jour_type) : CP, RC, JF... et la façon de le compter
 */
public class JourType
{
	public static final String table = "t_jour_type";

	private int cleJourType = 0;
	private String code = null;
	/** le jour vaut au moins la valeur moyenne d'un jour travaillé */
	private boolean avgValue = false;
	private boolean paid = false;
	/** compte dans les heures sup */
	private boolean generateHS = false;
	/** compte dans les repos compensateurs */
	private boolean generateRC = false;

	public JourType(int cleJourType, String code, boolean avgValue, boolean paid, boolean generateHS, boolean generateRC)
	{
		this.cleJourType = cleJourType;
		this.code = code;
		this.avgValue = avgValue;
		this.paid = paid;
		this.generateHS = generateHS;
		this.generateRC = generateRC;
	}

	/**
	 * @throws DayTypeNotFoundException s'il n'existe pas
	 */
	public static JourType getDayType(int cle) throws DayTypeNotFoundException
	{
		String sql = "SELECT CLE_JOUR_TYPE, CODE, VALEUR_MOYENNE, PAYE, GENERE_HS, GENERE_RC FROM " + table + " WHERE CLE_JOUR_TYPE=?";
		JourType toReturn = null;
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement(sql);
			stm.setInt(1, cle);
			ResultSet rs = stm.executeQuery();
			if (rs.next())
			{
				toReturn = new JourType(rs.getInt("CLE_JOUR_TYPE"), rs.getString("CODE"), rs.getBoolean("VALEUR_MOYENNE"),
						rs.getBoolean("PAYE"), rs.getBoolean("GENERE_HS"), rs.getBoolean("GENERE_RC"));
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
			TimsLogger.warn("#JourType.getDayType# " + ex);
		}
		if (toReturn == null)
			throw new DayTypeNotFoundException("Type de jour " + cle);
		return toReturn;
	}

	/**
	 * @return true si le conducteur faisait partie de la société ce jour là
	 */
	public boolean shouldPay(Conducteur driver, Date day)
	{
		return (driver.getDateEntree() == null || !day.before(driver.getDateEntree()))
				&& (driver.getDateSortie() == null || !day.after(driver.getDateSortie()));
	}

	public String getCode()
	{
		return code;
	}

	public boolean isAvgValue()
	{
		return avgValue;
	}

	public boolean isPaid()
	{
		return paid;
	}

	public boolean isGenerateHS()
	{
		return generateHS;
	}

	public boolean isGenerateRC()
	{
		return generateRC;
	}
}
