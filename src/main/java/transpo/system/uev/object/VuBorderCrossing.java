/*
 * Turns a block of fixed-size border-crossing records into VuBorderCrossing objects. parse cuts
 * the buffer into recordSize slices and passes each one to the constructor, which hands the
 * driver, codriver and place bytes on to FullCardNumberAndGeneration and GNSSPlace.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.util.Fonctions;

public class VuBorderCrossing 
{
	public static final int RECORD_SIZE = 57;
	
	private FullCardNumberAndGeneration driver = null;
	private FullCardNumberAndGeneration codriver = null;
	private int countryLeft = 0xFF;
	private int countryEntered = 0xFF;
	private GNSSPlace place = null;
	private int odometerValue = 0;

	public VuBorderCrossing(byte[] toParse)
	{
		this.driver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 0, 19));
		this.codriver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 19, 38));
		this.countryLeft = Fonctions.bytesToInt(toParse, 38, 1);
		this.countryEntered = Fonctions.bytesToInt(toParse, 39, 1);
		this.place = new GNSSPlace(Arrays.copyOfRange(toParse, 40, 54));
		// The odometer comes from the slice's last three bytes, so a recordSize of 57 reads bytes
		// 54 to 56, and another recordSize moves it.
		this.odometerValue = Fonctions.bytesToInt(toParse, toParse.length-3, 3);
	}
	
	public static ArrayList<VuBorderCrossing> parse(byte[] tmp, int recordSize)
	{
		ArrayList<VuBorderCrossing> toReturn = new ArrayList<VuBorderCrossing>();
		
		for (int start=0;start<tmp.length;start+=recordSize)
		{
			toReturn.add(new VuBorderCrossing(Arrays.copyOfRange(tmp, start, start+recordSize)));
		}
		
		
		return toReturn;
	}
}
