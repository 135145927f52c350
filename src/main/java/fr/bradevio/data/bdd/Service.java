/*
 * Holds one driver service (a span of work ending in daily rest) with its durations in minutes,
 * and moves it to and from the t_service table. Each end is kept as a day string plus minutes of
 * the day, which getBeginDate and getEndDate join into datetime text. getValues lists the fields
 * in the order of getAllFields, and that shared order feeds both the single insert through the
 * base class and the tab-separated bulk-load line. getService reads services back for a set of
 * drivers, splitting timestamps into day and minutes again. getPreviousService and getNextService
 * find the nearest service start on either side of a date.
 */
package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Service d'un conducteur : travail terminé par un repos journalier (durées en minutes)
 */
public class Service extends MainElement
{
	public static final String table = "t_service";

	/**
	 * No constructor or loader here assigns id, so getId reports 0 for instances built by this
	 * class, including those from getService.
	 */
	private int id = 0;
	private int driverId = 0;
	/** jours de début et de fin (yyyy-MM-dd), heures en minutes du jour */
	private String dateDebut = null;
	private String dateFin = null;
	/**
	 * heureDebut and heureFin count minutes since midnight, as minutes() computes them from a
	 * timestamp: 08:30 gives 8 × 60 + 30 = 510.
	 */
	private int heureDebut = 0;
	private int heureFin = 0;
	/** conduite, travail, disponibilité, repos (coupures), DE, inconnu, autres activités */
	private int dureeC = 0;
	private int dureeT = 0;
	private int dureeD = 0;
	private int dureeR = 0;
	private int dureeDE = 0;
	private int dureeI = 0;
	private int dureeA = 0;
	private int service = 0;
	private int reposMax = 0;
	/** repos qui suit le service (9999 : inconnu) */
	private int repos = 0;
	private int amplitude = 0;
	private int night = 0;
	/** temps entre 0h et 5h */
	private int hardnessNight = 0;
	/** 1 : service saisi à la main */
	private int manuel = 0;
	private int distance = 0;
	private int firstWork = 0;
	private int lastWork = 0;
	private int firstWorkAfterRest = 0;
	private int secondWorkAfterRest = 0;
	/** temps d'attente et de coupure saisis, 0 au calcul */
	private int attente = 0;
	private int coupure = 0;
	private int stop = 0;

	public Service(int driverId, String dateDebut, String dateFin, int heureDebut, int heureFin, int dureeC, int dureeT,
			int dureeD, int dureeR, int dureeDE, int dureeI, int dureeA, int service, int reposMax, int repos, int amplitude,
			int night, int hardnessNight, int manuel, int distance, int firstWork, int lastWork, int firstWorkAfterRest,
			int secondWorkAfterRest, int attente, int coupure, int stop)
	{
		this.driverId = driverId;
		this.dateDebut = dateDebut;
		this.dateFin = dateFin;
		this.heureDebut = heureDebut;
		this.heureFin = heureFin;
		this.dureeC = dureeC;
		this.dureeT = dureeT;
		this.dureeD = dureeD;
		this.dureeR = dureeR;
		this.dureeDE = dureeDE;
		this.dureeI = dureeI;
		this.dureeA = dureeA;
		this.service = service;
		this.reposMax = reposMax;
		this.repos = repos;
		this.amplitude = amplitude;
		this.night = night;
		this.hardnessNight = hardnessNight;
		this.manuel = manuel;
		this.distance = distance;
		this.firstWork = firstWork;
		this.lastWork = lastWork;
		this.firstWorkAfterRest = firstWorkAfterRest;
		this.secondWorkAfterRest = secondWorkAfterRest;
		this.attente = attente;
		this.coupure = coupure;
		this.stop = stop;
	}

