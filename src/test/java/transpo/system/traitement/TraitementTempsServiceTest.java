/*
 * Runs TraitementTempsService through loadActivite, calculService and saveListe on minute-based
 * activity rows, then checks the resulting t_service rows, automatic DRIVER_EXPENSES,
 * ACTIVITY_DETAIL rows and failure cases. Expenses come from EXPENSE_RULE rows, GNSS positions and
 * locked days in EXPENSES_VALIDATION. The main test runs the whole process twice, so a rerun must
 * give the same rows. The schema is built once for the class, so each test uses its own driver id;
 * position rules are also checked directly through Fonctions.shouldAddExpenseByPosition.
 */
package transpo.system.traitement;

import static org.junit.Assert.*;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ExpensesRule;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.ServiceException;

import org.junit.Test;

import transpo.system.BddTestCase;
import transpo.system.util.Fonctions;

public class TraitementTempsServiceTest extends BddTestCase
{
	/** activités d'un jour : "type:debut-fin[:km]" séparées par des espaces */
	private static void day(String day, String activities) throws Exception
	{
		for (String a : activities.split(" "))
		{
			// Splitting "1:390-540:120" on ':' or '-' gives type 1, begin 390, end 540 and 120 km;
			// DUREE is end minus begin, and the km default to 0.
			String[] f = a.split("[:-]");
			int b = Integer.parseInt(f[1]), e = Integer.parseInt(f[2]);
			exec("INSERT INTO t_activite (CLE_CONDUCTEUR, DATE_JOUR, HEURE_DEBUT, HEURE_FIN, DUREE, CLE_TYPE, DISTANCE) VALUES (1, '" + day
					+ "', " + b + ", " + e + ", " + (e - b) + ", " + f[0] + ", " + (f.length > 3 ? f[3] : "0") + ")");
		}
	}

	private static void run() throws Exception
	{
		// The period runs from Monday 2026-03-02 to Sunday 2026-03-08 for driver 1.
		TraitementTempsService tts = new TraitementTempsService(1, "2026-03-02", "2026-03-08", true);
		tts.loadActivite();
		tts.calculService();
		assertTrue(tts.saveListe());
	}

	private static String service(String begin) throws Exception
	{
		// Joins the columns in the order named above the asserts, for the service that starts at
		// the given time, and gives null if there is none.
		return value("SELECT CONCAT_WS(' ', DATE_FIN, AMPLITUDE, SERVICE, DUREE_CONDUITE, DUREE_TRAVAIL, DUREE_DISPO, DUREE_REPOS, REPOS_MAX, REPOS, NUIT, STOP, DISTANCE)"
				+ " FROM t_service WHERE DATE_DEBUT='" + begin + "'");
	}

	/** les frais du conducteur par jour : "jour règle montant étranger auto" séparés par des virgules */
	private static String expenses() throws Exception
	{
		// Reads expense rows of every driver, ordered by day.
		return value("SELECT GROUP_CONCAT(CONCAT_WS(' ', DAY, EXPENSE_RULE_ID, AMOUNT, OUTSIDE, AUTO) ORDER BY DAY) FROM DRIVER_EXPENSES");
	}

