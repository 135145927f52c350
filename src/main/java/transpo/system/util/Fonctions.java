package transpo.system.util;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesRule;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Fonctions utilitaires
 */
public class Fonctions
{
	/**
	 * @return true si la nouvelle valeur diffère de l'ancienne (null compris)
	 */
	public static boolean fieldChange(String newValue, String oldValue)
	{
		return newValue == null ? oldValue != null : !newValue.equals(oldValue);
	}

	/**
	 * @return l'entier non signé lu en big-endian sur len octets à partir de off
	 */
	public static int bytesToInt(byte[] buffer, int off, int len)
	{
		int value = 0;
		for (int x = off; x < off + len; x++)
			value = (value << 8) | (buffer[x] & 0xFF);
		return value;
	}

	/**
	 * @return la chaîne des len octets à partir de off, un caractère par octet (0xFF donne (char)0xFF)
	 */
	public static String getStringFromBuffer(byte[] buffer, int off, int len)
	{
		return getStringFromBuffer(buffer, off, len, -1);
	}

	/**
	 * @param stop valeur d'octet qui termine la chaîne (0 : s'arrête au premier octet nul), -1 : aucune
	 * @return la chaîne des len octets à partir de off, un caractère par octet, arrêtée au premier octet valant stop
	 */
	public static String getStringFromBuffer(byte[] buffer, int off, int len, int stop)
	{
		StringBuilder sb = new StringBuilder();
		for (int x = off; x < off + len && (buffer[x] & 0xFF) != stop; x++)
			sb.append((char) (buffer[x] & 0xFF));
		return sb.toString();
	}

