package transpo.system.util;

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
}
