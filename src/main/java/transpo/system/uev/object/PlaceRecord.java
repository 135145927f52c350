package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

/**
 * Place record (21 octets) : heure d'entrée 0-3, type d'entrée 4, pays 5, région 6, odomètre 7-9,
 * GNSS place record 10-20.
 */
public class PlaceRecord
{
	private Date entryTime = null;
	private int entryType = 0;
	private int country = 0;
	private int region = 0;
	private int odometerValue = 0;
	private GNSSPlace gnss = null;

	public PlaceRecord(byte[] toParse)
	{
		this.entryTime = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		this.entryType = Fonctions.bytesToInt(toParse, 4, 1);
		this.country = Fonctions.bytesToInt(toParse, 5, 1);
		this.region = Fonctions.bytesToInt(toParse, 6, 1);
		this.odometerValue = Fonctions.bytesToInt(toParse, 7, 3);
		this.gnss = new GNSSPlace(Arrays.copyOfRange(toParse, 10, 21));
	}

	/**
	 * @return Returns the GNSS place record.
	 */
	public GNSSPlace getGnss() {
		return gnss;
	}
}
