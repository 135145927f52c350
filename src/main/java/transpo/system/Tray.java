package transpo.system;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

/**
 * Icône du serveur dans la zone de notification
 */
public class Tray
{
	/**
	 * place l'icône (une image vide, le projet n'a pas d'image) ; sans zone de notification, le serveur continue
	 */
	public static void init()
	{
		if (!SystemTray.isSupported())
		{
			TimsLogger.warn("#Tray.init# pas de zone de notification, icône non affichée");
			return;
		}
		try
		{
			SystemTray.getSystemTray().add(new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Serveur transport"));
		}
		catch (Exception ex)
		{
			TimsLogger.warn("#Tray.init# icône non affichée : " + ex);
		}
	}
}
