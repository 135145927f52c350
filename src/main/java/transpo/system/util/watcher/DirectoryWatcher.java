package transpo.system.util.watcher;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Surveille un dossier : toutes les `seconds` secondes, signale à ses écouteurs chaque fichier pas encore vu
 * (ceux déjà présents au premier passage compris, et ceux qui reviennent après être partis)
 */
public class DirectoryWatcher extends Thread
{
	private File dir = null;
	private int seconds = 0;
	private boolean subFolders = false;
	private Vector<FileListener> listeners = new Vector<FileListener>();
	private HashSet<File> seen = new HashSet<File>();

	/**
	 * @param dir dossier surveillé
	 * @param seconds intervalle entre deux passages
	 * @param subFolders surveiller aussi les sous-dossiers
	 */
	public DirectoryWatcher(String dir, int seconds, boolean subFolders)
	{
		this.dir = new File(dir);
		this.seconds = seconds;
		this.subFolders = subFolders;
	}

	public void addListener(FileListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				// les fichiers partis sont oubliés : revenus sous le même nom, ils sont signalés à nouveau
				seen.removeIf(file -> !file.exists());
				scan(dir);
				Thread.sleep(seconds * 1000L);
			}
		}
		catch (InterruptedException ex)
		{
			TimsLogger.info("#DirectoryWatcher# arrêt de " + dir.getPath());
		}
	}

	private void scan(File folder)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				if (subFolders)
					scan(file);
			}
			else if (seen.add(file))
			{
				for (FileListener listener : listeners)
					listener.fileCreated(file);
			}
		}
	}
}
