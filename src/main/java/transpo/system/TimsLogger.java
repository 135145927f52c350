package transpo.system;

import org.apache.log4j.Logger;

/**
 * Journalisation de l'application (log4j 1.2)
 */
public class TimsLogger
{
	private static Logger logger = Logger.getLogger(TimsLogger.class);

	/**
	 * message de debug, écrit quand Transport.debug >= 1
	 */
	public static void debug(String message)
	{
		if (Transport.debug >= 1)
			logger.debug(message);
	}

	/**
	 * message détaillé, écrit quand Transport.debug >= 2
	 */
	public static void verbose(String message)
	{
		if (Transport.debug >= 2)
			logger.debug(message);
	}

	public static void info(String message)
	{
		logger.info(message);
	}

	public static void warn(String message)
	{
		logger.warn(message);
	}

	public static void error(String message)
	{
		logger.error(message);
	}
}
