package transpo.system.uev.object;

import transpo.system.util.Fonctions;

/**
 * FullCardNumber (18 octets) suivi de la génération de la carte (1 octet).
 */
public class FullCardNumberAndGeneration extends FullCardNumber
{
	private int generation = 0;

	public FullCardNumberAndGeneration(byte[] toParse)
	{
		super(toParse);
		this.generation = Fonctions.bytesToInt(toParse, RECORD_SIZE, 1);
	}

	/**
	 * @return Returns the generation.
	 */
	public int getGeneration() {
		return generation;
	}
}