	@Test
	public void weekOfServicesAndExpenses() throws Exception
	{
		exec("INSERT INTO t_agence (CLE_AGENCE, DESCRIPTION) VALUES (1, 'Paris')");
		exec("INSERT INTO t_conducteur (CLE_CONDUCTEUR, CLE_AGENCE, NOM, LATITUDE, LONGITUDE) VALUES (1, 1, 'Martin', 48.85, 2.35)");
		// On this day, the type 1 minutes 150+165+150+60 give driving 525, type 2 minutes 30+60
		// give work 90, and type 3 gives availability 30. The type 4 gaps of 15 and 30 give breaks
		// of 45, with a 30 maximum, and the last type 4 block closes the service at 17:30.
		day("2026-03-02", "2:360-390 1:390-540:120 4:540-555 1:555-720:130 4:720-750 2:750-810 1:810-960:100 3:960-990 1:990-1050:50 4:1050-1440");
		day("2026-03-03", "4:0-240 2:240-270 1:270-600:300 4:600-645 1:645-840:150 2:840-900 4:900-1440");
		// The evening driving runs on to midnight and carries on at 0 on 03-05 with no gap, so
		// both days form one service from 18:00 to 02:00.
		day("2026-03-04", "4:0-1080 2:1080-1110 1:1110-1320:180 4:1320-1350 1:1350-1440:80");
		day("2026-03-05", "1:0-90:70 2:90-120 4:120-1440");
		// Nothing is recorded on 03-06.
		day("2026-03-07", "4:0-420 1:420-720:250 4:720-765 1:765-960:160 4:960-1440");
		day("2026-03-08", "4:0-480 2:480-540 1:540-720:150 4:720-750 1:750-900:120 4:900-1440");
		// Lyon la nuit de mercredi, Lille puis Bruxelles samedi
		exec("INSERT INTO GNSS_PLACE (DRIVER_ID, POINT_TIME, LATITUDE, LONGITUDE) VALUES (1, '2026-03-04 18:30', 48.85, 2.35),"
				+ " (1, '2026-03-05 01:30', 45.76, 4.83), (1, '2026-03-07 08:00', 50.63, 3.06), (1, '2026-03-07 15:50', 50.85, 4.35)");
		// repas (éteint par le grand déplacement), nuit par cumul 22h-5h, grand déplacement à 200 km du domicile, une règle inactive
		exec("INSERT INTO EXPENSE_RULE (CLE, DESIGNATION, CODE, HOUR, BEGIN_BEFORE, END_AFTER, CUMUL_SERVICE, CUMUL_APRES, CUMUL_AVANT, MAX_DISTANCE, FROM_HOME, ACTIF, QUENCHER)"
				+ " VALUES (1, 'Repas', 'RM', 0, 660, 840, 0, 0, 0, -1, 0, 1, '3'), (2, 'Nuit', 'RN', 1200, -1, -1, 120, 1320, 300, -1, 0, 1, NULL),"
				+ " (3, 'Grand déplacement', 'GD', 0, -1, -1, 0, 0, 0, 200, 1, 1, NULL), (4, 'Inactif', 'IN', 0, 1440, -1, 0, 0, 0, -1, 0, 0, NULL)");
		exec("INSERT INTO EXPENSE_AMOUNT (RULE_ID, ENACTED, MONTANT_FRANCE, MONTANT_ETRANGER) VALUES (1, '2026-01-01', 15, 20),"
				+ " (2, '2026-01-01', 10, 12), (3, '2026-01-01', 50, 70), (4, '2026-01-01', 1, 1)");
		ExpensesRule.setList(null);
		// This manual entry (AUTO 0, amount 14) stays as the first entry of the week, where the
		// 06:00–17:30 service would otherwise earn the automatic repas of 15.
		exec("INSERT INTO DRIVER_EXPENSES (DRIVER_ID, DAY, EXPENSE_RULE_ID, AMOUNT, AUTO) VALUES (1, '2026-03-02', 1, 14, 0)");
		// 03-08 is locked, and the week list expects no expense on that day even though its
		// service runs from 08:00 to 15:00.
		exec("INSERT INTO EXPENSES_VALIDATION (DRIVER_ID, DAY) VALUES (1, '2026-03-08')");
		exec("INSERT INTO t_vehicule (CLE_VEHICULE, IMMATRICULATION) VALUES (1, 'AB-123-CD'), (2, 'EF-456-GH')");
		exec("INSERT INTO t_vehicule_utilise (CLE_CONDUCTEUR, CLE_VEHICULE, DATE_DEBUT, DATE_FIN) VALUES (1, 1, '2026-03-02 05:00', '2026-03-05 03:00'),"
				+ " (1, 2, '2026-03-07 06:00', '2026-03-08 14:00')");
		System.setProperty("activity.vehicle.detail", "true");
		// Entries read day, rule, amount, outside flag and auto flag: a repas of 15 on 03-03, the
		// nuit on 03-04, a grand déplacement at the French rate of 50 on 03-05 for the Lyon
		// position and at the foreign rate of 70 with outside 1 on 03-07. No repas appears on
		// 03-07, because rule 1 names rule 3 as its quencher.
		String week = "2026-03-02 1 14 0 0,2026-03-03 1 15 0 1,2026-03-04 2 10 0 1,2026-03-05 3 50 0 1,2026-03-07 3 70 1 1";
		try
		{
			for (int x = 0; x < 2; x++)
			{
				run();
				// There are five services, not six, because the 03-04 night service takes in the
				// early driving of 03-05.
				assertEquals("5", value("SELECT COUNT(*) FROM t_service WHERE CLE_CONDUCTEUR=1"));
				// fin, amplitude, service, conduite, travail, dispo, coupures, coupure max, repos, nuit, arrêts, km
				assertEquals("2026-03-02 17:30:00 690 645 525 90 30 45 30 630 0 2 400", service("2026-03-02 06:00"));
				// Amplitude from 04:00 to 15:00 is 660, and service is 660 minus the 45-minute
				// break, 615; REPOS runs from 15:00 to 18:00 on 03-04, 1620; km are 300 + 150.
				assertEquals("2026-03-03 15:00:00 660 615 525 90 0 45 45 1620 120 0 450", service("2026-03-03 04:00"));
				// 3180 minutes run from 03-05 02:00 to 03-07 07:00.
				assertEquals("2026-03-05 02:00:00 480 450 390 60 0 30 30 3180 270 0 330", service("2026-03-04 18:00"));
				assertEquals("2026-03-07 16:00:00 540 495 495 0 0 45 45 960 0 0 410", service("2026-03-07 07:00"));
				// The last service of the period gets REPOS 9999, as in
				// serviceEndingOnTheLastActivity.
				assertEquals("2026-03-08 15:00:00 420 390 330 60 0 30 30 9999 0 0 270", service("2026-03-08 08:00"));

				assertEquals(week, expenses());

				// 21 is the number of activities of the week whose type is not 4.
				assertEquals("21", value("SELECT COUNT(*) FROM ACTIVITY_DETAIL"));
				assertEquals("1 AB-123-CD", value("SELECT CONCAT_WS(' ', VEHICLE_ID, REGISTRATION) FROM ACTIVITY_DETAIL WHERE BEGIN_TIME='2026-03-05 00:00'"));
				assertEquals("2 EF-456-GH", value("SELECT CONCAT_WS(' ', VEHICLE_ID, REGISTRATION) FROM ACTIVITY_DETAIL WHERE BEGIN_TIME='2026-03-07 07:00'"));
				// The 12:30–15:00 activity lasts past 14:00, when the use of vehicle 2 ends, and
				// is given INCONNU.
				assertEquals("INCONNU", value("SELECT REGISTRATION FROM ACTIVITY_DETAIL WHERE BEGIN_TIME='2026-03-08 12:30'"));
			}

			// le jour verrouillé (module EXPENSES_VALIDATION de transport.properties) garde son frais automatique ;
			// le service qui y commence n'en donne plus, ni le 03-05
			exec("INSERT INTO EXPENSES_VALIDATION (DRIVER_ID, DAY) VALUES (1, '2026-03-04')");
			run();
			// The 03-04 nuit, being automatic and on a now locked day, is kept.
			assertEquals(week.replace("2026-03-05 3 50 0 1,", ""), expenses());
		}
		finally
		{
			System.clearProperty("activity.vehicle.detail");
		}

		try
		{
			// The constructor itself throws DriverNotFoundException for a driver with no row.
			new TraitementTempsService(99, "2026-03-02", "2026-03-08", true);
			fail();
		}
		catch (DriverNotFoundException ex)
		{
		}
	}

