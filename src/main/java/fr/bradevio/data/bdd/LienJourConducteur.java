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
 * Jour d'un conducteur (absence, repos...) avec son type de jour (table t_lien_jour_conducteur)
 */
public class LienJourConducteur
{
	public static final String table = "t_lien_jour_conducteur";

	private int cleLien = 0;
	private int cleConducteur = 0;
	private int cleJourType = 0;
	/** durée en minutes (0 : non renseignée) */
	private int duree = 0;
	private Date dateJour = null;
	/** heures de début et de fin en minutes du jour */
	private int heureDebut = 0;
	private int heureFin = 0;
	/** 2 : absence */
	private int type = 0;

	public LienJourConducteur()
	{
	}

	public void setValues(int cleLien, int cleConducteur, int cleJourType, int duree, Date dateJour, int heureDebut, int heureFin,
			int type)
	{
		this.cleLien = cleLien;
		this.cleConducteur = cleConducteur;
		this.cleJourType = cleJourType;
		this.duree = duree;
		this.dateJour = dateJour;
		this.heureDebut = heureDebut;
		this.heureFin = heureFin;
		this.type = type;
	}

	/**
	 * @param agency l'agence des conducteurs (0 : toutes)
	 * @return les jours de la période (jours compris), groupés par conducteur dans l'ordre de drivers, par date pour un conducteur
	 */
	public static Vector<LienJourConducteur> loadList(int agency, Vector<Conducteur> drivers, Date begin, Date end)
	{
		Vector<LienJourConducteur> toReturn = new Vector<LienJourConducteur>();
		String sql = "SELECT CLE_LIEN, CLE_CONDUCTEUR, CLE_JOUR_TYPE, DUREE, DATE_JOUR, HEURE_DEBUT, HEURE_FIN, TYPE FROM " + table
				+ " WHERE CLE_CONDUCTEUR=? AND DATE_JOUR BETWEEN ? AND ? ORDER BY DATE_JOUR, CLE_LIEN";
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement(sql);
			for (Conducteur driver : drivers)
			{
				if (agency != 0 && driver.getCleAgence() != agency)
					continue;
				stm.setInt(1, driver.getCleConducteur());
				stm.setDate(2, new java.sql.Date(begin.getTime()));
				stm.setDate(3, new java.sql.Date(end.getTime()));
				ResultSet rs = stm.executeQuery();
				while (rs.next())
				{
					LienJourConducteur tmp = new LienJourConducteur();
					tmp.setValues(rs.getInt("CLE_LIEN"), rs.getInt("CLE_CONDUCTEUR"), rs.getInt("CLE_JOUR_TYPE"), rs.getInt("DUREE"),
							new Date(rs.getDate("DATE_JOUR").getTime()), rs.getInt("HEURE_DEBUT"), rs.getInt("HEURE_FIN"), rs.getInt("TYPE"));
					toReturn.add(tmp);
				}
				rs.close();
			}
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#LienJourConducteur.loadList# " + ex);
		}
		return toReturn;
	}

	public int getCleConducteur()
	{
		return cleConducteur;
	}

	public int getCleJourType()
	{
		return cleJourType;
	}

	/**
	 * @param defaultValue la durée à prendre quand le jour n'en a pas
	 */
	public int getDuree(int defaultValue)
	{
		return duree == 0 ? defaultValue : duree;
	}

	/**
	 * @return le jour, à minuit
	 */
	public Date getDateJour()
	{
		return dateJour;
	}

	public int getType()
	{
		return type;
	}
}