	/**
	 * The column order must match getValues position for position. insertValues binds by index and
	 * the bulk-load statement maps tab-separated fields to these columns in order, so adding a
	 * column means changing both. The key column is absent: on MySQL the database fills it, and on
	 * Oracle insertValues prepends CLE_SERVICE from the sequence.
	 */
	private static String getAllFields()
	{
		return "CLE_CONDUCTEUR, DATE_DEBUT, DATE_FIN, DUREE_CONDUITE, DUREE_TRAVAIL, DUREE_DISPO, DUREE_REPOS, DUREE_DE, "
				+ "DUREE_INCONNU, DUREE_AUTRE, SERVICE, REPOS_MAX, REPOS, AMPLITUDE, NUIT, PENIBILITE_NUIT, MANUEL, DISTANCE, "
				+ "FIRST_WORK, LAST_WORK, FIRST_WORK_AFTER_REST, SECOND_WORK_AFTER_REST, ATTENTE, COUPURE, STOP";
	}

	/**
	 * Begin and end go in as datetime text, so the four day and minute fields collapse into the
	 * two DATE_DEBUT and DATE_FIN columns.
	 */
	private Object[] getValues()
	{
		return new Object[] { driverId, getBeginDate(), getEndDate(), dureeC, dureeT, dureeD, dureeR, dureeDE, dureeI,
				dureeA, service, reposMax, repos, amplitude, night, hardnessNight, manuel, distance, firstWork, lastWork,
				firstWorkAfterRest, secondWorkAfterRest, attente, coupure, stop };
	}

	/**
	 * @return "yyyy-MM-dd HH:mm:00"
	 */
	public String getBeginDate()
	{
		// With heureDebut 510, the time part after the day and a space reads 08:30:00; seconds are
		// always written as 00.
		return dateDebut + " " + ConversionTime.heureIntToString(heureDebut, ":") + ":00";
	}

