package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Elément stocké en base
 */
public abstract class MainElement
{
	protected PreparedStatement statement = null;

	public static Connection getConnection()
	{
		return BddTransport.getInstance().getConnection();
	}

	/**
	 * ferme la requête courante, aussi quand elle a échoué
	 */
	protected void closeStatement()
	{
		try
		{
			if (statement != null)
				statement.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @return l'id en base
	 */
	public abstract int getId();

	/**
	 * @return la ligne d'un fichier de chargement en masse : les valeurs séparées par des tabulations
	 */
	protected static String toLine(Object[] values)
	{
		String toReturn = "";
		for (Object value : values)
			toReturn += (toReturn.equals("") ? "" : "\t") + value;
		return toReturn;
	}

	/**
	 * @return la requête de chargement en masse dans la table d'un fichier de lignes toLine
	 */
	protected static String getLoadSql(String table, String fields)
	{
		return "LOAD DATA LOCAL INFILE ? INTO TABLE " + table + " (" + fields + ")";
	}

	/**
	 * insère une ligne (Oracle : la clé key prise dans la séquence GEN_table)
	 * @return true si enregistré
	 */
	protected boolean insertValues(String table, String key, String fields, Object[] values)
	{
		String marks = "?";
		for (int x = 1; x < values.length; x++)
			marks += ",?";
		String sql = "INSERT INTO " + table + " (" + fields + ") VALUES (" + marks + ")";
		if (System.getProperty("SGBDR", "mysql").equals("oracle"))
			sql = "INSERT INTO " + table + " (" + key + ", " + fields + ") VALUES (GEN_" + table + ".nextval," + marks + ")";
		try
		{
			statement = getConnection().prepareStatement(sql);
			for (int x = 0; x < values.length; x++)
				statement.setObject(x + 1, values[x]);
			statement.executeUpdate();
			statement.close();
			return true;
		}
		catch (CommunicationsException ex)
		{
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
