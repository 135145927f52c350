/*
 * Maps one row of EXPENSE_RULE to an object and back, and keeps a static cache of the non-archived
 * rules. Reads go through getAllFields and then genericLoad or loadListWithAmount, and each loaded
 * rule also pulls its dated amounts from ExpensesAmount by key. Writes use the inherited statement
 * field: insert or updateValue prepares it, setValues fills the columns in getAllFields order, and
 * a BddEvent is fired afterwards. compareAndUpdate builds a text trace of the changed fields,
 * saves only when that trace is not empty, and then writes a Tracking entry. getMontant picks the
 * amount in force at a date from the ordered amounts.
 */
package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

public class ExpensesRule extends MainElement implements MultiBoxItem{

	public static final String table="EXPENSE_RULE";
	
	public static final int SUPERIEUR = 1;
	public static final int INFERIEUR = 2;
	public static final int EGAL = 3;
	
	/**
	 * Cache filled by getList on its first call, holding non-archived rules only; it stays as
	 * loaded until setList replaces it, so inserts, updates and deletes made through this class do
	 * not show in it.
	 */
	private static Vector<ExpensesRule> list = null;
	
	/**
	 * clé (colonne CLE) et désignation de la règle
	 */
	private int cle = 0;
	private String designation = null;
	private String code = null;
	private int hour = 0;
	private float montantFrance = 0;
	private float montantEtranger = 0;
	private boolean fastView = false;
	private int beginView = 0;
	private int endView = 0;
	private boolean actif = false;
	/**
	 * liste de clés (quencher), stockée comme ENABLED_DAY en liste séparée par ';', null tant qu'aucune n'est donnée
	 */
	private Vector<Integer> quencher = null;
	private int export = 0;
	private boolean archived = false;
	/**
	 * montants datés, dans l'ordre des dates d'entrée en vigueur
	 */
	private ArrayList<ExpensesAmount> montants = null;
	
	private int beginAfter = -1;
	private int beginBefore = -1;
	
	private int endAfter = -1;
	private int endBefore = -1;
	
	private int cumulService = 0;
	private int cumulAvant = 0;
	private int cumulApres = 0;
	
	private int maxDistance = -1;

	private boolean fromHome = false;
	private boolean fromCompany = false;
	private boolean fromAgency = false;
	
	private int employeeTypeId = 0;
	private int driverTypeId = 0;
	
	private Vector<Integer> enabledDay = null;
	

	/**
	 * Leaves every field at its default, cle 0 included, so update on such a rule takes the insert
	 * path; loadById, loadByName or loadByCode fill it from the base.
	 */
	public ExpensesRule(){
		
	}
	
	/**
	 * Sets only the scheduling fields: hour, the two amounts, the view fields, actif, quencher,
	 * export and archived keep their defaults. employeeTypeId comes before driverTypeId here,
	 * while the full constructor takes them the other way round.
	 */
	public ExpensesRule(int id, String designation, String code, int beginBefore, int beginAfter, int endBefore, int endAfter,
			int cumulService, int cumulAvant, int cumulApres, int maxDistance, boolean fromHome, boolean fromCompany, boolean fromAgency, String enabledDay,
			int employeeTypeId, int driverTypeId
			){
		super();
		this.cle = id;
		this.designation = designation;
		this.code = code;
		this.beginBefore = beginBefore;
		this.beginAfter = beginAfter;
		this.endBefore = endBefore;
		this.endAfter = endAfter;
		this.cumulService = cumulService;
		this.cumulAvant = cumulAvant;
		this.cumulApres = cumulApres;
		this.maxDistance = maxDistance;
		
		this.fromHome = fromHome;
		this.fromCompany = fromCompany;
		this.fromAgency = fromAgency;
		
		this.employeeTypeId = employeeTypeId;
		this.driverTypeId = driverTypeId;
		
		// A null or empty string leaves enabledDay null rather than an empty vector; otherwise
		// each item must parse as an int, or parseInt throws NumberFormatException.
		if(enabledDay==null || enabledDay.length()==0){
			
		}else{
			// days are stored as a ';' separated list of ids
			String[] days = enabledDay.split(";");
			this.enabledDay = new Vector<Integer>();
			for(int x=0; x<days.length; x++){
				this.enabledDay.add(Integer.parseInt(days[x]));
			}
		}
	}
	
