/*
 * Fills the database with five drivers, their services, absence days, a public holiday and meal
 * and travel expenses over two weeks, then runs CustomAbsExporterC01.process. It checks three
 * outputs: the hours CSV at export_default_path, abs.csv in the same folder, and the PDF at OUT
 * read back with pdftotext. A driver lacking a contract type or a matricule goes into warningList
 * and into no output. The expected figures are sums of the service rows inserted below.
 */
package transport.report;

import static org.junit.Assert.*;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.ExpensesRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import org.junit.Test;

import transpo.system.BddTestCase;
import transpo.system.ui.views.ProgressBar;

/**
 * Export de paie du 01/03/2026 (dimanche) au 14/03/2026 : contrat 39h, seuils 35h / 39h / 43h
 */
public class CustomAbsExporterC01Test extends BddTestCase
{
	private static void svc(int driver, String begin, String end, int c, int t, int d, int service, int night) throws Exception
	{
		// c, t and d go to DUREE_CONDUITE, DUREE_TRAVAIL and DUREE_DISPO in minutes; begin and end
		// are a March 2026 day and time.
		exec("INSERT INTO t_service (CLE_CONDUCTEUR, DATE_DEBUT, DATE_FIN, DUREE_CONDUITE, DUREE_TRAVAIL, DUREE_DISPO, SERVICE, NUIT) "
				+ "VALUES (" + driver + ", '2026-03-" + begin + "', '2026-03-" + end + "', " + c + ", " + t + ", " + d + ", " + service
				+ ", " + night + ")");
	}

	private static void day(int driver, int dayType, String day, int duree) throws Exception
	{
		exec("INSERT INTO t_lien_jour_conducteur (CLE_CONDUCTEUR, CLE_JOUR_TYPE, DATE_JOUR, DUREE, TYPE) VALUES (" + driver + ", "
				+ dayType + ", '2026-03-" + day + "', " + duree + ", 2)");
	}

	private static void exp(int driver, int rule, String day) throws Exception
	{
		exec("INSERT INTO DRIVER_EXPENSES (DRIVER_ID, DAY, EXPENSE_RULE_ID, AMOUNT) VALUES (" + driver + ", '2026-03-" + day + "', "
				+ rule + ", 10)");
	}

