package transpo.system.ui.resources.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Traduction des libellés (bundle language.properties)
 */
public class LanguageTranslator
{
	private static ResourceBundle bundle = ResourceBundle.getBundle("transpo.system.ui.resources.i18n.language");

	/**
	 * @return le libellé de la clé, la clé elle-même si elle est absente
	 */
	public static String getString(String key)
	{
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException ex)
		{
			return key;
		}
	}
}
