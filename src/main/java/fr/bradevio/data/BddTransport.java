package fr.bradevio.data;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

import transpo.system.TimsLogger;
import transpo.system.Transport;

/**
 * Accès à la base : une connexion, ouverte avec les paramètres db.url, db.user et db.password
 */
public class BddTransport
{
	/** reçoit les changements de la base */
	public interface BddListener
	{
		void dbChanged(BddEvent event);
	}

	private static BddTransport instance = null;

	private Connection connection = null;
	private Vector<BddListener> listeners = new Vector<BddListener>();

	public static BddTransport getInstance()
	{
		if (instance == null)
			instance = new BddTransport();
		return instance;
	}

	/**
	 * @return la connexion, ouverte à nouveau si elle a été perdue
	 */
	public Connection getConnection()
	{
		try
		{
			if (connection == null || connection.isClosed())
				connection = DriverManager.getConnection(System.getProperty("db.url"),
						System.getProperty("db.user"), System.getProperty("db.password", ""));
		}
		catch (SQLException ex)
		{
			TimsLogger.error("#BddTransport.getConnection# " + ex);
		}
		return connection;
	}

	/**
	 * échappe les quotes et les antislashs d'une valeur placée entre quotes dans du SQL
	 */
	public String addSlashes(String value)
	{
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
	}

	/**
	 * la connexion est perdue : on l'abandonne, le prochain appel la rouvre
	 */
	public void showTimeout()
	{
		TimsLogger.error("#BddTransport.showTimeout# connexion à la base perdue");
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#BddTransport.showTimeout# " + ex);
		}
		connection = null;
		if (Transport.apiMode == 0 && !GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(null, "Connexion à la base perdue", "Base de données", JOptionPane.ERROR_MESSAGE);
	}

	public void addListener(BddListener listener)
	{
		listeners.add(listener);
	}

	public void fireDBChanged(BddEvent event)
	{
		for (BddListener listener : listeners)
			listener.dbChanged(event);
	}
}
