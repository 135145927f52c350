package transpo.system;

import fr.bradevio.data.BddTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Paramètres globaux du programme
 */
public class Transport
{
	/** 1 : pas d'interface utilisateur (serveur, api) */
	public static int apiMode = 0;
	/** niveau de debug (0 : aucun) */
	public static int debug = 0;
	/** dossier des fichiers de chargement en masse (finit par un séparateur) */
	public static String savePath = System.getProperty("java.io.tmpdir") + File.separator;
	/** fichier de paramètres (null : transport.properties du classpath) */
	public static String settingsFile = null;
	public static BddTransport bdd = null;
	public static PerformanceScanner ps = new PerformanceScanner();

	/**
	 * lit les arguments du programme : -debug N, -settings fichier
	 */
	public static void getArgs(String[] args)
	{
		for (int x = 0; x < args.length - 1; x++)
		{
			if (args[x].equals("-debug"))
				debug = Integer.parseInt(args[++x]);
			else if (args[x].equals("-settings"))
				settingsFile = args[++x];
		}
	}

	/**
	 * charge le fichier de paramètres (les propriétés système déjà données restent) et ouvre la base
	 */
	public static void init()
	{
		Properties settings = new Properties();
		try (InputStream in = settingsFile != null ? new FileInputStream(settingsFile)
				: Transport.class.getResourceAsStream("/transport.properties"))
		{
			settings.load(in);
		}
		catch (Exception ex)
		{
			TimsLogger.error("#Transport.init# impossible de lire les paramètres " + settingsFile + " : " + ex);
		}
		for (String key : settings.stringPropertyNames())
		{
			if (System.getProperty(key) == null)
				System.setProperty(key, settings.getProperty(key));
		}
		if (!System.getProperty("savePath", "").equals(""))
			savePath = System.getProperty("savePath");
		if (!savePath.endsWith(File.separator))
			savePath += File.separator;
		bdd = BddTransport.getInstance();
		bdd.getConnection();
	}
}