	/**
	 * constructeur avec toutes les colonnes, dans l'ordre de getAllFields (les vues : début, fin, puis la vue rapide)
	 */
	public ExpensesRule(int cle, String designation, String code, int hour, int beginBefore, int beginAfter, int endBefore, int endAfter,
			int cumulService, int cumulAvant, int cumulApres, int maxDistance, boolean fromHome, boolean fromCompany, boolean fromAgency,
			float montantFrance, float montantEtranger, int beginView, int endView, boolean fastView, boolean actif, String quencher, String enabledDay,
			int driverTypeId, int employeeTypeId, int export, boolean archived
			){
		// Delegates the shared fields first, so enabledDay is parsed there, then sets the rest;
		// quencher goes through splitList, which reads the same ';' format.
		this(cle, designation, code, beginBefore, beginAfter, endBefore, endAfter, cumulService, cumulAvant, cumulApres, maxDistance,
				fromHome, fromCompany, fromAgency, enabledDay, employeeTypeId, driverTypeId);
		this.hour = hour;
		this.montantFrance = montantFrance;
		this.montantEtranger = montantEtranger;
		this.beginView = beginView;
		this.endView = endView;
		this.fastView = fastView;
		this.actif = actif;
		this.quencher = splitList(quencher);
		this.export = export;
		this.archived = archived;
	}
	
	/**
	 * liste d'entiers stockée en base sous la forme "1;3;5", null si vide
	 */
	private static Vector<Integer> splitList(String value){
		// Example: "1;3;5" gives [1, 3, 5]; a trailing ';' is dropped by split, but an empty item
		// as in "1;;3" makes parseInt throw NumberFormatException. Null and "" both give null,
		// matching what joinList writes for an empty list.
		if(value==null || value.length()==0){
			return null;
		}
		Vector<Integer> toReturn = new Vector<Integer>();
		for(String item : value.split(";")){
			toReturn.add(Integer.parseInt(item));
		}
		return toReturn;
	}
	
	/**
	 * forme "1;3;5" d'une liste d'entiers pour la base, null si la liste est null ou vide
	 */
	private static String joinList(Vector<Integer> values){
		if(values==null || values.isEmpty()){
			return null;
		}
		// Appends ';' before every item but the first, so [4, 7] gives "4;7"; an empty vector
		// gives null, so after a save and reload it comes back as null, not empty.
		String toReturn = "";
		for(int x=0; x<values.size(); x++){
			toReturn += (x==0 ? "" : ";")+values.get(x);
		}
		return toReturn;
	}
	
	/**
	 * deux règles sont égales si elles ont la même désignation
	 */
	@Override
	public boolean equals(Object o){
		return (o instanceof ExpensesRule) && designation.equals(((ExpensesRule) o).getDesignation());
	}
	
	@Override
	public String toString(){
		return getDesignation();
	}
	
	/**
	 * This column order is the contract for setValues, the insert placeholders and the update SET
	 * list. CLE must stay first, since insert and updateValue drop everything up to the first
	 * comma. A new column goes here, at the same place in setValues' array, and adds one '?' to
	 * each insert form.
	 */
	private static String getAllFields(){
		return "CLE, DESIGNATION, CODE, HOUR, BEGIN_BEFORE, BEGIN_AFTER, END_BEFORE, END_AFTER, CUMUL_SERVICE, CUMUL_AVANT, CUMUL_APRES, MAX_DISTANCE, "+
				"FROM_HOME, FROM_COMPANY,  FROM_AGENCY, MONTANT_FRANCE, MONTANT_ETRANGER, FAST_VIEW, BEGIN_VIEW, END_VIEW,  ACTIF, QUENCHER, ENABLED_DAY, "+
				"DRIVER_TYPE_ID, EMPLOYEE_TYPE_ID, EXPORT, ARCHIVED";
	}
	
	public boolean loadByName(String designation){
		// The designation goes through BddTransport's addSlashes before being set between quotes
		// in the SQL text.
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE DESIGNATION='"+BddTransport.getInstance().addSlashes(designation)+"'";
		return genericLoad(sql);
	}
	
	public boolean loadByCode(String code){
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE CODE='"+BddTransport.getInstance().addSlashes(code)+"'";
		return genericLoad(sql);
	}
	
