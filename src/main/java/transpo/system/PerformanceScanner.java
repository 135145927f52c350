package transpo.system;

import java.util.Stack;

/**
 * Mesure et journalise la durée des opérations
 */
public class PerformanceScanner
{
	public static final int PROCESS = 1;

	private Stack<Long> starts = new Stack<Long>();

	public void startOperation()
	{
		starts.push(System.currentTimeMillis());
	}

	public void endOperation(int type, String message)
	{
		TimsLogger.debug(message + " : " + elapsed() + " ms");
	}

	/**
	 * @param format le message détaillé, où %s reçoit la durée, écrit quand Transport.debug >= level
	 */
	public void endOperation(int type, String message, String format, int level)
	{
		String duree = elapsed() + " ms";
		if (Transport.debug >= level)
			TimsLogger.debug(String.format(format, duree));
		else
			TimsLogger.verbose(message + " : " + duree);
	}

	public long startAbsoluteTime()
	{
		return System.currentTimeMillis();
	}

	public void endAbsoluteTime(int type, String message, long start)
	{
		TimsLogger.debug(message + (System.currentTimeMillis() - start) + " ms");
	}

	private long elapsed()
	{
		return starts.isEmpty() ? 0 : System.currentTimeMillis() - starts.pop();
	}
}
