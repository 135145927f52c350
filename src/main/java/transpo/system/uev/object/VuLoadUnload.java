package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import transpo.system.util.Fonctions;

public class VuLoadUnload 
{
	public static final int RECORD_SIZE = 60;
	
	private Date time = null;
	private int operationType = 0;
	private FullCardNumberAndGeneration driver = null;
	private FullCardNumberAndGeneration codriver = null;
	private GNSSPlace place = null;
	private int odometerValue = 0;

	/**
	 * Time is bytes 0-3, operation type byte 4, driver 5-23, codriver 24-42, place 43-56 and the
	 * odometer 57-59.
	 */
	public VuLoadUnload(byte[] toParse)
	{
		this.time = ConversionTime.getDate(Fonctions.bytesToInt(toParse, 0, 4));
		this.operationType = Fonctions.bytesToInt(toParse, 4, 1);
		this.driver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 5, 24));
		this.codriver = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 24, 43));
		this.place = new GNSSPlace(Arrays.copyOfRange(toParse, 43, 57));
		this.odometerValue = Fonctions.bytesToInt(toParse, 57, 3);
	}
	
	/**
	 * Unlike the sibling parsers, the stride is fixed at RECORD_SIZE. Each slice is 60 bytes,
	 * zero-padded past the end of tmp.
	 */
	public static ArrayList<VuLoadUnload> parse(byte[] tmp)
	{
		ArrayList<VuLoadUnload> toReturn = new ArrayList<VuLoadUnload>();
		
		for (int start=0;start<tmp.length;start+=RECORD_SIZE)
		{
			toReturn.add(new VuLoadUnload(Arrays.copyOfRange(tmp, start, start+RECORD_SIZE)));
		}
		
		
		return toReturn;
	}
}