	/**
	 * @return les octets en hexadécimal, séparés par un espace ("01 FD 41")
	 */
	public static String parseHexAscii(byte[] buffer)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : buffer)
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
		return sb.toString();
	}

	/**
	 * @return les minutes de l'activité dans la nuit, de 21h à 6h
	 */
	public static int getTempsNuit(ActiviteConducteur activite)
	{
		return getTimeBetween(activite, 0, 6 * 60) + getTimeBetween(activite, 21 * 60, 24 * 60);
	}

	/**
	 * @return les minutes de l'activité entre les minutes du jour debut et fin
	 */
	public static int getTimeBetween(ActiviteConducteur activite, int debut, int fin)
	{
		return Math.max(0, Math.min(activite.getHeureFin(), fin) - Math.max(activite.getHeureDebut(), debut));
	}

	/**
	 * frais par début et fin de service, pour une règle sans cumul : une borne au moins est donnée (-1 : aucune), le jour de
	 * début est un des jours de la règle (1 lundi ... 7 dimanche ; aucun : tous), le début est entre beginAfter et
	 * beginBefore, la fin entre endAfter et endBefore (une fin après minuit compte depuis le jour de début)
	 */
	public static boolean shouldAddExpensesByBeginEnd(ExpensesRule rule, Date day, int heureDebut, int heureFin)
	{
		if (rule.getCumulService() != 0
				|| (rule.getBeginAfter() == -1 && rule.getBeginBefore() == -1 && rule.getEndAfter() == -1 && rule.getEndBefore() == -1))
			return false;
		if (rule.getEnabledDay() != null && !rule.getEnabledDay().contains(ConversionTime.getDayOfWeek(day, true)))
			return false;
		if (heureFin < heureDebut)
			heureFin += 24 * 60;
		return (rule.getBeginAfter() == -1 || heureDebut >= rule.getBeginAfter()) && (rule.getBeginBefore() == -1 || heureDebut <= rule.getBeginBefore())
				&& (rule.getEndAfter() == -1 || heureFin >= rule.getEndAfter()) && (rule.getEndBefore() == -1 || heureFin <= rule.getEndBefore());
	}

	/**
	 * frais par cumul, pour une règle avec cumulService : le travail du service (ni repos ni inconnu, activités debut à fin)
	 * entre les minutes cumulApres et cumulAvant (plage passant minuit si cumulApres > cumulAvant) atteint cumulService
	 */
	public static boolean shouldAddExpensesByAmount(ExpensesRule rule, Vector<ActiviteConducteur> activites, int debut, int fin)
	{
		if (rule.getCumulService() == 0)
			return false;
		int cumul = 0;
		for (int x = debut; x <= fin; x++)
		{
			ActiviteConducteur activite = activites.get(x);
			if (activite.getCleType() == 4 || activite.getCleType() == 7)
				continue;
			if (rule.getCumulApres() <= rule.getCumulAvant())
				cumul += getTimeBetween(activite, rule.getCumulApres(), rule.getCumulAvant());
			else
				cumul += getTimeBetween(activite, rule.getCumulApres(), 24 * 60) + getTimeBetween(activite, 0, rule.getCumulAvant());
		}
		return cumul >= rule.getCumulService();
	}

	/**
	 * frais par position, pour une règle avec maxDistance : la position est à plus de maxDistance km de chaque référence de
	 * la règle (domicile du conducteur, son agence, la société : company.latitude et company.longitude des paramètres)
	 */
	public static boolean shouldAddExpenseByPosition(ExpensesRule rule, GNSSPlace place, Conducteur driver)
	{
		if (rule.getMaxDistance() == -1 || !(rule.isFromHome() || rule.isFromAgency() || rule.isFromCompany()))
			return false;
		if (rule.isFromHome() && getDistance(place, driver.getLatitude(), driver.getLongitude()) <= rule.getMaxDistance())
			return false;
		if (rule.isFromAgency())
		{
			Agence agence = Agence.getAgence(driver.getCleAgence());
			if (getDistance(place, agence.getLatitude(), agence.getLongitude()) <= rule.getMaxDistance())
				return false;
		}
		if (rule.isFromCompany() && getDistance(place, Double.parseDouble(System.getProperty("company.latitude", "0")),
				Double.parseDouble(System.getProperty("company.longitude", "0"))) <= rule.getMaxDistance())
			return false;
		return true;
	}

	/**
	 * @return la distance en km de la position au point donné (grand cercle)
	 */
	private static double getDistance(GNSSPlace place, double latitude, double longitude)
	{
		double dLat = Math.toRadians(latitude - place.getLatitude());
		double dLon = Math.toRadians(longitude - place.getLongitude());
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(place.getLatitude())) * Math.cos(Math.toRadians(latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** contour grossier de la France continentale (longitude, latitude), de Dunkerque vers l'est */
	private static final double[][] FRANCE = { { 2.55, 51.09 }, { 3.15, 50.79 }, { 4.15, 50.28 }, { 4.85, 50.15 }, { 5.8, 49.55 },
			{ 6.4, 49.47 }, { 7.0, 49.15 }, { 8.23, 48.97 }, { 7.85, 48.6 }, { 7.55, 47.6 }, { 7.0, 47.45 }, { 6.45, 47.0 }, { 6.1, 46.55 },
			{ 6.1, 46.4 }, { 5.96, 46.2 }, { 6.05, 46.13 }, { 6.25, 46.25 }, { 6.45, 46.42 }, { 6.8, 46.42 }, { 7.05, 45.9 }, { 6.63, 45.1 },
			{ 7.0, 44.85 }, { 6.9, 44.4 }, { 7.53, 43.78 }, { 6.9, 43.4 }, { 6.2, 43.05 }, { 5.0, 43.3 }, { 3.2, 43.0 }, { 3.17, 42.43 },
			{ 1.72, 42.5 }, { 0.7, 42.7 }, { -1.78, 43.36 }, { -1.25, 44.6 }, { -1.2, 46.2 }, { -2.2, 47.2 }, { -4.8, 48.0 }, { -4.5, 48.7 },
			{ -1.6, 48.7 }, { -1.9, 49.7 }, { 0.1, 49.5 }, { 1.6, 50.9 } };
	/** contour grossier de la Corse */
	private static final double[][] CORSE = { { 9.48, 43.02 }, { 9.6, 42.15 }, { 9.26, 41.36 }, { 8.75, 41.55 }, { 8.55, 42.35 }, { 9.25, 42.75 } };

	/**
	 * @return true si le point est en France continentale ou en Corse (contours grossiers)
	 */
	public static boolean isInFrance(double longitude, double latitude)
	{
		return isInside(FRANCE, longitude, latitude) || isInside(CORSE, longitude, latitude);
	}

	/**
	 * @return true si le point est dans le polygone (nombre impair de côtés croisés par la demi-droite vers l'est)
	 */
	private static boolean isInside(double[][] polygon, double x, double y)
	{
		boolean inside = false;
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++)
		{
			if ((polygon[i][1] > y) != (polygon[j][1] > y)
					&& x < (polygon[j][0] - polygon[i][0]) * (y - polygon[i][1]) / (polygon[j][1] - polygon[i][1]) + polygon[i][0])
				inside = !inside;
		}
		return inside;
	}

	/**
	 * retire de la liste les frais dont la règle a, parmi ses extincteurs (quencher), la règle d'un autre frais de la liste
	 */
	public static void checkExpenseQuenchers(Vector<DriverExpenses> expenses)
	{
		Vector<DriverExpenses> quenched = new Vector<DriverExpenses>();
		for (DriverExpenses expense : expenses)
		{
			try
			{
				Vector<Integer> quencher = ExpensesRule.getExpenses(expense.getExpensesId()).getQuencher();
				for (DriverExpenses other : expenses)
				{
					if (quencher != null && other != expense && quencher.contains(other.getExpensesId()))
						quenched.add(expense);
				}
			}
			catch (ExpensesNotFoundException ex)
			{
				TimsLogger.warn("#Fonctions.checkExpenseQuenchers# règle inconnue " + expense.getExpensesId());
			}
		}
		expenses.removeAll(quenched);
	}

	/**
	 * @return le temps de service moyen (minutes) d'un jour travaillé du conducteur sur la période, 0 sans jour travaillé
	 */
	public static int getAvgValue(Conducteur driver, Date begin, Date end)
	{
		Vector<Conducteur> drivers = new Vector<Conducteur>();
		drivers.add(driver);
		int total = 0;
		HashSet<String> days = new HashSet<String>();
		for (Service service : Service.getService(0, drivers, begin, end))
		{
			total += service.getService();
			days.add(service.getBeginDate().substring(0, 10));
		}
		return days.isEmpty() ? 0 : total / days.size();
	}
}
