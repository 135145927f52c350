package transport.report;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Outils communs des rapports
 */
public class MasterReport {

	/**
	 * Demande à l'utilisateur où enregistrer un fichier (à lancer dans l'EDT)
	 */
	public static class GetFile implements Runnable {
		/** Le nom de fichier proposé */
		private String defaultFile = null;
		/** Le chemin choisi, null si l'utilisateur annule */
		private String cheminSave = null;

		public GetFile(String defaultFile) {
			this.defaultFile = defaultFile;
		}

		public void run() {
			JFileChooser chooser = new JFileChooser();
			chooser.setSelectedFile(new File(defaultFile));
			if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
				cheminSave = chooser.getSelectedFile().getAbsolutePath();
			}
		}

		public String getCheminSave() {
			return cheminSave;
		}
	}
}
