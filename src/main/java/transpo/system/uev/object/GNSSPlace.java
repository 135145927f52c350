package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * GNSS place record (11 octets) : heure 0-3 (secondes depuis 1970), précision 4, latitude 5-7 et
 * longitude 8-10 (signées, en +-DDMM.M x 10). Les octets au-delà ne sont pas lus.
 */
public class GNSSPlace
{
	private Date time = null;
	private int accuracy = 0;
	private double latitude = 0;
	private double longitude = 0;

	public GNSSPlace(byte[] toParse)
	{
		this.time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		this.accuracy = Fonctions.bytesToInt(toParse, 4, 1);
		this.latitude = toDegrees(Fonctions.bytesToInt(toParse, 5, 3));
		this.longitude = toDegrees(Fonctions.bytesToInt(toParse, 8, 3));
	}

	/**
	 * @param value valeur sur 3 octets, signée, en +-DDMM.M x 10
	 * @return la valeur en degrés
	 */
	private static double toDegrees(int value)
	{
		int signed = (value << 8) >> 8;
		int abs = Math.abs(signed);
		double degrees = abs / 1000 + (abs % 1000) / 600.0;
		return signed < 0 ? -degrees : degrees;
	}

	/**
	 * @return Returns the time.
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @return Returns the latitude, in degrees.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @return Returns the longitude, in degrees.
	 */
	public double getLongitude() {
		return longitude;
	}
}
