/*
 * Checks that Societe.loadList(null) reads every t_societe row, Alpha first, keeping FTP_DIRECTORY
 * exactly as stored, including its ';' separator, and giving null for a NULL directory.
 */
package fr.bradevio.data.bdd;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import transpo.system.BddTestCase;

public class SocieteTest extends BddTestCase
{
	@Test
	public void loadListReadsEveryCompany() throws Exception
	{
		exec("INSERT INTO t_societe (NOM_SOCIETE, FTP_DIRECTORY) VALUES ('Alpha', '/a;/b'), ('Gamma', NULL)");
		Vector<Societe> list = Societe.loadList(null);
		assertEquals(2, list.size());
		assertEquals("Alpha", list.get(0).getNomSociete());
		assertEquals("/a;/b", list.get(0).getFtpDirectory());
		assertNull(list.get(1).getFtpDirectory());
	}
}
