package fr.bradevio.data;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ActivityDetail;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.Service;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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

	/**
	 * @param type le type d'activité (-1 : tous)
	 * @param vehicle le véhicule (0 : tous)
	 * @return les activités du conducteur des jours from à to (compris), par jour et par heure de début
	 */
	public Vector<ActiviteConducteur> getActivite(int driver, String from, String to, int type, int vehicle) throws SQLException
	{
		Vector<ActiviteConducteur> toReturn = new Vector<ActiviteConducteur>();
		String sql = "SELECT CLE_TYPE, DATE_JOUR, HEURE_DEBUT, HEURE_FIN, DUREE, DISTANCE FROM " + ActiviteConducteur.table
				+ " WHERE CLE_CONDUCTEUR=? AND DATE_JOUR BETWEEN ? AND ?" + (type != -1 ? " AND CLE_TYPE=?" : "")
				+ (vehicle != 0 ? " AND CLE_VEHICULE=?" : "") + " ORDER BY DATE_JOUR, HEURE_DEBUT";
		try
		{
			PreparedStatement stm = getConnection().prepareStatement(sql);
			int x = 1;
			stm.setInt(x++, driver);
			stm.setString(x++, from.substring(0, 10));
			stm.setString(x++, to.substring(0, 10));
			if (type != -1)
				stm.setInt(x++, type);
			if (vehicle != 0)
				stm.setInt(x++, vehicle);
			ResultSet rs = stm.executeQuery();
			while (rs.next())
				toReturn.add(new ActiviteConducteur(0, driver, 0, rs.getInt("CLE_TYPE"), "", "", rs.getInt("HEURE_DEBUT"),
						rs.getInt("HEURE_FIN"), rs.getInt("DUREE"), rs.getString("DATE_JOUR"), "", "", "", "", "", 0, 0, rs.getFloat("DISTANCE")));
			rs.close();
			stm.close();
		}
		catch (CommunicationsException ex)
		{
			showTimeout();
			throw ex;
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#BddTransport.getActivite# " + ex);
			throw ex;
		}
		return toReturn;
	}

	/**
	 * supprime les services du conducteur commençant à partir de from et avant to
	 */
	public void delPeriodeService(int driver, String from, String to)
	{
		execute("DELETE FROM " + Service.table + " WHERE CLE_CONDUCTEUR=? AND DATE_DEBUT>=? AND DATE_DEBUT<?", driver, from, to);
	}

	/**
	 * charge en masse un fichier de lignes Service.getInsertString
	 */
	public boolean loadDriverService(String file)
	{
		return execute(Service.getLoadSql(), file);
	}

	/**
	 * charge en masse un fichier de lignes DriverExpenses.getInsertString
	 */
	public boolean loadDriverExpenses(String file)
	{
		return execute(DriverExpenses.getLoadSql(), file);
	}

	/**
	 * charge en masse un fichier de lignes ActivityDetail.getSqlString
	 */
	public boolean loadActivityDetail(String file)
	{
		return execute(ActivityDetail.getLoadSql(), file);
	}

	private boolean execute(String sql, Object... values)
	{
		try
		{
			PreparedStatement stm = getConnection().prepareStatement(sql);
			for (int x = 0; x < values.length; x++)
				stm.setObject(x + 1, values[x]);
			stm.executeUpdate();
			stm.close();
			return true;
		}
		catch (CommunicationsException ex)
		{
			showTimeout();
		}
		catch (SQLException ex)
		{
			TimsLogger.warn("#BddTransport.execute# " + ex);
		}
		return false;
	}
}
