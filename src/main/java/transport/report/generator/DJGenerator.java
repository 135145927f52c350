package transport.report.generator;

import ar.com.fdvs.dj.core.DynamicJasperHelper;
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager;
import ar.com.fdvs.dj.domain.DynamicReport;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.constants.Font;
import ar.com.fdvs.dj.domain.constants.Page;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Construit un rapport DynamicJasper à partir des colonnes d'un CustomReport
 */
public class DJGenerator {
	/** Le rapport personnalisé à construire */
	private CustomReport report = null;
	/** Le rapport construit par prebuild */
	private DynamicReport dynamicReport = null;

	/**
	 * Affiche des minutes en heures et minutes (pattern "time")
	 */
	private static class TimeFormat extends Format {
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			return toAppendTo.append(ConversionTime.heureIntToString(((Number) obj).intValue(), ":"));
		}

		public Object parseObject(String source, ParsePosition pos) {
			return null;
		}
	}

	public void setReport(CustomReport report) {
		this.report = report;
	}

	public CustomReport getReport() {
		return report;
	}

	/**
	 * Construit le rapport : le nom du CustomReport en titre, ses colonnes dans l'ordre de leur position
	 */
	public void prebuild() throws Exception {
		DynamicReportBuilder drb = new DynamicReportBuilder();
		drb.setTitle(report.getName()).setPageSizeAndOrientation(Page.Page_A4_Landscape()).setUseFullPageWidth(true);
		// les polices DejaVu de jasperreports-fonts, présentes partout (Arial par défaut ne l'est pas)
		drb.setDefaultStyles(getStyle(14, true), getStyle(11, false), getStyle(8, true), getStyle(8, false));
		Vector<CustomReportColumn> columns = new Vector<CustomReportColumn>(report.getColumn());
		columns.sort((a, b) -> a.getPosition() - b.getPosition());
		for (CustomReportColumn col : columns) {
			ColumnBuilder cb = ColumnBuilder.getNew().setColumnProperty(col.getName(), col.getClassName())
				.setTitle(col.getName()).setWidth(col.getWidth());
			if (col.getPattern().equals("time")) {
				cb.setTextFormatter(new TimeFormat());
			}
			else if (!col.getPattern().equals("")) {
				cb.setPattern(col.getPattern());
			}
			drb.addColumn(cb.build());
		}
		dynamicReport = drb.build();
	}

	private static Style getStyle(int size, boolean bold) {
		Style toReturn = new Style();
		toReturn.setFont(new Font(size, "DejaVu Sans", bold));
		return toReturn;
	}

	/**
	 * Remplit une partie du rapport construit par prebuild
	 * @param subtitle le sous-titre de cette partie
	 * @param data les lignes, une Map par ligne dont les clés sont les noms des colonnes
	 */
	public JasperPrint fill(String subtitle, JRDataSource data) throws JRException {
		dynamicReport.setSubtitle(subtitle);
		return DynamicJasperHelper.generateJasperPrint(dynamicReport, new ClassicLayoutManager(), data);
	}
}
