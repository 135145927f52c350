package transpo.system.util;

public class Constants
{
	/** action faite sur une table */
	public enum ACTION_TYPE { CREATE, UPDATE, DELETE }
}
