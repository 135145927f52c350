package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import transpo.system.TimsLogger;

/**
 * Type de contrat d'un conducteur (table t_type_contrat) : durées en minutes
 */
public class TypeContrat
{
	public static final String table = "t_type_contrat";

	private int cleTypeContrat = 0;
	/** valeur d'un jour */
	private int dailyValue = 0;
	/** 1 : heures sup calculées à la semaine */
	private int calculationType = 0;
	/** heures du contrat pour une semaine */
	private int contractHour = 0;
	/** seuils de la semaine : fin des heures normales, des HE 25%, des HS 25% */
	private int seuilHN = 0;
	private int seuilHE = 0;
	private int seuilHS25 = 0;

	public TypeContrat(int cleTypeContrat, int dailyValue, int calculationType, int contractHour, int seuilHN, int seuilHE,
			int seuilHS25)
	{
		this.cleTypeContrat = cleTypeContrat;
		this.dailyValue = dailyValue;
		this.calculationType = calculationType;
		this.contractHour = contractHour;
		this.seuilHN = seuilHN;
		this.seuilHE = seuilHE;
		this.seuilHS25 = seuilHS25;
	}

	/**
	 * @throws TypeContratNotFoundException s'il n'existe pas
	 */
	public static TypeContrat getTypeContrat(int cle) throws TypeContratNotFoundException
	{
		String sql = "SELECT CLE_TYPE_CONTRAT, VALEUR_JOUR, TYPE_CALCUL, HEURE_CONTRAT, SEUIL_HN, SEUIL_HE, SEUIL_HS25 FROM " + table
				+ " WHERE CLE_TYPE_CONTRAT=?";
		TypeContrat toReturn = null;
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement(sql);
			stm.setInt(1, cle);
			ResultSet rs = stm.executeQuery();
			if (rs.next())
			{
				toReturn = new TypeContrat(rs.getInt("CLE_TYPE_CONTRAT"), rs.getInt("VALEUR_JOUR"), rs.getInt("TYPE_CALCUL"),
						rs.getInt("HEURE_CONTRAT"), rs.getInt("SEUIL_HN"), rs.getInt("SEUIL_HE"), rs.getInt("SEUIL_HS25"));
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
			TimsLogger.warn("#TypeContrat.getTypeContrat# " + ex);
		}
		if (toReturn == null)
			throw new TypeContratNotFoundException("Type de contrat " + cle);
		return toReturn;
	}

	public int getDailyValue()
	{
		return dailyValue;
	}

	public int getCalculationType()
	{
		return calculationType;
	}

	public int getContractHour()
	{
		return contractHour;
	}

	/**
	 * @param seuil le seuil voulu, -1 : celui du contrat
	 */
	public int getSeuilHN(int seuil)
	{
		return seuil == -1 ? seuilHN : seuil;
	}

	/**
	 * @param seuil le seuil voulu, -1 : celui du contrat
	 */
	public int getSeuilHE(int seuil)
	{
		return seuil == -1 ? seuilHE : seuil;
	}

	/**
	 * @param seuil le seuil voulu, -1 : celui du contrat
	 */
	public int getSeuilHS25(int seuil)
	{
		return seuil == -1 ? seuilHS25 : seuil;
	}
}
