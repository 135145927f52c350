/*
 * Starts two DirectoryWatcher instances on one temporary folder, one reading sub-folders and one
 * not, each reporting to a FileListener for a different Societe. The test then counts the "nouveau
 * fichier" lines they log, including those for files present before the start.
 */
package transpo.system.util.watcher;

import static org.junit.Assert.*;

import fr.bradevio.data.bdd.Societe;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import transpo.system.TimsLogger;

public class DirectoryWatcherTest
{
	private static int count(String log, String line)
	{
		// Pattern.quote makes the text literal, and the limit of -1 keeps a trailing empty piece,
		// so a match at the very end of the log still counts.
		return log.split(Pattern.quote(line), -1).length - 1;
	}

	@Test
	public void newFilesReportedOnceForTheCompany() throws Exception
	{
		StringWriter log = new StringWriter();
		Logger.getLogger(TimsLogger.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		File dir = Files.createTempDirectory("watch").toFile();
		new File(dir, "sub").mkdir();
		new File(dir, "old.txt").createNewFile();
		new File(dir, "sub/deep.txt").createNewFile();
		DirectoryWatcher flat = new DirectoryWatcher(dir.getPath(), 1, false);
		flat.addListener(new FileListener(new Societe(1, "Alpha", null)));
		DirectoryWatcher deep = new DirectoryWatcher(dir.getPath(), 1, true);
		deep.addListener(new FileListener(new Societe(2, "Beta", null)));
		flat.start();
		deep.start();
		// The waits let both watchers list the folder before new.txt appears, and notice it gone
		// before it returns.
		Thread.sleep(500);
		new File(dir, "new.txt").createNewFile();
		Thread.sleep(2500);
		// parti puis revenu sous le même nom, il est signalé à nouveau
		new File(dir, "new.txt").delete();
		Thread.sleep(1500);
		new File(dir, "new.txt").createNewFile();
		Thread.sleep(1500);
		flat.interrupt();
		deep.interrupt();

		// the flat watcher skips the sub-folder, the other reads it; each file once per company and arrival
		String s = log.toString();
		// Seven lines: Alpha reports old.txt once and new.txt twice, 3; Beta reports the same plus
		// sub/deep.txt, 4.
		assertEquals(7, count(s, "nouveau fichier"));
		assertEquals(1, count(s, "Alpha : nouveau fichier " + dir + "/old.txt"));
		assertEquals(2, count(s, "Alpha : nouveau fichier " + dir + "/new.txt"));
		assertEquals(2, count(s, "Beta : nouveau fichier " + dir + "/new.txt"));
		assertEquals(1, count(s, "Beta : nouveau fichier " + dir + "/sub/deep.txt"));
	}
}
