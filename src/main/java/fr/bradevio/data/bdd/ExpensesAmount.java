package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import transpo.system.TimsLogger;

/**
 * Montant d'une règle de frais à partir de sa date d'entrée en vigueur, en France et à l'étranger
 */
public class ExpensesAmount extends MainElement {
	/**
	 * nom de la table BDD
	 */
	public static final String table = "EXPENSE_AMOUNT";
	/**
	 * pays demandé à getMontant : 0 pour la France, 1 pour l'étranger
	 */
	public static final int FRENCH = 0;

	private int id = 0;
	private Date enacted = null;
	private float montantFrance = 0;
	private float montantEtranger = 0;

	public ExpensesAmount(int id, Date enacted, float montantFrance, float montantEtranger) {
		this.id = id;
		this.enacted = enacted;
		this.montantFrance = montantFrance;
		this.montantEtranger = montantEtranger;
	}

	/**
	 * texte du montant, qui sert aussi à comparer les listes de montants
	 */
	@Override
	public String toString() {
		return ConversionTime.dateToStringFr(enacted) + " : " + montantFrance + " / " + montantEtranger;
	}

	/**
	 * insérer le montant pour la règle donnée
	 * @param ruleId la clé de la règle
	 * @return true si enregistré
	 */
	public boolean insert(int ruleId) {
		return insertValues(table, "ID", "RULE_ID, ENACTED, MONTANT_FRANCE, MONTANT_ETRANGER",
				new Object[] { ruleId, new java.sql.Date(enacted.getTime()), montantFrance, montantEtranger });
	}

	/**
	 * supprimer tous les montants d'une règle
	 * @param ruleId la clé de la règle
	 * @return true si supprimés
	 */
	public static boolean deleteList(int ruleId) {
		try {
			PreparedStatement stm = getConnection().prepareStatement("DELETE FROM " + table + " WHERE RULE_ID=?");
			stm.setInt(1, ruleId);
			stm.executeUpdate();
			stm.close();
			return true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * charger les montants d'une règle dans l'ordre des dates d'entrée en vigueur
	 * @param ruleId la clé de la règle
	 * @return la liste des montants
	 */
	public static ArrayList<ExpensesAmount> loadList(int ruleId) {
		ArrayList<ExpensesAmount> liste = new ArrayList<ExpensesAmount>();
		try {
			PreparedStatement stm = getConnection().prepareStatement("SELECT ID, ENACTED, MONTANT_FRANCE, MONTANT_ETRANGER FROM "
					+ table + " WHERE RULE_ID=? ORDER BY ENACTED");
			stm.setInt(1, ruleId);
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				liste.add(new ExpensesAmount(rs.getInt("ID"), rs.getDate("ENACTED"), rs.getFloat("MONTANT_FRANCE"), rs.getFloat("MONTANT_ETRANGER")));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("ExpensesAmount.loadList()  : " + ex);
		}
		return liste;
	}

	public int getId() {
		return id;
	}

	public Date getEnacted() {
		return enacted;
	}

	public float getMontantFrance() {
		return montantFrance;
	}

	public float getMontantEtranger() {
		return montantEtranger;
	}
}
