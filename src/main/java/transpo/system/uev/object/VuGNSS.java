/*
 * Splits a buffer of GNSS records into VuGNSS objects. parse slices it every recordSize bytes, and
 * the constructor reads a 4-byte time, two 19-byte card numbers and a 14-byte place.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuGNSS 
{
	public static final int RECORD_SIZE = 56;
	
	private Date time = null;
	private FullCardNumberAndGeneration driver = null;
	private FullCardNumberAndGeneration codriver = null;
	private GNSSPlace place = null;

	public VuGNSS(byte[] toParse)
	{
		this.time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		this.driver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 4, 23));
		this.codriver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 23, 42));
		this.place = new GNSSPlace(Arrays.copyOfRange(toParse, 42, 56));
		
	}
	
	public static ArrayList<VuGNSS> parse(byte[] tmp, int recordSize)
	{
		ArrayList<VuGNSS> toReturn = new ArrayList<VuGNSS>();
		
		for (int start=0;start<tmp.length;start+=recordSize)
		{
			// Arrays.copyOfRange zero-fills a last slice that runs past the end of tmp, so a
			// 100-byte buffer with recordSize 56 yields two records.
			toReturn.add(new VuGNSS(Arrays.copyOfRange(tmp, start, start+recordSize)));
		}
		
		
		return toReturn;
	}
}
