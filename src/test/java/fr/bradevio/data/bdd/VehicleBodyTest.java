/*
 * Takes VehicleBody rows through insert, lookups by name, code and id, list loading split by the
 * archived flag, lookup through get(), a tracked update and a delete. Each step reads rows that
 * earlier steps wrote, so the steps must keep this order.
 */
package fr.bradevio.data.bdd;

import static org.junit.Assert.*;

import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.Vector;

import org.junit.Test;

import transpo.system.BddTestCase;

public class VehicleBodyTest extends BddTestCase
{
	@Test
	public void insertLoadListUpdateDelete() throws Exception
	{
		assertTrue(new VehicleBody(0, "Savoyarde", "SAV", false).insert());
		assertTrue(new VehicleBody(0, "Benne", "BEN", false).insert());
		assertTrue(new VehicleBody(0, "Citerne", "CIT", true).insert());

		VehicleBody byName = new VehicleBody();
		assertTrue(byName.loadByName("Savoyarde"));
		assertEquals("SAV", byName.getCode());
		VehicleBody byCode = new VehicleBody();
		assertTrue(byCode.loadByCode("CIT"));
		assertTrue(byCode.isArchived());
		VehicleBody byId = new VehicleBody();
		assertTrue(byId.loadById(byName.getId()));
		assertEquals("Savoyarde", byId.getName());
		assertFalse(new VehicleBody().loadByName("Plateau"));

		// loadList(false) returns only the two non-archived bodies, in name order rather than
		// insertion order, so Benne comes before Savoyarde; loadList(true) returns the archived
		// Citerne.
		Vector<VehicleBody> actives = VehicleBody.loadList(false);
		assertEquals(2, actives.size());
		assertEquals("Benne", actives.get(0).getName());
		assertEquals("Savoyarde", actives.get(1).getName());
		assertEquals("Citerne", VehicleBody.loadList(true).get(0).getName());

		VehicleBody.setList(null);
		// get() finds ids only among active bodies: Benne is found, and the archived Citerne makes
		// get() throw DBObjectNotFoundException.
		assertEquals("Benne", VehicleBody.get(actives.get(0).getId()).getName());
		try
		{
			VehicleBody.get(byCode.getId());
			fail("archived body found in the active list");
		}
		catch (DBObjectNotFoundException ex)
		{
		}

		// An update with the same name, code and flag adds no TRACKING row; a changed name and
		// flag adds exactly one, with ACTION 2 and a text holding the old and new names.
		String before = value("SELECT COUNT(*) FROM TRACKING");
		assertTrue(byName.compareAndUpdate(byName.getId(), "Savoyarde", "SAV", false));
		assertEquals(before, value("SELECT COUNT(*) FROM TRACKING"));
		assertTrue(byName.compareAndUpdate(byName.getId(), "Savoyarde 2", "SAV", true));
		assertEquals("Savoyarde 2", value("SELECT NAME FROM BODY_TYPE WHERE ID=" + byName.getId()));
		assertEquals("1", value("SELECT ARCHIVED FROM BODY_TYPE WHERE ID=" + byName.getId()));
		assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(value("SELECT COUNT(*) FROM TRACKING")));
		assertEquals("2", value("SELECT ACTION FROM TRACKING WHERE TABLE_NAME='BODY_TYPE'"));
		assertTrue(value("SELECT TEXT FROM TRACKING WHERE TABLE_NAME='BODY_TYPE'").contains("'Savoyarde' => 'Savoyarde 2'"));

		// After delete, the id no longer loads and two of the three bodies remain.
		byName.delete();
		assertFalse(new VehicleBody().loadById(byName.getId()));
		assertEquals("2", value("SELECT COUNT(*) FROM BODY_TYPE"));
	}
}