	@Test
	public void serviceEndingOnTheLastActivity() throws Exception
	{
		exec("INSERT INTO t_conducteur (CLE_CONDUCTEUR, NOM) VALUES (2, 'Petit')");
		exec("INSERT INTO t_activite (CLE_CONDUCTEUR, DATE_JOUR, HEURE_DEBUT, HEURE_FIN, DUREE, CLE_TYPE) VALUES (2, '2026-04-01', 360, 420, 60, 2),"
				+ " (2, '2026-04-01', 420, 600, 180, 1), (2, '2026-04-01', 600, 630, 30, 4), (2, '2026-04-01', 630, 700, 70, 1)");
		TraitementTempsService tts = new TraitementTempsService(2, "2026-04-01", "2026-04-01", false);
		tts.loadActivite();
		tts.calculService();
		assertTrue(tts.saveListe());
		// The service runs from 06:00 to 11:40, giving amplitude 340 and service 310 after the
		// 30-minute break; it ends on the last activity, so REPOS is 9999.
		assertEquals("2026-04-01 11:40:00 340 310 9999", value("SELECT GROUP_CONCAT(CONCAT_WS(' ', DATE_FIN, AMPLITUDE, SERVICE, REPOS)) FROM t_service WHERE CLE_CONDUCTEUR=2"));
	}

