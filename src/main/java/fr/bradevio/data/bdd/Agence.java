package fr.bradevio.data.bdd;

/**
 * Agence de la société
 */
public class Agence
{
	private int cleAgence = 0;
	private String description = null;

	public Agence(int cleAgence, String description)
	{
		this.cleAgence = cleAgence;
		this.description = description;
	}

	public int getCleAgence()
	{
		return cleAgence;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public String toString()
	{
		return description;
	}
}
