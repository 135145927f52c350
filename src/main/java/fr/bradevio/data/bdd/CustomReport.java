/*
 * Holds a report's name, its columns and an open map of properties. The column list and the map
 * are returned as they are, so callers change them in place, and setColumn replaces the whole
 * list.
 */
package fr.bradevio.data.bdd;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Rapport personnalisé : un titre, des colonnes et des propriétés (OUT : fichier produit)
 */
public class CustomReport
{
	private String name = null;
	private Vector<CustomReportColumn> column = new Vector<CustomReportColumn>();
	private Map<String, Object> properties = new HashMap<String, Object>();

	public CustomReport(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Vector<CustomReportColumn> getColumn()
	{
		return column;
	}

	public void setColumn(Vector<CustomReportColumn> column)
	{
		this.column = column;
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}
}
