package fr.bradevio.data.bdd;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;

/**
 * Activité d'un conducteur sur un jour (table t_activite), heures en minutes du jour
 */
public class ActiviteConducteur
{
	public static final String table = "t_activite";

	private int cleType = 0;
	private int heureDebut = 0;
	private int heureFin = 0;
	private int duree = 0;
	/** yyyy-MM-dd */
	private String dateJour = null;
	private Date date = null;
	private float avgDistance = 0;

	/**
	 * la ligne d'activité ; ses clés, libellés et relevés d'affichage (activité, conducteur, véhicule, lieux, kilométrages) ne servent
	 * pas au calcul et ne sont pas gardés
	 */
	public ActiviteConducteur(int cleActivite, int cleConducteur, int cleVehicule, int cleType, String codeType,
			String immatriculation, int heureDebut, int heureFin, int duree, String dateJour, String nom, String prenom,
			String matricule, String lieuDebut, String lieuFin, int kmDebut, int kmFin, float avgDistance)
	{
		this.cleType = cleType;
		this.heureDebut = heureDebut;
		this.heureFin = heureFin;
		this.duree = duree;
		this.dateJour = dateJour;
		this.date = ConversionTime.stringToDate(dateJour, "yyyy-MM-dd");
		this.avgDistance = avgDistance;
	}

	public int getCleType()
	{
		return cleType;
	}

	public int getHeureDebut()
	{
		return heureDebut;
	}

	public int getHeureFin()
	{
		return heureFin;
	}

	public int getDuree()
	{
		return duree;
	}

	public String getDateJour()
	{
		return dateJour;
	}

	/**
	 * @return le jour à minuit
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * @return la distance parcourue pendant l'activité (km)
	 */
	public float getAvgDistance()
	{
		return avgDistance;
	}
}
