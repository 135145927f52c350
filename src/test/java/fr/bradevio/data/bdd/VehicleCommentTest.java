/*
 * Stores daily comments for three vehicles in two agencies and checks that each insert writes a
 * TRACKING row. It then checks that loadList filters by agency, by vehicle and by a day or day
 * range, and that update and delete act on the stored row.
 */
package fr.bradevio.data.bdd;

import static org.junit.Assert.*;

import fr.bradevio.conversion.ConversionTime;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import transpo.system.BddTestCase;

public class VehicleCommentTest extends BddTestCase
{
	private static Date day(String d)
	{
		return ConversionTime.stringToDate(d, "yyyy-MM-dd");
	}

	@Test
	public void insertUpdateDeleteAndLoadLists() throws Exception
	{
		// Vehicles 1 and 2 belong to agency 10 and vehicle 3 to agency 20, so agency 10 sees three
		// comments and agency 20 sees one.
		exec("INSERT INTO t_vehicule (CLE_VEHICULE, CLE_AGENCE) VALUES (1, 10), (2, 10), (3, 20)");
		assertTrue(new VehicleComment(0, 1, day("2026-03-02"), "pneu avant", false).insert());
		assertTrue(new VehicleComment(0, 1, day("2026-03-04"), "vidange", false).insert());
		assertTrue(new VehicleComment(0, 2, day("2026-03-02"), "rétroviseur", false).insert());
		assertTrue(new VehicleComment(0, 3, day("2026-03-03"), "feu arrière", false).insert());
		// The four inserts give four TRACKING rows with ACTION 0, and the text carries the comment
		// after "designation : ".
		assertEquals("4", value("SELECT COUNT(*) FROM TRACKING WHERE TABLE_NAME='DAILY_VEHICLE_COMMENT' AND ACTION=0"));
		assertTrue(value("SELECT TEXT FROM TRACKING LIMIT 1").contains("designation : pneu avant"));

		// The counts show that the first argument filters on agency and the second on vehicle,
		// with 0 meaning no filter; vehicle 1 has two comments, returned earliest day first.
		Vector<VehicleComment> byVehicle = VehicleComment.loadList(0, 1, null, null);
		assertEquals(2, byVehicle.size());
		assertEquals("pneu avant", byVehicle.get(0).getComment());
		assertEquals(3, VehicleComment.loadList(10, 0, null, null).size());
		// A null end day keeps only the begin day; the two 2026-03-02 comments come back with
		// vehicle 1 before vehicle 2.
		Vector<VehicleComment> oneDay = VehicleComment.loadList(0, 0, day("2026-03-02"), null);
		assertEquals(2, oneDay.size());
		assertEquals(2, oneDay.get(1).getVehicleId());
		// Both bounds of a range are included: 03-03 and 03-04 hold one comment each.
		assertEquals(2, VehicleComment.loadList(0, 0, day("2026-03-03"), day("2026-03-04")).size());
		assertEquals(1, VehicleComment.loadList(20, 0, day("2026-03-01"), day("2026-03-31")).size());

		VehicleComment first = byVehicle.get(0);
		first.setComment("pneu avant gauche");
		assertTrue(first.update());
		assertEquals("pneu avant gauche", value("SELECT COMM FROM DAILY_VEHICLE_COMMENT WHERE ID=" + first.getId()));
		assertTrue(first.delete());
		assertEquals(1, VehicleComment.loadList(0, 1, null, null).size());

		// un nouveau commentaire enregistré, modifié puis enregistré de nouveau reste une seule ligne
		VehicleComment added = new VehicleComment(0, 2, day("2026-03-05"), "essuie-glace", false);
		// update() also stores a comment that has no id yet, and the second call must change the
		// row the first call created.
		assertTrue(added.update());
		added.setComment("essuie-glace arrière");
		assertTrue(added.update());
		assertEquals("essuie-glace arrière", value("SELECT GROUP_CONCAT(COMM) FROM DAILY_VEHICLE_COMMENT WHERE DAY='2026-03-05'"));
	}
}
