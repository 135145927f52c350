/*
 * Reads place records tied to a card. parse walks the buffer in recordSize steps and builds one
 * VuPlaceDailyWorkPeriod per slice from a 19-byte card number and a 21-byte PlaceRecord. It logs
 * each record at debug level before returning the list.
 */
package transpo.system.uev.object;

import fr.bradevio.conversion.ConversionTime;

import java.util.ArrayList;
import java.util.Arrays;

import transpo.system.TimsLogger;

/**
 * VU Place Record
 *
 */
public class VuPlaceDailyWorkPeriod
{
	public static final int RECORD_SIZE = 41;
	
	private FullCardNumberAndGeneration card = null;
	private PlaceRecord place = null;

	/**
	 * @return Returns the card.
	 */
	public FullCardNumberAndGeneration getCard() {
		return card;
	}
	/**
	 * @param card The card to set.
	 */
	public void setCard(FullCardNumberAndGeneration card) {
		this.card = card;
	}
	/**
	 * @return Returns the place.
	 */
	public PlaceRecord getPlace() {
		return place;
	}
	/**
	 * @param place The place to set.
	 */
	public void setPlace(PlaceRecord place) {
		this.place = place;
	}
	
	public VuPlaceDailyWorkPeriod(byte[] toParse)
	{
		// Bytes 0 to 18 hold the card and bytes 19 to 39 the place, so byte 40, the last of a
		// 41-byte record, is not read.
		this.card = new FullCardNumberAndGeneration(Arrays.copyOfRange(toParse, 0, 19));
		this.place = new PlaceRecord(Arrays.copyOfRange(toParse, 19, 40));
	}
	
	public static ArrayList<VuPlaceDailyWorkPeriod> parse(byte[] tmp, int recordSize)
	{		
		ArrayList<VuPlaceDailyWorkPeriod> toReturn = new ArrayList<VuPlaceDailyWorkPeriod>();

		for (int start=0;start<tmp.length;start+=recordSize)
		{
			VuPlaceDailyWorkPeriod toAdd = new VuPlaceDailyWorkPeriod(Arrays.copyOfRange(tmp, start, start+recordSize));
			toReturn.add(toAdd);
			// print runs after the record is in the list and builds its debug line from the card
			// and the place's GNSS time, latitude and longitude.
			toAdd.print();
		}
				
		return toReturn;
	}
	
	private void print()
	{
		TimsLogger.debug("#VuPlaceDailyWorkPeriod.print# "+card.toString()+" "+ConversionTime.dateToString(place.getGnss().getTime(), "dd/MM/yyyy HH:mm")+" "+place.getGnss().getLatitude()+" "+place.getGnss().getLongitude());
	}
}
