package transport.report;

import fr.bradevio.data.bdd.CustomReport;

/**
 * Fabrique des rapports personnalisés
 */
public class CustomReportFactory {

	/**
	 * @param name le titre du rapport
	 * @return un rapport sans colonne, à compléter
	 */
	public static CustomReport getGeneric(String name) {
		return new CustomReport(name);
	}
}
