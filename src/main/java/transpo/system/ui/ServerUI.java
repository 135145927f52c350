/*
 * Starts the server without a window. main sets up file logging and the Transport settings. The
 * constructor then starts the tray icon and, for each Societe with an FTP directory, starts a
 * DirectoryWatcher whose FileListener is tied to that Societe.
 */
package transpo.system.ui;

import fr.bradevio.data.bdd.Societe;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.Tray;
import transpo.system.util.messaging.MessageSystemManager;
import transpo.system.util.watcher.DirectoryWatcher;
import transpo.system.util.watcher.FileListener;

public class ServerUI 
{
	private static Logger logger = Logger.getLogger(ServerUI.class);
	
	public static void main(String[] args) 
	{
		try
		{
			logger.addAppender(new FileAppender(new SimpleLayout(), "test.log"));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		logger.info("Lancement serveur");
		
		// These values are set before getArgs reads the command line, and init runs only after
		// both.
		Transport.apiMode = 1;
		Transport.debug = 0;
		Transport.getArgs(args);
		Transport.init();
		MessageSystemManager.setMessageLevel(2);
		
		new ServerUI();
	}
	
	public static void exit()
	{
	}
	
	public ServerUI()
	{
		logger.info("Lancement tray icon");
		Tray.init();
		logger.info("Tray icon lancé "+Transport.debug+" "+Transport.savePath);
		Vector<Societe> tmp = Societe.loadList(null);
		
		Iterator<Societe> i = tmp.iterator();
		Societe current = null;
		
		while(i.hasNext())
		{
			current = i.next();
			// A Societe with a null or empty FTP directory gets no watcher, while a value such as
			// "a;b" gives two watchers, one per directory.
			if (current.getFtpDirectory() != null && !current.getFtpDirectory().equals(""))
			{
				// one watcher per ';'-separated directory
				for (String dir : current.getFtpDirectory().split(";"))
				{
					TimsLogger.info("#ServerUI#creating watcher for "+current.getNomSociete()+" on "+dir);
					DirectoryWatcher dw = new DirectoryWatcher(dir, 5, false);
					dw.addListener(new FileListener(current));
					dw.start();
				}
			}
		}
	}
}
