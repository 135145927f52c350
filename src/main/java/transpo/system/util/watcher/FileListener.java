package transpo.system.util.watcher;

import fr.bradevio.data.bdd.Societe;

import java.io.File;

import transpo.system.TimsLogger;

/**
 * Traite les nouveaux fichiers d'un dossier FTP pour sa société
 */
public class FileListener
{
	private Societe societe = null;

	public FileListener(Societe societe)
	{
		this.societe = societe;
	}

	/**
	 * un nouveau fichier est arrivé dans le dossier surveillé
	 */
	public void fileCreated(File file)
	{
		TimsLogger.info("#FileListener#" + societe.getNomSociete() + " : nouveau fichier " + file.getPath());
	}
}
