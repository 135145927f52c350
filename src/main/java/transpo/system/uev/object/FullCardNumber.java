package transpo.system.uev.object;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * contains types for Drivers/Codrivers file's analysis.
 */
public class FullCardNumber
{
	public static int RECORD_SIZE = 18;
	
	private int cardType = 0;
	private int cardIssuingMemberState = 0;//EcMemberStateCertificate
	private String cardNumber = null;
	private int replacement = 0;
	private int renewal = 0;
	
	/**
	 * Parses an 18-byte record: type at byte 0, issuing member state at byte 1, card number from
	 * byte 2, replacement and renewal digits at bytes 16 and 17. Bytes 16 and 17 are indexed
	 * directly, so shorter input throws.
	 */
	public FullCardNumber(byte[] toParse)
	{
		this.cardType = Fonctions.bytesToInt(toParse, 0, 1);
		this.cardIssuingMemberState = Fonctions.bytesToInt(toParse, 1, 1);
		this.cardNumber = Fonctions.getStringFromBuffer(toParse, 2, 14, 0);
		
		TimsLogger.debug("#FullCardNumber#"+Fonctions.parseHexAscii(toParse)+" ("+cardNumber+") "+toParse[16]+" "+toParse[17]+" "+Fonctions.getStringFromBuffer(toParse, 16, 1)+" "+Fonctions.getStringFromBuffer(toParse, 17, 1));
		// A parse failure is only logged. If replacement parses but renewal does not, replacement
		// keeps its digit and renewal stays 0.
		try
		{
			// 0xFF or a space means no value
			replacement = (Fonctions.getStringFromBuffer(toParse, 16, 1).equals(""+(char)0xFF) || toParse[16]==0x20)?0:Integer.parseInt(Fonctions.getStringFromBuffer(toParse, 16, 1));
			renewal = (Fonctions.getStringFromBuffer(toParse, 17, 1).equals(""+(char)0xFF) || toParse[17]==0x20)?0:Integer.parseInt(Fonctions.getStringFromBuffer(toParse, 17, 1));
		}
		catch (Exception ex) 
		{
			TimsLogger.error("#FullCardNumber# erreur replacement & renewel '"+Fonctions.getStringFromBuffer(toParse, 0, 17)+"' ("+Fonctions.parseHexAscii(toParse)+")");
			if (Transport.debug >= 1) ex.printStackTrace();
		}				
	}

	/**
	 * @return Returns the cardType.
	 */
	public int getCardType() {
		return cardType;
	}

	/**
	 * @param cardType The cardType to set.
	 */
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	/**
	 * @return Returns the cardIssuingMemberState.
	 */
	public int getCardIssuingMemberState() {
		return cardIssuingMemberState;
	}

	/**
	 * @param cardIssuingMemberState The cardIssuingMemberState to set.
	 */
	public void setCardIssuingMemberState(int cardIssuingMemberState) {
		this.cardIssuingMemberState = cardIssuingMemberState;
	}

	/**
	 * @return Returns the cardNumber.
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * @param cardNumber The cardNumber to set.
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	/**
	 * @return Returns the replacement.
	 */
	public int getReplacement() {
		return replacement;
	}

	/**
	 * @param replacement The replacement to set.
	 */
	public void setReplacement(int replacement) {
		this.replacement = replacement;
	}

	/**
	 * @return Returns the renewal.
	 */
	public int getRenewal() {
		return renewal;
	}

	/**
	 * @param renewal The renewal to set.
	 */
	public void setRenewal(int renewal) {
		this.renewal = renewal;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Card number "ABC", replacement 1 and renewal 0 give "ABC-1-0".
		return cardNumber+"-"+replacement+"-"+renewal;
	}
}