	@Test
	public void periodOfRestOnly() throws Exception
	{
		exec("INSERT INTO t_conducteur (CLE_CONDUCTEUR, NOM) VALUES (3, 'Repos')");
		// Rest activity alone over two whole days yields no service row.
		exec("INSERT INTO t_activite (CLE_CONDUCTEUR, DATE_JOUR, HEURE_DEBUT, HEURE_FIN, DUREE, CLE_TYPE) VALUES (3, '2026-05-04', 0, 1440, 1440, 4),"
				+ " (3, '2026-05-05', 0, 1440, 1440, 4)");
		TraitementTempsService tts = new TraitementTempsService(3, "2026-05-04", "2026-05-05", false);
		tts.loadActivite();
		tts.calculService();
		assertTrue(tts.saveListe());
		assertEquals("0", value("SELECT COUNT(*) FROM t_service WHERE CLE_CONDUCTEUR=3"));
	}

	@Test
	public void activitiesThatCannotBeReadKeepTheServices() throws Exception
	{
		exec("INSERT INTO t_conducteur (CLE_CONDUCTEUR, NOM) VALUES (4, 'Lent')");
		exec("INSERT INTO t_service (CLE_CONDUCTEUR, DATE_DEBUT, DATE_FIN, SERVICE) VALUES (4, '2026-06-01 06:00', '2026-06-01 14:00', 480)");
		TraitementTempsService tts = new TraitementTempsService(4, "2026-06-01", "2026-06-01", false);
		// The table is renamed after construction, so the ServiceException may come from any of
		// the three calls; the existing service row of driver 4 must survive it.
		exec("RENAME TABLE t_activite TO t_activite_hs");
		try
		{
			tts.loadActivite();
			tts.calculService();
			tts.saveListe();
			fail();
		}
		catch (ServiceException ex)
		{
		}
		finally
		{
			// The table is put back for the other tests of the class, which share the schema.
			exec("RENAME TABLE t_activite_hs TO t_activite");
		}
		assertEquals("1", value("SELECT COUNT(*) FROM t_service WHERE CLE_CONDUCTEUR=4"));
	}

	@Test
	public void expenseByPositionFromAgencyOrCompany() throws Exception
	{
		exec("INSERT INTO t_agence (CLE_AGENCE, DESCRIPTION, LATITUDE, LONGITUDE) VALUES (2, 'Paris Nord', 48.9, 2.4)");
		System.setProperty("company.latitude", "45.7");
		System.setProperty("company.longitude", "4.8");
		// conducteur habitant Lyon, position à Lyon
		Conducteur driver = new Conducteur(5, 2, "Durand", null, null, 0, 0, 0, 0, 45.76f, 4.83f, null, null);
		GNSSPlace lyon = new GNSSPlace(null, 45.75, 4.85);
		// Only the rule measured from the agency, whose row sits near Paris, gives an expense for
		// a position in Lyon; measured from the company point or from home, both near Lyon, or
		// from no point at all, it gives none.
		assertTrue(Fonctions.shouldAddExpenseByPosition(rule(false, false, true), lyon, driver));
		assertFalse(Fonctions.shouldAddExpenseByPosition(rule(false, true, false), lyon, driver));
		assertFalse(Fonctions.shouldAddExpenseByPosition(rule(true, false, true), lyon, driver));
		assertFalse(Fonctions.shouldAddExpenseByPosition(rule(false, false, false), lyon, driver));
	}

	private static ExpensesRule rule(boolean home, boolean company, boolean agency)
	{
		// The flags home, company and agency pick the reference points, with a 200 distance and -1
		// bounds.
		return new ExpensesRule(1, "GD", "GD", -1, -1, -1, -1, 0, 0, 0, 200, home, company, agency, null, 0, 0);
	}
}
