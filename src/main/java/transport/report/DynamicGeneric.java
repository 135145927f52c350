package transport.report;

import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import transpo.system.ui.views.ProgressBar;

import transport.report.generator.DJGenerator;

/**
 * Base des rapports dynamiques : les valeurs choisies par l'utilisateur, un rapport par agence, le tout en PDF
 */
public abstract class DynamicGeneric {
	protected ProgressBar pb = null;
	protected Report report = null;
	protected Vector<Agence> agencies = null;
	protected Vector<Conducteur> drivers = null;
	protected Vector<Vehicule> vehicles = null;
	/** Les paramètres de l'utilisateur (BEGIN et END : la période) */
	protected Map<String, Object> userParameters = null;
	protected Date begin = null;
	protected Date end = null;
	/** Les conducteurs laissés de côté */
	protected Vector<Conducteur> warningList = new Vector<Conducteur>();

	private CustomReport customReport = null;
	private DJGenerator generator = null;
	/** Les parties du rapport, une par agence */
	private Vector<JasperPrint> prints = new Vector<JasperPrint>();

	public void setValues(ProgressBar pb, Report tmpr, Vector<Agence> tmpA, Vector<Conducteur> tmpC, Vector<Vehicule> tmpV,
			Map<String, Object> tmpUP) {
		this.pb = pb;
		this.report = tmpr;
		this.agencies = tmpA;
		this.drivers = tmpC;
		this.vehicles = tmpV;
		this.userParameters = tmpUP;
		this.begin = (Date) tmpUP.get("BEGIN");
		this.end = (Date) tmpUP.get("END");
	}

	public Map<String, Object> getUserParameter() {
		return userParameters;
	}

	public CustomReport getCustomReport() {
		return customReport;
	}

	public void setCustomReport(CustomReport customReport) {
		this.customReport = customReport;
	}

	public DJGenerator getGenerator() {
		return generator;
	}

	public void setGenerator(DJGenerator generator) {
		this.generator = generator;
	}

	/**
	 * Remplit tout de suite la partie du rapport de l'agence (les données peuvent être vidées ensuite)
	 */
	public void loadReport(Agence agency, JRDataSource data) throws Exception {
		prints.add(generator.fill(agency.getDescription(), data));
	}

	/**
	 * Ecrit toutes les parties du rapport en PDF dans le fichier de la propriété OUT du rapport
	 */
	public void generate() throws Exception {
		JRPdfExporter exporter = new JRPdfExporter();
		exporter.setExporterInput(SimpleExporterInput.getInstance(prints));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(
			new File((String) customReport.getProperties().get("OUT"))));
		exporter.exportReport();
	}

	/**
	 * Le travail du rapport
	 */
	public abstract void process() throws Exception;
}
