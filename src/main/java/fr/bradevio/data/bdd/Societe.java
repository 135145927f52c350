package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.data.BddTransport;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import transpo.system.TimsLogger;

/**
 * Classe contenant les sociétés
 */
public class Societe extends MainElement {
	/**
	 * nom de la table BDD
	 */
	public static final String table = "t_societe";

	/**
	 * identifiant de la société
	 */
	private int id = 0;
	/**
	 * nom de la société
	 */
	private String nomSociete = null;
	/**
	 * dossiers FTP de la société, séparés par des ';'
	 */
	private String ftpDirectory = null;

	/**
	 * constructeur avec tous les champs
	 * @param cle
	 * @param nomSociete
	 * @param ftpDirectory
	 */
	public Societe(int cle, String nomSociete, String ftpDirectory) {
		this.id = cle;
		this.nomSociete = nomSociete;
		this.ftpDirectory = ftpDirectory;
	}

	/**
	 * charger toutes les sociétés de la base
	 * @param filtre non utilisé : toutes les sociétés sont chargées
	 * @return la liste des sociétés
	 */
	public static Vector<Societe> loadList(Object filtre) {
		Vector<Societe> liste = new Vector<Societe>();
		String sql = "SELECT CLE_SOCIETE, NOM_SOCIETE, FTP_DIRECTORY FROM " + table + " ORDER BY CLE_SOCIETE";
		try {
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				liste.add(new Societe(rs.getInt("CLE_SOCIETE"),
						rs.getString("NOM_SOCIETE"), rs.getString("FTP_DIRECTORY")));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("Societe.loadList()  : " + ex);
		}
		return liste;
	}

	/**
	 * retourner l'id de la société
	 * @return l'id en base
	 */
	public int getId() {
		return id;
	}

	/**
	 * retourner le nom de la société
	 * @return le nom de la société
	 */
	public String getNomSociete() {
		return nomSociete;
	}

	/**
	 * retourner les dossiers FTP de la société
	 * @return les dossiers, séparés par des ';'
	 */
	public String getFtpDirectory() {
		return ftpDirectory;
	}
}