	public String getEndDate()
	{
		return dateFin + " " + ConversionTime.heureIntToString(heureFin, ":") + ":00";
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
	 * insère le service (Oracle : clé de la séquence GEN_t_service)
	 */
	public boolean insert()
	{
		return insertValues(table, "CLE_SERVICE", getAllFields(), getValues());
	}

	/**
	 * Only writes a one-line debug summary of the durations to the log; no field is changed.
	 */
	public void affiche()
	{
		TimsLogger.debug("#Service# conducteur " + driverId + " du " + getBeginDate() + " au " + getEndDate() + " : service "
				+ service + " (conduite " + dureeC + ", travail " + dureeT + ", dispo " + dureeD + ", coupures " + dureeR
				+ "), amplitude " + amplitude + ", repos " + repos + ", nuit " + night + ", arrets " + stop + ", " + distance + " km");
	}

	/**
	 * @return le début ("yyyy-MM-dd HH:mm:00") du dernier service du conducteur commençant avant la date, null sans service
	 */
	public static String getPreviousService(int driverId, String date) throws SQLException
	{
		return getBorderService("SELECT MAX(DATE_DEBUT) FROM " + table + " WHERE CLE_CONDUCTEUR=? AND DATE_DEBUT<?", driverId, date);
	}

	/**
	 * @return le début du premier service du conducteur commençant après la date, null sans service
	 */
	public static String getNextService(int driverId, String date) throws SQLException
	{
		return getBorderService("SELECT MIN(DATE_DEBUT) FROM " + table + " WHERE CLE_CONDUCTEUR=? AND DATE_DEBUT>?", driverId, date);
	}

	/**
	 * Both neighbour lookups share this method. The aggregate query returns one row whose value is
	 * SQL NULL when the driver has no service on that side, and the null check turns that into a
	 * null result. The date is bound as a string, so callers pass text the database compares as a
	 * datetime, such as getBeginDate output. Unlike the loaders, errors are reported and then
	 * rethrown, so a caller can tell "no service" (null) from a failed query.
	 */
	private static String getBorderService(String sql, int driverId, String date) throws SQLException
	{
		String toReturn = null;
		try
		{
			PreparedStatement stm = getConnection().prepareStatement(sql);
			stm.setInt(1, driverId);
			stm.setString(2, date);
			ResultSet rs = stm.executeQuery();
			if (rs.next() && rs.getTimestamp(1) != null)
				toReturn = ConversionTime.dateToString(rs.getTimestamp(1), "yyyy-MM-dd HH:mm:00");
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
			throw ex;
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#Service.getBorderService# " + ex);
			throw ex;
		}
		return toReturn;
	}

	/**
	 * @param agency l'agence des conducteurs (0 : toutes)
	 * @return les services commençant dans la période, groupés par conducteur dans l'ordre de drivers, par date pour un conducteur
	 */
	public static Vector<Service> getService(int agency, Vector<Conducteur> drivers, Date begin, Date end)
	{
		Vector<Service> toReturn = new Vector<Service>();
		// The start bound is inclusive and the end bound exclusive. Because the end bound is bound
		// as end moved one day later, a service starting on the end day itself is still kept.
		String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CLE_CONDUCTEUR=? AND DATE_DEBUT>=? AND DATE_DEBUT<? ORDER BY DATE_DEBUT";
		try
		{
			// One prepared statement serves every driver; only its parameters change, and each
			// result set is closed before the next execution.
			PreparedStatement stm = getConnection().prepareStatement(sql);
			for (Conducteur driver : drivers)
			{
				// An agency of 0 keeps every driver. Otherwise drivers of other agencies are
				// skipped without a query, so the result keeps the order of drivers, minus the
				// skipped ones.
				if (agency != 0 && driver.getCleAgence() != agency)
					continue;
				stm.setInt(1, driver.getCleConducteur());
				stm.setTimestamp(2, new Timestamp(begin.getTime()));
				stm.setTimestamp(3, new Timestamp(ConversionTime.addDay(end, 1).getTime()));
				ResultSet rs = stm.executeQuery();
				while (rs.next())
				{
					Date debut = rs.getTimestamp("DATE_DEBUT");
					Date fin = rs.getTimestamp("DATE_FIN");
					toReturn.add(new Service(rs.getInt("CLE_CONDUCTEUR"), ConversionTime.dateToString(debut, "yyyy-MM-dd"),
							ConversionTime.dateToString(fin, "yyyy-MM-dd"), minutes(debut), minutes(fin),
							rs.getInt("DUREE_CONDUITE"), rs.getInt("DUREE_TRAVAIL"), rs.getInt("DUREE_DISPO"), rs.getInt("DUREE_REPOS"),
							rs.getInt("DUREE_DE"), rs.getInt("DUREE_INCONNU"), rs.getInt("DUREE_AUTRE"), rs.getInt("SERVICE"),
							rs.getInt("REPOS_MAX"), rs.getInt("REPOS"), rs.getInt("AMPLITUDE"), rs.getInt("NUIT"),
							rs.getInt("PENIBILITE_NUIT"), rs.getInt("MANUEL"), rs.getInt("DISTANCE"), rs.getInt("FIRST_WORK"),
							rs.getInt("LAST_WORK"), rs.getInt("FIRST_WORK_AFTER_REST"), rs.getInt("SECOND_WORK_AFTER_REST"),
							rs.getInt("ATTENTE"), rs.getInt("COUPURE"), rs.getInt("STOP")));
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
			TimsLogger.warn("#Service.getService# " + ex);
		}
		return toReturn;
	}

	private static int minutes(Date date)
	{
		// Hour and minute are formatted and parsed separately: 14:05 gives 14 × 60 + 5 = 845.
		// Seconds are dropped, matching the ":00" seconds that getBeginDate writes.
		return Integer.parseInt(ConversionTime.dateToString(date, "H")) * 60 + Integer.parseInt(ConversionTime.dateToString(date, "m"));
	}

	public int getId()
	{
		return id;
	}

	public int getDriverId()
	{
		return driverId;
	}

	public int getService()
	{
		return service;
	}

	public int getDriving()
	{
		return dureeC;
	}

	public int getWork()
	{
		return dureeT;
	}

	public int getAvailability()
	{
		return dureeD;
	}

	public int getNight()
	{
		return night;
	}
}