	public boolean loadById(int cle){
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE CLE="+cle;
		return genericLoad(sql);
	}
	
	/**
	 * Fills this rule from every row the query returns, so with several rows the last one wins.
	 * Returns true once at least one row was read and leaves the fields untouched when none
	 * matches. The query must select all of getAllFields' columns, because each is read by name.
	 */
	public boolean genericLoad(String sql){
		boolean toReturn = false;
		ResultSet rs = null;
		Statement stm = null;
		try {
			stm = getConnection().createStatement();
			rs = stm.executeQuery(sql);
			TimsLogger.debug("#ExpensesRule.genericLoad# sql " + sql);
			while (rs.next()) {
				cle = rs.getInt("CLE");
				designation = rs.getString("DESIGNATION");
				code = rs.getString("CODE");
				hour = rs.getInt("HOUR");
				beginBefore = rs.getInt("BEGIN_BEFORE");
				beginAfter = rs.getInt("BEGIN_AFTER");
				endBefore = rs.getInt("END_BEFORE");
				endAfter = rs.getInt("END_AFTER");
				cumulService = rs.getInt("CUMUL_SERVICE");
				cumulAvant = rs.getInt("CUMUL_AVANT");
				cumulApres = rs.getInt("CUMUL_APRES");
				maxDistance = rs.getInt("MAX_DISTANCE");
				fromHome = rs.getBoolean("FROM_HOME");
				fromCompany = rs.getBoolean("FROM_COMPANY");
				fromAgency = rs.getBoolean("FROM_AGENCY");
				montantFrance = rs.getFloat("MONTANT_FRANCE");
				montantEtranger = rs.getFloat("MONTANT_ETRANGER");
				beginView = rs.getInt("BEGIN_VIEW");
				endView = rs.getInt("END_VIEW");
				fastView = rs.getBoolean("FAST_VIEW");
				actif = rs.getBoolean("ACTIF");
				quencher = splitList(rs.getString("QUENCHER"));
				enabledDay = splitList(rs.getString("ENABLED_DAY"));
				driverTypeId = rs.getInt("DRIVER_TYPE_ID");
				employeeTypeId = rs.getInt("EMPLOYEE_TYPE_ID");
				export = rs.getInt("EXPORT");
				archived = rs.getBoolean("ARCHIVED");
				// One more query per row, loading this rule's dated amounts by the key just read.
				montants = ExpensesAmount.loadList(cle);
				toReturn = true;
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#ExpensesRule.genericLoad() # : " + ex);
		} finally {
			try {
				if (stm != null) {
					// Closing the statement also closes its result set, per JDBC.
					stm.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	public boolean update(){
		// A key of 0 marks a rule not yet stored, so it is inserted instead of updated.
		if(cle==0){
			return insert();
		}
		return updateValue();
	}
	
	/**
	 * Writes a new row, then loadId sets cle from the generated key, so the amounts and any later
	 * update use that key. Returns false if preparing or running the insert throws; the CREATE
	 * event fires only after the amounts step.
	 */
	public boolean insert(){
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#ExpensesRule.insert()");
		// The Oracle form lists all 27 columns and takes CLE from the GEN_EXPENSE_RULE sequence,
		// which leaves 26 placeholders, the count setValues fills.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
					+ " VALUES (GEN_" + table + ".nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		// every column but CLE, which the base generates
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			sql = "INSERT INTO " + table + " ("
					+ getAllFields().substring(getAllFields().indexOf(",") + 1)
					+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		try {
			// statement is a field shared with setValues, so it must be assigned here before
			// setValues runs.
			statement = getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			setValues();
			statement.executeUpdate();
			loadId(statement);
			statement.close();
			// the amounts are saved once the rule has its key
			if(getMontants()!=null){
				compareAndupdateExpensesAmount(getMontants());
			}
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,
					Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Rewrites every column but CLE from the current fields and fires an UPDATE event; the dated
	 * amounts are not touched here.
	 */
	private boolean updateValue(){
		boolean toReturn = false;
		// "DESIGNATION, CODE, ..." becomes "DESIGNATION=?, CODE=?, ..."
		String sql = "UPDATE " + table + " SET "
				+ getAllFields().substring(getAllFields().indexOf(",") + 1).replace(",", "=?,")
				+ "=? WHERE CLE=?";
		try {
			statement = getConnection().prepareStatement(sql);
			// setValues fills parameters 1 to 26 and returns 27, the index of the WHERE CLE
			// placeholder.
			statement.setObject(setValues(), cle, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			toReturn = true;
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,
					Constants.ACTION_TYPE.UPDATE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * donne aux paramètres de la requete courante les valeurs des colonnes, dans l'ordre de getAllFields sans CLE
	 * @return le numéro du paramètre suivant
	 */
	private int setValues() throws SQLException{
		// Example: designation goes to parameter 1 and archived to parameter 26. The array must
		// follow getAllFields without CLE, so swapping two entries writes values into the wrong
		// columns.
		Object[] values = {designation, code, hour, beginBefore, beginAfter, endBefore, endAfter, cumulService, cumulAvant, cumulApres, maxDistance,
				fromHome, fromCompany, fromAgency, montantFrance, montantEtranger, fastView, beginView, endView, actif, joinList(quencher), joinList(enabledDay),
				driverTypeId, employeeTypeId, export, archived};
		for(int x=0; x<values.length; x++){
			// the flags are written as integers, the 1/0 form that loadListWithAmount filters on
			statement.setObject(x+1, values[x] instanceof Boolean ? (((Boolean) values[x]) ? 1 : 0) : values[x]);
		}
		return values.length+1;
	}
	
	/**
	 * Returns true once cle is non-zero. The fallback looks the rule up by CODE, so it relies on
	 * the code naming one row, and it takes the first match.
	 */
	public boolean loadId(PreparedStatement stmt) throws SQLException{
		// The base gives back the generated key; without it the key is read again by the rule's code.
		ResultSet rs = stmt.getGeneratedKeys();
		if(rs.next()){
			cle = rs.getInt(1);
		}else{
			PreparedStatement stm = getConnection().prepareStatement("SELECT CLE FROM "+table+" WHERE CODE=?");
			stm.setString(1, code);
			rs = stm.executeQuery();
			if(rs.next()){
				cle = rs.getInt(1);
			}
			stm.close();
		}
		return cle!=0;
	}
	
	/**
	 * Applies the given values and saves them only when something differs: each field's old and
	 * new value go through trace, and the joined text is both the change test and the Tracking
	 * message. montantFrance and montantEtranger are not parameters and keep their current values.
	 */
	public boolean compareAndUpdate(String designation, String code, int hour, int beginBefore, int beginAfter, int endBefore, int endAfter,
			int cumulService, int cumulAvant, int cumulApres, int maxDistance, boolean fromHome, boolean fromCompany, boolean fromAgency,
			boolean fastView, int beginView, int endView, boolean actif, Vector<Integer> enabledDay, Vector<Integer> quencher,
			int export, int employeeTypeId, int driverTypeId, boolean archived, ArrayList<ExpensesAmount> montants){
		// Built before the fields are assigned, so it shows the old designation.
		String entete = "Règle de frais n° " + cle + " (" + getDesignation() + ") \n";
		// Computed before anything is written; the amounts are compared through their
		// String.valueOf text, so ExpensesAmount's toString decides what counts as a change.
		boolean montantsChange = Fonctions.fieldChange(String.valueOf(montants), String.valueOf(getMontants()));
		String tracer = entete
				+ trace(LanguageTranslator.getString("generics.designation"), this.designation, designation)
				+ trace(LanguageTranslator.getString("generics.code"), this.code, code)
				+ trace("Heure", this.hour, hour)
				+ trace("Début avant", this.beginBefore, beginBefore)
				+ trace("Début après", this.beginAfter, beginAfter)
				+ trace("Fin avant", this.endBefore, endBefore)
				+ trace("Fin après", this.endAfter, endAfter)
				+ trace("Cumul service", this.cumulService, cumulService)
				+ trace("Cumul avant", this.cumulAvant, cumulAvant)
				+ trace("Cumul après", this.cumulApres, cumulApres)
				+ trace("Distance maximale", this.maxDistance, maxDistance)
				+ trace("Depuis le domicile", this.fromHome, fromHome)
				+ trace("Depuis la société", this.fromCompany, fromCompany)
				+ trace("Depuis l'agence", this.fromAgency, fromAgency)
				+ trace("Vue rapide", this.fastView, fastView)
				+ trace("Début de vue", this.beginView, beginView)
				+ trace("Fin de vue", this.endView, endView)
				+ trace("Actif", this.actif, actif)
				+ trace("Jours", joinList(this.enabledDay), joinList(enabledDay))
				+ trace("Frais éteints", joinList(this.quencher), joinList(quencher))
				+ trace("Export", this.export, export)
				+ trace("Type de salarié", this.employeeTypeId, employeeTypeId)
				+ trace("Type de conducteur", this.driverTypeId, driverTypeId)
				+ trace(LanguageTranslator.getString("generics.archive"), this.archived, archived)
				+ trace("Montants", getMontants(), montants);
		// The fields are overwritten before the save, so a failed save still leaves this object
		// holding the new values. montants is not assigned here; it changes only through
		// compareAndupdateExpensesAmount.
		this.designation = designation;
		this.code = code;
		this.hour = hour;
		this.beginBefore = beginBefore;
		this.beginAfter = beginAfter;
		this.endBefore = endBefore;
		this.endAfter = endAfter;
		this.cumulService = cumulService;
		this.cumulAvant = cumulAvant;
		this.cumulApres = cumulApres;
		this.maxDistance = maxDistance;
		this.fromHome = fromHome;
		this.fromCompany = fromCompany;
		this.fromAgency = fromAgency;
		this.fastView = fastView;
		this.beginView = beginView;
		this.endView = endView;
		this.actif = actif;
		this.enabledDay = enabledDay;
		this.quencher = quencher;
		this.export = export;
		this.employeeTypeId = employeeTypeId;
		this.driverTypeId = driverTypeId;
		this.archived = archived;
		// Any changed field appended a line, so the text differs exactly when something changed.
		if(!tracer.equals(entete)){
			// If updateValue fails, the amounts are left alone; if it succeeds and the amounts are
			// unchanged, the amounts step is skipped and the result is true.
			if(updateValue() && (!montantsChange || compareAndupdateExpensesAmount(montants))){
				// A tracking entry is written only after the update succeeds.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer)
						.insert();
				return true;
			}else{
				return false;
			}
		}else{
			// Nothing differs, so no query runs and the call still counts as a success.
			TimsLogger.warn("#ExpensesRule# no changes");
			return true;
		}
	}
	
	/**
	 * ligne de trace d'un champ, vide si sa valeur n'a pas changé
	 */
	private static String trace(String label, Object before, Object after){
		// Example: trace("Heure", 8, 9) gives "Heure '8' => '9'" plus a newline when fieldChange
		// reports the two texts differ. A null value is compared and shown as the text "null".
		return Fonctions.fieldChange(String.valueOf(after), String.valueOf(before)) ? label + " '" + before + "' => '" + after + "'\n" : "";
	}
	
	public boolean compareAndupdateExpensesAmount(ArrayList<ExpensesAmount> montants){
		// The rule's amounts are replaced by those given, then read back in enactment order.
		boolean toReturn = ExpensesAmount.deleteList(cle);
		// A null list just clears the rule's amounts.
		if(montants!=null){
			for(ExpensesAmount montant : montants){
				// insert is called before the && so every amount is tried even after an earlier
				// failure; the result is true only if the delete and all the inserts succeeded.
				toReturn = montant.insert(cle) && toReturn;
			}
		}
		this.montants = ExpensesAmount.loadList(cle);
		return toReturn;
	}
	
	public void delete(){
		// Failures are only printed; the caller gets no result.
		String sql = "DELETE FROM " + table + " WHERE CLE=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, cle, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			// The amounts are removed after the rule row, and only when that delete ran without
			// throwing. The list cached by getList is not changed.
			ExpensesAmount.deleteList(cle);
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,
					Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isActif() {
		return actif;
	}

	public void setActif(boolean actif) {
		this.actif = actif;
	}

	public int getCle() {
		return cle;
	}

	public void setCle(int cle) {
		this.cle = cle;
	}

	public int getCumulApres() {
		return cumulApres;
	}

	public void setCumulApres(int cumulApres) {
		this.cumulApres = cumulApres;
	}

	public int getCumulAvant() {
		return cumulAvant;
	}

	public void setCumulAvant(int cumulAvant) {
		this.cumulAvant = cumulAvant;
	}

	public int getCumulService() {
		return cumulService;
	}

	public void setCumulService(int cumulService) {
		this.cumulService = cumulService;
	}

	public int getMaxDistance() {
		return maxDistance;
	}

	public void setMaxDistance(int maxDistance) {
		this.maxDistance = maxDistance;
	}

	public boolean isFromHome() {
		return fromHome;
	}

	public void setFromHome(boolean fromHome) {
		this.fromHome = fromHome;
	}

	public boolean isFromCompany() {
		return fromCompany;
	}

	public void setFromCompany(boolean fromCompany) {
		this.fromCompany = fromCompany;
	}

	public boolean isFromAgency() {
		return fromAgency;
	}

	public void setFromAgency(boolean fromAgency) {
		this.fromAgency = fromAgency;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	@Override
	public int getId() {
		// Same value as getCle, returned through the overridden getId.
		return cle;
	}

	public int getBeginAfter() {
		return beginAfter;
	}

	public void setBeginAfter(int beginAfter) {
		this.beginAfter = beginAfter;
	}

	public int getBeginBefore() {
		return beginBefore;
	}

	public void setBeginBefore(int beginBefore) {
		this.beginBefore = beginBefore;
	}

	public int getEndAfter() {
		return endAfter;
	}

	public void setEndAfter(int endAfter) {
		this.endAfter = endAfter;
	}

	public int getEndBefore() {
		return endBefore;
	}

	public void setEndBefore(int endBefore) {
		this.endBefore = endBefore;
	}

	public ArrayList<ExpensesAmount> getMontants() {
		return montants;
	}

	public void setMontants(ArrayList<ExpensesAmount> montants) {
		this.montants = montants;
	}
	
	/**
	 * Example: with amounts enacted at times t1 < t2, a date between them gives the t1 amount, a
	 * date at or after t2 gives the t2 amount, and a date before t1 gives 0. Any country other
	 * than ExpensesAmount.FRENCH takes the foreign amount; the rule's own montantFrance and
	 * montantEtranger are not read.
	 */
	public float getMontant(Date date, int country){
		// The amounts are in enactment order, so the last one in force on that date wins.
		float toReturn = 0;
		if(getMontants()!=null){
			for(ExpensesAmount montant : getMontants()){
				if(!montant.getEnacted().after(date)){
					toReturn = (country==ExpensesAmount.FRENCH) ? montant.getMontantFrance() : montant.getMontantEtranger();
				}
			}
		}
		return toReturn;
	}
	
	/**
	 * Takes the last element, the latest enactment given the list's order; gives null when there
	 * are no amounts, whether the list is null or empty.
	 */
	public Date getLastEnactement(){
		if(getMontants()==null){
			return null;
		}else if(getMontants().size()==0){
			return null;
		}else{
			return getMontants().get(getMontants().size()-1).getEnacted();
		}
	}

	public int getBeginView() {
		return beginView;
	}

	public void setBeginView(int beginView) {
		this.beginView = beginView;
	}

	public int getEndView() {
		return endView;
	}

	public void setEndView(int endView) {
		this.endView = endView;
	}

	public boolean isFastView() {
		return fastView;
	}

	public void setFastView(boolean fastView) {
		this.fastView = fastView;
	}

	public Vector<Integer> getEnabledDay() {
		return enabledDay;
	}

	public void setEnabledDay(Vector<Integer> enabledDay) {
		this.enabledDay = enabledDay;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}
	
	/**
	 * Creates the vector on first use, so a rule loaded with no days can still be given some;
	 * duplicate days are kept.
	 */
	public void addEnabledDay(int day){
		if(this.enabledDay==null){
			this.enabledDay = new Vector<Integer>();
		}
		this.enabledDay.add(day);
	}

	public Vector<Integer> getQuencher() {
		return quencher;
	}

	public void setQuencher(Vector<Integer> quencher) {
		this.quencher = quencher;
	}
	
	/**
	 * Same lazy creation as addEnabledDay; duplicates are kept too.
	 */
	public void addQuencher(int quencher){
		if(this.quencher==null){
			this.quencher = new Vector<Integer>();
		}
		this.quencher.add(quencher);
	}

	public int getEmployeeTypeId() {
		return employeeTypeId;
	}

	public void setEmployeeTypeId(int employeeTypeId) {
		this.employeeTypeId = employeeTypeId;
	}

	public int getDriverTypeId() {
		return driverTypeId;
	}

	public void setDriverTypeId(int driverTypeId) {
		this.driverTypeId = driverTypeId;
	}

	public int getExport() {
		return export;
	}

	public void setExport(int export) {
		this.export = export;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	
	/**
	 * Loads every rule with the given archived flag, sorted by designation and each with its
	 * amounts, so N rules cost N+1 queries. After a SQL failure the rules read so far are
	 * returned, possibly none.
	 */
	public static Vector<ExpensesRule> loadListWithAmount(boolean archived){
		Vector<ExpensesRule> liste = new Vector<ExpensesRule>();
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE ARCHIVED=? ORDER BY DESIGNATION";
		try {
			PreparedStatement stm = getConnection().prepareStatement(sql);
			// The flag is compared as 1 or 0, the form setValues writes.
			stm.setInt(1, archived ? 1 : 0);
			ResultSet rs = stm.executeQuery();
			while (rs.next()) {
				ExpensesRule tmp = new ExpensesRule(rs.getInt("CLE"), rs.getString("DESIGNATION"), rs.getString("CODE"), rs.getInt("HOUR"),
						rs.getInt("BEGIN_BEFORE"), rs.getInt("BEGIN_AFTER"), rs.getInt("END_BEFORE"), rs.getInt("END_AFTER"),
						rs.getInt("CUMUL_SERVICE"), rs.getInt("CUMUL_AVANT"), rs.getInt("CUMUL_APRES"), rs.getInt("MAX_DISTANCE"),
						rs.getBoolean("FROM_HOME"), rs.getBoolean("FROM_COMPANY"), rs.getBoolean("FROM_AGENCY"),
						rs.getFloat("MONTANT_FRANCE"), rs.getFloat("MONTANT_ETRANGER"), rs.getInt("BEGIN_VIEW"), rs.getInt("END_VIEW"),
						rs.getBoolean("FAST_VIEW"), rs.getBoolean("ACTIF"), rs.getString("QUENCHER"), rs.getString("ENABLED_DAY"),
						rs.getInt("DRIVER_TYPE_ID"), rs.getInt("EMPLOYEE_TYPE_ID"), rs.getInt("EXPORT"), rs.getBoolean("ARCHIVED"));
				tmp.setMontants(ExpensesAmount.loadList(tmp.getCle()));
				liste.add(tmp);
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("ExpensesRule.loadListWithAmount()  : " + ex);
		}
		return liste;
	}

	/**
	 * Example: an active rule with cumulService 2 prints "cumul 2 entre" followed by cumulApres,
	 * then "et" and cumulAvant. A cumulService of 0 switches to the amplitude text with the begin
	 * and end bounds, and an inactive rule shows only "auto is off".
	 */
	public String print(){
		return getDesignation()+" ("+getCode()+"), "+
				(this.isActif() ? " auto is on "+((this.getCumulService()!=0) ? "cumul "+getCumulService()+" entre "+getCumulApres()+" et "+getCumulAvant()
						: "amplitude, debut "+getBeginAfter()+" "+getBeginBefore()+", fin "+getEndAfter()+" "+getEndBefore()): "auto is off");
	}
	
	/**
	 * Loaded once, with non-archived rules only; setList(null) makes the next call read the base
	 * again.
	 */
	public static Vector<ExpensesRule> getList() {
		if(list==null){
			list = loadListWithAmount(false);
		}
		return list;
	}

	public static void setList(Vector<ExpensesRule> list) {
		ExpensesRule.list = list;
	}

	/**
	 * A linear search over the cached list, so archived rules and rules added since the cache was
	 * filled are not found and raise ExpensesNotFoundException.
	 */
	public static ExpensesRule getExpenses(int idExpenses) throws ExpensesNotFoundException{
		Iterator<ExpensesRule> iter = getList().iterator();
		ExpensesRule tmp;
		while(iter.hasNext()){
			tmp = iter.next();
			if(tmp.getCle()==idExpenses){
				return tmp;
			}
		}
		throw new ExpensesNotFoundException();
	}
}
