package transpo.system.util;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Service;

import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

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
