/*
 * Holds a driver's keys, identity, home position, and company entry and exit dates. getDriver
 * finds a driver by key in one of two ways: by scanning a list the caller has already loaded, or,
 * when that list is null, by reading one t_conducteur row. Both ways end in
 * DriverNotFoundException when nothing matches, so callers get either a driver or an exception,
 * never null.
 */
package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DriverNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Conducteur (table t_conducteur)
 */
public class Conducteur
{
	public static final String table = "t_conducteur";

	private int cleConducteur = 0;
	private int cleAgence = 0;
	private String nom = null;
	private String prenom = null;
	private String matricule = null;
	private int cleTypePersonnel = 0;
	private int cleTypeConducteur = 0;
	private int cleTypeContrat = 0;
	private int calendarId = 0;
	/** domicile du conducteur */
	private float latitude = 0;
	private float longitude = 0;
	/** dates d'entrée et de sortie de la société (null : non renseignée) */
	private Date dateEntree = null;
	private Date dateSortie = null;

	public Conducteur(int cleConducteur, int cleAgence, String nom, String prenom, String matricule, int cleTypePersonnel,
			int cleTypeConducteur, int cleTypeContrat, int calendarId, float latitude, float longitude, Date dateEntree, Date dateSortie)
	{
		this.cleConducteur = cleConducteur;
		this.cleAgence = cleAgence;
		this.nom = nom;
		this.prenom = prenom;
		this.matricule = matricule;
		this.cleTypePersonnel = cleTypePersonnel;
		this.cleTypeConducteur = cleTypeConducteur;
		this.cleTypeContrat = cleTypeContrat;
		this.calendarId = calendarId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.dateEntree = dateEntree;
		this.dateSortie = dateSortie;
	}

	/**
	 * trouve un conducteur dans la liste donnée, ou dans la base si la liste est null
	 * @throws DriverNotFoundException s'il n'existe pas
	 */
	public static Conducteur getDriver(Vector<Conducteur> list, int cle) throws DriverNotFoundException
	{
		// A non-null list is the only place searched, even when it is empty, so a key missing from
		// it throws at once without querying the base.
		if (list != null)
		{
			for (Conducteur tmp : list)
			{
				// The first driver with a matching key is returned, and any later duplicates in
				// the list are ignored.
				if (tmp.getCleConducteur() == cle)
					return tmp;
			}
			throw new DriverNotFoundException("Conducteur " + cle);
		}
		String sql = "SELECT CLE_CONDUCTEUR, CLE_AGENCE, NOM, PRENOM, MATRICULE, CLE_TYPE_PERSONNEL, CLE_TYPE_CONDUCTEUR, "
				+ "CLE_TYPE_CONTRAT, CALENDAR_ID, LATITUDE, LONGITUDE, DATE_ENTREE, DATE_SORTIE FROM " + table + " WHERE CLE_CONDUCTEUR=?";
		try
		{
			PreparedStatement stm = MainElement.getConnection().prepareStatement(sql);
			stm.setInt(1, cle);
			ResultSet rs = stm.executeQuery();
			Conducteur toReturn = null;
			if (rs.next())
			{
				// Columns are read by name, so their order in the SELECT can change. getDate
				// returns null for an empty DATE_ENTREE or DATE_SORTIE, which matches the fields'
				// meaning of not filled in.
				toReturn = new Conducteur(rs.getInt("CLE_CONDUCTEUR"), rs.getInt("CLE_AGENCE"), rs.getString("NOM"),
						rs.getString("PRENOM"), rs.getString("MATRICULE"), rs.getInt("CLE_TYPE_PERSONNEL"),
						rs.getInt("CLE_TYPE_CONDUCTEUR"), rs.getInt("CLE_TYPE_CONTRAT"), rs.getInt("CALENDAR_ID"),
						rs.getFloat("LATITUDE"), rs.getFloat("LONGITUDE"), rs.getDate("DATE_ENTREE"), rs.getDate("DATE_SORTIE"));
			}
			rs.close();
			stm.close();
			// The result set and statement are closed before returning, so they are released on
			// the found path. A key with no row falls through to the exception at the end.
			if (toReturn != null)
				return toReturn;
		}
		catch (CommunicationsException ex)
		{
			// A dropped connection and other SQL errors are reported and then turned into
			// DriverNotFoundException like a missing key, so callers cannot tell these cases
			// apart.
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#Conducteur.getDriver# " + ex);
		}
		throw new DriverNotFoundException("Conducteur " + cle);
	}

	public int getCleConducteur()
	{
		return cleConducteur;
	}

	public int getCleAgence()
	{
		return cleAgence;
	}

	public String getNom()
	{
		return nom;
	}

	public String getPrenom()
	{
		return prenom;
	}

	public String getMatricule()
	{
		return matricule;
	}

	public int getCleTypePersonnel()
	{
		return cleTypePersonnel;
	}

	public int getCleTypeConducteur()
	{
		return cleTypeConducteur;
	}

	public int getCleTypeContrat()
	{
		return cleTypeContrat;
	}

	public int getCalendarId()
	{
		return calendarId;
	}

	public float getLatitude()
	{
		return latitude;
	}

	public float getLongitude()
	{
		return longitude;
	}

	public Date getDateEntree()
	{
		return dateEntree;
	}

	public Date getDateSortie()
	{
		return dateSortie;
	}
}
