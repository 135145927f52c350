package transpo.system.util;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Service;

import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

/**
 * Fonctions utilitaires
 */
public class Fonctions
{
	/**
	 * @return true si la nouvelle valeur diffère de l'ancienne (null compris)
	 */
	public static boolean fieldChange(String newValue, String oldValue)
	{
		return newValue == null ? oldValue != null : !newValue.equals(oldValue);
	}

	/**
	 * @return le temps de service moyen (minutes) d'un jour travaillé du conducteur sur la période, 0 sans jour travaillé
	 */
	public static int getAvgValue(Conducteur driver, Date begin, Date end)
	{
		Vector<Conducteur> drivers = new Vector<Conducteur>();
		drivers.add(driver);
		int total = 0;
		HashSet<String> days = new HashSet<String>();
		for (Service service : Service.getService(0, drivers, begin, end))
		{
			total += service.getService();
			days.add(service.getBeginDate().substring(0, 10));
		}
		return days.isEmpty() ? 0 : total / days.size();
	}
}
