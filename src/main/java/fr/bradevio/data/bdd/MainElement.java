package fr.bradevio.data.bdd;

import fr.bradevio.data.BddTransport;

import java.sql.Connection;
import java.sql.PreparedStatement;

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
	 * @return l'id en base
	 */
	public abstract int getId();
}
