package fr.bradevio.data.bdd;

/**
 * Colonne d'un rapport personnalisé : le nom est aussi la clé de la valeur dans les données
 */
public class CustomReportColumn
{
	private int id = 0;
	private int reportId = 0;
	private String name = null;
	/** classe de la valeur (java.lang.Integer...) */
	private String className = null;
	/** "time" : minutes affichées en heures et minutes, sinon format de nombre */
	private String pattern = null;
	private int width = 0;
	/** position de la colonne, à partir de 1 */
	private int position = 0;

	public CustomReportColumn(int id, int reportId, String name, String className, String pattern, int width, int position)
	{
		this.id = id;
		this.reportId = reportId;
		this.name = name;
		this.className = className;
		this.pattern = pattern;
		this.width = width;
		this.position = position;
	}

	public String getName()
	{
		return name;
	}

	public String getClassName()
	{
		return className;
	}

	public String getPattern()
	{
		return pattern;
	}

	public int getWidth()
	{
		return width;
	}

	public int getPosition()
	{
		return position;
	}
}
