/*
 * Gives database tests a schema rebuilt from schema.sql once per test class, plus small helpers
 * that run SQL through the BddTransport connection. Test methods of one class therefore share
 * whatever rows earlier methods left behind.
 */
package transpo.system;

import fr.bradevio.data.BddTransport;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.Vector;

import org.junit.BeforeClass;

/**
 * Base des tests sur la base : les paramètres de transport.properties, les tables recréées depuis schema.sql
 */
public abstract class BddTestCase
{
	@BeforeClass
	public static void createSchema() throws Exception
	{
		Transport.init();
		Vector<String> tables = new Vector<String>();
		// All table names are collected before the first DROP, so the SHOW TABLES result is read
		// in full before the schema changes. Backticks allow any table name.
		ResultSet rs = stm().executeQuery("SHOW TABLES");
		while (rs.next())
			tables.add(rs.getString(1));
		for (String table : tables)
			exec("DROP TABLE `" + table + "`");
		try (InputStream in = BddTestCase.class.getResourceAsStream("/schema.sql");
				Scanner sc = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n"))
		{
			while (sc.hasNext())
			{
				// The script is split wherever a ';' ends a line, and lines starting with -- are
				// blanked; chunks left empty, such as the text after the last statement, are
				// skipped.
				String sql = sc.next().replaceAll("(?m)^--.*$", "").trim();
				if (!sql.isEmpty())
					exec(sql);
			}
		}
	}

	protected static Statement stm() throws SQLException
	{
		return BddTransport.getInstance().getConnection().createStatement();
	}

	protected static void exec(String sql) throws SQLException
	{
		stm().executeUpdate(sql);
	}

	/** première colonne de la première ligne */
	protected static String value(String sql) throws SQLException
	{
		ResultSet rs = stm().executeQuery(sql);
		// Returns null when the query gives no row.
		return rs.next() ? rs.getString(1) : null;
	}
}