	private static String read(InputStream in) throws Exception
	{
		// With \A as delimiter the whole stream is one token, an empty stream gives "", and
		// closing the Scanner closes the stream.
		try (Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A"))
		{
			return sc.hasNext() ? sc.next() : "";
		}
	}

	@Test
	public void exportsHoursAbsencesAndReportLeavingOutIncompleteDrivers() throws Exception
	{
		exec("INSERT INTO t_agence (CLE_AGENCE, DESCRIPTION) VALUES (1, 'Nord'), (2, 'Sud')");
		// 2100, 2340 and 2580 minutes are the 35h, 39h and 43h thresholds of the class comment.
		exec("INSERT INTO t_type_contrat VALUES (1, 420, 1, 2340, 2100, 2340, 2580)");
		// CP : valeur moyenne, payé, HS ; RC : payé ; JF : valeur moyenne, payé, RC
		exec("INSERT INTO t_jour_type VALUES (1, 'CP', 1, 1, 1, 0), (2, 'RC', 0, 1, 0, 0), (3, 'JF', 1, 1, 0, 1)");
		// Only drivers with CALENDAR_ID 5 get this holiday on 03-11; C and B have calendar 0.
		exec("INSERT INTO GLOBAL_CALENDAR_DAY (CALENDAR_ID, DAY, DAY_TYPE_ID) VALUES (5, '2026-03-11', 3)");
		exec("INSERT INTO EXPENSE_RULE (CLE, DESIGNATION, CODE) VALUES (1, 'Casse-croute', 'CC'), (2, 'Repas midi', 'RM'), "
				+ "(3, 'Repas soir', 'RS'), (4, 'Grand deplacement', 'GD1'), (5, 'Repas chaud', 'RM2')");
		ExpensesRule.setList(null);
		// N : premier de l'agence, sans type de contrat ; M : sans matricule ; C : de l'agence 2 ; B : sorti le 05/03
		exec("INSERT INTO t_conducteur (NOM, PRENOM, CLE_AGENCE, MATRICULE, CLE_TYPE_CONTRAT, CALENDAR_ID, DATE_SORTIE) VALUES "
				+ "('Nemo', 'Ned', 1, 'MN', 0, 5, NULL), ('Moss', 'Max', 1, '', 1, 5, NULL), ('Alpha', 'Anne', 1, 'MA', 1, 5, NULL), "
				+ "('Charlie', 'Carl', 2, 'MC', 1, 0, NULL), ('Bravo', 'Bob', 1, 'MB', 1, 0, '2026-03-05')");
		// The driver rows above take ids 1 to 5 in insertion order, which these helper calls use.
		svc(1, "02 06:00", "02 16:00", 500, 50, 50, 600, 0);
		svc(1, "09 06:00", "09 16:00", 500, 50, 50, 600, 0);
		day(1, 1, "03", 0);
		svc(2, "03 06:00", "03 16:00", 500, 50, 50, 600, 0);
		day(2, 2, "04", 420);
		// A : 6 jours travaillés, 3720 min (moyenne 620), dont un service de nuit passant minuit
		svc(3, "02 06:00", "02 16:00", 420, 120, 60, 600, 0);
		svc(3, "03 06:00", "03 16:00", 420, 120, 60, 600, 0);
		// Night minutes: this 21:00–06:00 service carries 300 in NUIT, the 5.00 of MA's HNuit.
		svc(3, "04 21:00", "05 06:00", 400, 100, 40, 540, 300);
		svc(3, "10 06:00", "10 17:00", 480, 120, 60, 660, 0);
		svc(3, "12 06:00", "12 17:00", 480, 120, 60, 660, 0);
		svc(3, "13 06:00", "13 17:00", 480, 120, 60, 660, 0);
		day(3, 1, "06", 0);
		day(3, 1, "09", 0);
		// un type de jour inconnu est ignoré
		day(3, 9, "07", 0);
		svc(4, "02 08:00", "02 16:00", 400, 60, 20, 480, 0);
		// B : deux services le 02, RC les 03 et 06 (après sa sortie), CP un samedi
		svc(5, "02 05:00", "02 10:00", 200, 80, 20, 300, 0);
		svc(5, "02 14:00", "02 19:00", 250, 40, 10, 300, 0);
		svc(5, "04 08:00", "04 18:00", 500, 60, 40, 600, 0);
		svc(5, "10 08:00", "10 18:00", 500, 60, 40, 600, 0);
		day(5, 2, "03", 420);
		day(5, 2, "06", 420);
		day(5, 1, "14", 0);
		exp(3, 2, "02");
		exp(3, 3, "02");
		exp(3, 2, "03");
		exp(3, 1, "04");
		exp(3, 2, "10");
		exp(3, 4, "12");
		// RM2 compte comme repas
		exp(3, 5, "13");
		exp(4, 4, "02");
		exp(5, 3, "04");
		exp(5, 2, "10");

		File dir = Files.createTempDirectory("paie").toFile();
		File hours = new File(dir, "heures.csv");
		assertTrue(hours.createNewFile());
		// The hours CSV must exist before export; abs.csv is then expected next to it.
		System.setProperty("export_default_path", hours.getPath());
		Vector<Conducteur> drivers = new Vector<Conducteur>();
		for (int id : new int[] { 1, 2, 3, 4, 5 })
			drivers.add(Conducteur.getDriver(null, id));
		Vector<Agence> agencies = new Vector<Agence>();
		agencies.add(new Agence(1, "Nord"));
		agencies.add(new Agence(2, "Sud"));
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("BEGIN", ConversionTime.stringToDate("2026-03-01", "yyyy-MM-dd"));
		parameters.put("END", ConversionTime.stringToDate("2026-03-14", "yyyy-MM-dd"));
		parameters.put("OUT", new File(dir, "paie.pdf").getPath());

		CustomAbsExporterC01 exporter = new CustomAbsExporterC01();
		exporter.setValues(new ProgressBar("Export"), null, agencies, drivers, null, parameters);
		exporter.process();

		// Nemo and Moss, in driver order, are the only warnings.
		assertEquals(2, exporter.warningList.size());
		assertSame(drivers.get(0), exporter.warningList.get(0));
		assertSame(drivers.get(1), exporter.warningList.get(1));
		// HS : semaine 1 = 1740 + CP 620 = 2360 (20 min HS25), semaine 2 = 1980 + CP 620 = 2600 (240 HS25, 20 HS50)
		char sep = new DecimalFormatSymbols().getDecimalSeparator();
		// For MA, driving is 420+420+400+480+480+480 = 2680 min, 44.67 h, and other time, work
		// plus availability, is 1040 min, 17.33 h. Repas counts RM, RS and RM2, 5. Week 2's 2600
		// passes 2340 by 260: the 240 up to 2580 at 25%, 4.33 h, and the 20 beyond at 50%. Dots
		// become the locale's decimal separator.
		assertEquals("Matricule;Tps conduite;Autre tps service;HNuit;Casse-croute;Repas;Repasunique;Nb.GDepl1R1D;Hférié;NbFérié<3;"
				+ "NbFérié>3;NbDimanche<3;NbDimanche>3;HS25;HS50\r\n" + ("MA;44.67;17.33;5.00;1;5;null;1;8;0;0;null;null;4.33;0.33\r\n"
				+ "MB;24.17;5.83;0.00;0;2;null;0;0;0;0;null;null;0.00;0.00\r\n"
				+ "MC;6.67;1.33;0.00;0;0;null;1;0;0;0;null;null;0.00;0.00\r\n").replace('.', sep), read(new FileInputStream(hours)));
		// le CP du vendredi et celui du lundi forment une plage ; le JF n'a pas de code ; le CP du samedi reste
		assertEquals("Matricule;Absence;début;fin\r\nMA;300;06/03/2026;09/03/2026\r\nMB;310;03/03/2026;03/03/2026\r\n"
				+ "MB;310;06/03/2026;06/03/2026\r\nMB;300;14/03/2026;14/03/2026\r\n", read(new FileInputStream(new File(dir, "abs.csv"))));

		// pdftotext must be on the PATH; -layout keeps each row on one line so the regexes can
		// match it.
		Process pdftotext = new ProcessBuilder("pdftotext", "-layout", new File(dir, "paie.pdf").getPath(), "-").start();
		String pdf = read(pdftotext.getInputStream());
		// In MA's row, 72:20 is 4340 minutes and 93:00 is 5580; 04:20 and 00:20 are its overtime,
		// and 05:00 its night hours.
		assertTrue(pdf, pdf.contains("Export paie") && pdf.contains("Nord") && pdf.contains("Sud"));
		// TS = 3720 + JF 620, TDS = 3720 + CP 2 x 620 + JF 620, B : TDS = 1800 + RC du 03
		assertTrue(pdf, pdf.matches("(?s).*MA +Alpha Anne +72:20 +93:00 +39:00 +70:00 +08:00 +00:00 +00:00 +00:00 +00:00 +04:20 +00:20 +05:00 +1 +1 +5.*"));
		// B's 37:00 is 1800 plus 420 for the RC of 03-03 only; the RC of 03-06 falls after his
		// exit date.
		assertTrue(pdf, pdf.matches("(?s).*MB +Bravo Bob +30:00 +37:00 +39:00 +70:00 +08:00 .*"));
		// C's 08:00 is his single 480-minute service.
		assertTrue(pdf, pdf.matches("(?s).*MC +Charlie Carl +08:00 +08:00 .*"));
		assertFalse(pdf, pdf.contains("Nemo") || pdf.contains("Moss"));
	}

}
