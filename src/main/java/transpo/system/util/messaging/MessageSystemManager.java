package transpo.system.util.messaging;

/**
 * Niveau des messages montrés à l'utilisateur
 */
public class MessageSystemManager
{
	private static int messageLevel = 0;

	public static void setMessageLevel(int level)
	{
		messageLevel = level;
	}

	public static int getMessageLevel()
	{
		return messageLevel;
	}
}
