package fr.bradevio.connexion;

import java.util.Arrays;

/**
 * L'utilisateur connecté : sa clé (user.cle) et ses modules (user.modules, liste séparée par des ';')
 */
public class ConnexionSettings
{
	private static ConnexionSettings instance = null;

	public static ConnexionSettings getInstance()
	{
		if (instance == null)
			instance = new ConnexionSettings();
		return instance;
	}

	public int getUserCle()
	{
		return Integer.parseInt(System.getProperty("user.cle", "0"));
	}

	/**
	 * @return true si l'utilisateur a ce module
	 */
	public boolean isConsultable(String module)
	{
		return Arrays.asList(System.getProperty("user.modules", "").split(";")).contains(module);
	}
}
