package fr.bradevio.data.bdd;

import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.ExpensesNotFoundException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class ExpensesRule extends MainElement implements MultiBoxItem{

	public static final String table="EXPENSE_RULE";
	
	/**
	 * These comparison codes are 1 to 3, so each must keep a distinct value.
	 */
	public static final int SUPERIEUR = 1;
	public static final int INFERIEUR = 2;
	public static final int EGAL = 3;
	
	/**
	 * This cache is static and shared by all instances. It stays null until getList or setList
	 * assigns it.
	 */
	private static Vector<ExpensesRule> list = null;
	
	private int id = 0;
	private String name = null;
	
	
	/**
	 * The begin and end bounds and maxDistance start at -1 and keep that value unless the
	 * constructor or a setter assigns one.
	 */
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
	
	/**
	 * This field is null until a day is parsed, set or added.
	 */
	private Vector<Integer> enabledDay = null;
	

	public ExpensesRule(){
		
	}
	
	public ExpensesRule(int id, String designation, String code, int beginBefore, int beginAfter, int endBefore, int endAfter,
			int cumulService, int cumulAvant, int cumulApres, int maxDistance, boolean fromHome, boolean fromCompany, boolean fromAgency, String enabledDay,
			int employeeTypeId, int driverTypeId
			){
		super();
	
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
		
		// A null or empty day string leaves enabledDay null rather than an empty vector, so
		// callers of getEnabledDay must handle null.
		if(enabledDay==null || enabledDay.length()==0){
			
		}else{
			// days are stored as a ';' separated list of ids
			String[] days = enabledDay.split(";");
			this.enabledDay = new Vector<Integer>();
			for(int x=0; x<days.length; x++){
				// Integer.parseInt throws NumberFormatException on any entry that is not a plain
				// integer, spaces included. Because split drops trailing empty strings, "1;3;5;"
				// still gives [1, 3, 5], but "1;;5" yields an empty middle entry and throws.
				this.enabledDay.add(Integer.parseInt(days[x]));
			}
		}
	}
	
	@Override
	public boolean equals(Object o){
		throw new Error("Unresolved compilation problem: \n\tdesignation cannot be resolved\n");
	}
	
	@Override
	public String toString(){
		return getDesignation();
	}
	
	/**
	 * All three load methods select this same column list, so a column added here is read by every
	 * one of them.
	 */
	private static String getAllFields(){
		return "CLE, DESIGNATION, CODE, HOUR, BEGIN_BEFORE, BEGIN_AFTER, END_BEFORE, END_AFTER, CUMUL_SERVICE, CUMUL_AVANT, CUMUL_APRES, MAX_DISTANCE, "+
				"FROM_HOME, FROM_COMPANY,  FROM_AGENCY, MONTANT_FRANCE, MONTANT_ETRANGER, FAST_VIEW, BEGIN_VIEW, END_VIEW,  ACTIF, QUENCHER, ENABLED_DAY, "+
				"DRIVER_TYPE_ID, EMPLOYEE_TYPE_ID, EXPORT, ARCHIVED";
	}
	
	public boolean loadByName(String designation){
		// The name goes through addSlashes because it is placed between single quotes in the SQL
		// text.
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE DESIGNATION='"+BddTransport.getInstance().addSlashes(designation)+"'";
		return genericLoad(sql);
	}
	
	public boolean loadByCode(String code){
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE CODE='"+BddTransport.getInstance().addSlashes(code)+"'";
		return genericLoad(sql);
	}
	
	public boolean loadById(int cle){
		// The key is an int, so it is concatenated without quotes.
		String sql = "SELECT "+getAllFields()+" FROM "+table+" WHERE CLE="+cle;
		return genericLoad(sql);
	}
	
	public boolean genericLoad(String sql){
		throw new Error("Unresolved compilation problems: \n\tcle cannot be resolved or is not a field\n\tdesignation cannot be resolved or is not a field\n\tcode cannot be resolved or is not a field\n\thour cannot be resolved or is not a field\n\tmontantFrance cannot be resolved or is not a field\n\tmontantEtranger cannot be resolved or is not a field\n\tbeginView cannot be resolved or is not a field\n\tendView cannot be resolved or is not a field\n\tfastView cannot be resolved or is not a field\n\tactif cannot be resolved or is not a field\n\texport cannot be resolved or is not a field\n\tarchived cannot be resolved or is not a field\n\tmontants cannot be resolved or is not a field\n");
	}
	
	public boolean update(){
		throw new Error("Unresolved compilation problem: \n\tcle cannot be resolved or is not a field\n");
	}
	
	public boolean insert(){
		throw new Error("Unresolved compilation problems: \n\tdesignation cannot be resolved or is not a field\n\tcode cannot be resolved or is not a field\n\thour cannot be resolved or is not a field\n\tmontantFrance cannot be resolved or is not a field\n\tmontantEtranger cannot be resolved or is not a field\n\tfastView cannot be resolved or is not a field\n\tbeginView cannot be resolved or is not a field\n\tendView cannot be resolved or is not a field\n\tactif cannot be resolved or is not a field\n\tquencher cannot be resolved to a variable\n\texport cannot be resolved or is not a field\n\tarchived cannot be resolved or is not a field\n\tcle cannot be resolved or is not a field\n");
	}
	
	private boolean updateValue(){
		throw new Error("Unresolved compilation problems: \n\tdesignation cannot be resolved or is not a field\n\tcode cannot be resolved or is not a field\n\thour cannot be resolved or is not a field\n\tmontantFrance cannot be resolved or is not a field\n\tmontantEtranger cannot be resolved or is not a field\n\tfastView cannot be resolved or is not a field\n\tbeginView cannot be resolved or is not a field\n\tendView cannot be resolved or is not a field\n\tactif cannot be resolved or is not a field\n\tquencher cannot be resolved to a variable\n\texport cannot be resolved or is not a field\n\tarchived cannot be resolved or is not a field\n\tcle cannot be resolved or is not a field\n");
	}
	
	public boolean loadId(PreparedStatement stmt) throws SQLException{
		throw new Error("Unresolved compilation problems: \n\tcle cannot be resolved or is not a field\n\tcode cannot be resolved to a variable\n\tcle cannot be resolved to a variable\n");
	}
	
	public boolean compareAndUpdate(String designation, String code, int hour, int beginBefore, int beginAfter, int endBefore, int endAfter,
			int cumulService, int cumulAvant, int cumulApres, int maxDistance, boolean fromHome, boolean fromCompany, boolean fromAgency,
			boolean fastView, int beginView, int endView, boolean actif, Vector<Integer> enabledDay, Vector<Integer> quencher,
			int export, int employeeTypeId, int driverTypeId, boolean archived, ArrayList<ExpensesAmount> montants){
		throw new Error("Unresolved compilation problems: \n\tcle cannot be resolved to a variable\n\tdesignation cannot be resolved or is not a field\n\tdesignation cannot be resolved or is not a field\n\tcode cannot be resolved or is not a field\n\tcode cannot be resolved or is not a field\n\thour cannot be resolved or is not a field\n\thour cannot be resolved or is not a field\n\tfastView cannot be resolved or is not a field\n\tfastView cannot be resolved or is not a field\n\tbeginView cannot be resolved or is not a field\n\tbeginView cannot be resolved or is not a field\n\tendView cannot be resolved or is not a field\n\tendView cannot be resolved or is not a field\n\tactif cannot be resolved or is not a field\n\tactif cannot be resolved or is not a field\n\texport cannot be resolved or is not a field\n\texport cannot be resolved or is not a field\n\tarchived cannot be resolved or is not a field\n\tarchived cannot be resolved or is not a field\n\tquencher cannot be resolved or is not a field\n\tquencher cannot be resolved or is not a field\n\tcle cannot be resolved to a variable\n\tcle cannot be resolved or is not a field\n\tcle cannot be resolved to a variable\n");
	}
	
	public boolean compareAndupdateExpensesAmount(ArrayList<ExpensesAmount> montants){
		throw new Error("Unresolved compilation problems: \n\tmontants cannot be resolved to a variable\n\tmontants cannot be resolved to a variable\n\tcle cannot be resolved to a variable\n");
	}
	
	public void delete(){
		throw new Error("Unresolved compilation problem: \n\tcle cannot be resolved or is not a field\n");
	}
	
	public boolean isActif() {
		throw new Error("Unresolved compilation problem: \n\tactif cannot be resolved to a variable\n");
	}

	public void setActif(boolean actif) {
		throw new Error("Unresolved compilation problem: \n\tactif cannot be resolved or is not a field\n");
	}

	public int getCle() {
		throw new Error("Unresolved compilation problem: \n\tcle cannot be resolved to a variable\n");
	}

	public void setCle(int cle) {
		throw new Error("Unresolved compilation problem: \n\tcle cannot be resolved or is not a field\n");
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
		throw new Error("Unresolved compilation problem: \n\tdesignation cannot be resolved to a variable\n");
	}

	public void setDesignation(String designation) {
		throw new Error("Unresolved compilation problem: \n\tdesignation cannot be resolved or is not a field\n");
	}

	@Override
	public int getId() {
		throw new Error("Unresolved compilation problem: \n\tcle cannot be resolved to a variable\n");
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
		throw new Error("Unresolved compilation problem: \n\tmontants cannot be resolved to a variable\n");
	}

	public void setMontants(ArrayList<ExpensesAmount> montants) {
		throw new Error("Unresolved compilation problem: \n\tmontants cannot be resolved or is not a field\n");
	}
	
	public float getMontant(Date date, int country){
		throw new Error("Unresolved compilation problem: \n\tFRENCH cannot be resolved or is not a field\n");
	}
	
	public Date getLastEnactement(){
		// With no amounts, whether the list is null or empty, there is no enactment date and null
		// is returned.
		if(getMontants()==null){
			return null;
		}else if(getMontants().size()==0){
			return null;
		}else{
			// This takes the last entry of the amounts list, so it is the latest enactment date
			// only if the list is kept in enactment order.
			return getMontants().get(getMontants().size()-1).getEnacted();
		}
	}

	public int getBeginView() {
		throw new Error("Unresolved compilation problem: \n\tbeginView cannot be resolved to a variable\n");
	}

	public void setBeginView(int beginView) {
		throw new Error("Unresolved compilation problem: \n\tbeginView cannot be resolved or is not a field\n");
	}

	public int getEndView() {
		throw new Error("Unresolved compilation problem: \n\tendView cannot be resolved to a variable\n");
	}

	public void setEndView(int endView) {
		throw new Error("Unresolved compilation problem: \n\tendView cannot be resolved or is not a field\n");
	}

	public boolean isFastView() {
		throw new Error("Unresolved compilation problem: \n\tfastView cannot be resolved to a variable\n");
	}

	public void setFastView(boolean fastView) {
		throw new Error("Unresolved compilation problem: \n\tfastView cannot be resolved or is not a field\n");
	}

	public Vector<Integer> getEnabledDay() {
		return enabledDay;
	}

	public void setEnabledDay(Vector<Integer> enabledDay) {
		this.enabledDay = enabledDay;
	}

	public String getCode() {
		throw new Error("Unresolved compilation problem: \n\tcode cannot be resolved to a variable\n");
	}

	public void setCode(String code) {
		throw new Error("Unresolved compilation problem: \n\tcode cannot be resolved or is not a field\n");
	}

	public int getHour() {
		throw new Error("Unresolved compilation problem: \n\thour cannot be resolved to a variable\n");
	}

	public void setHour(int hour) {
		throw new Error("Unresolved compilation problem: \n\thour cannot be resolved or is not a field\n");
	}
	
	/**
	 * The vector is created on the first added day, and duplicates are not checked, so adding 3
	 * twice stores 3 twice.
	 */
	public void addEnabledDay(int day){
		if(this.enabledDay==null){
			this.enabledDay = new Vector<Integer>();
		}
		this.enabledDay.add(day);
	}

	public Vector<Integer> getQuencher() {
		throw new Error("Unresolved compilation problem: \n\tquencher cannot be resolved to a variable\n");
	}

	public void setQuencher(Vector<Integer> quencher) {
		throw new Error("Unresolved compilation problem: \n\tquencher cannot be resolved or is not a field\n");
	}
	
	public void addQuencher(int quencher){
		throw new Error("Unresolved compilation problem: \n\tquencher cannot be resolved to a variable\n");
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
		throw new Error("Unresolved compilation problem: \n\texport cannot be resolved to a variable\n");
	}

	public void setExport(int export) {
		throw new Error("Unresolved compilation problem: \n\texport cannot be resolved or is not a field\n");
	}

	public boolean isArchived() {
		throw new Error("Unresolved compilation problem: \n\tarchived cannot be resolved to a variable\n");
	}

	public void setArchived(boolean archived) {
		throw new Error("Unresolved compilation problem: \n\tarchived cannot be resolved or is not a field\n");
	}
	
	public static Vector<ExpensesRule> loadListWithAmount(boolean archived){
		throw new Error("Unresolved compilation problem: \n\tThe constructor ExpensesRule(int, String, String, int, int, int, int, int, int, int, int, int, boolean, boolean, boolean, float, float, int, int, boolean, boolean, String, String, int, int, int, boolean) is undefined\n");
	}

	public String print(){
		// With the rule active, a non-zero cumulService selects the cumul text, for example "cumul
		// 8 entre 2 et 5" for cumulService 8, cumulApres 2 and cumulAvant 5. Otherwise it shows
		// the four begin and end bounds in after-then-before order.
		return getDesignation()+" ("+getCode()+"), "+
				(this.isActif() ? " auto is on "+((this.getCumulService()!=0) ? "cumul "+getCumulService()+" entre "+getCumulApres()+" et "+getCumulAvant()
						: "amplitude, debut "+getBeginAfter()+" "+getBeginBefore()+", fin "+getEndAfter()+" "+getEndBefore()): "auto is off");
	}
	
	/**
	 * The list is loaded on first use and then reused by every caller. Changes made to the
	 * returned vector are seen by every later getList and getExpenses call.
	 */
	public static Vector<ExpensesRule> getList() {
		if(list==null){
			// Only non-archived rules are loaded here, so archived rules are never found through
			// getList or getExpenses.
			list = loadListWithAmount(false);
		}
		return list;
	}

	/**
	 * Setting the list to null makes the next getList call load it again.
	 */
	public static void setList(Vector<ExpensesRule> list) {
		ExpensesRule.list = list;
	}

	/**
	 * This is a linear scan of the cached list, and the first rule whose key matches is returned.
	 * A call made before the list is loaded triggers the load.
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
		// Reaching the end of the list without a match is signalled by an exception, never by a
		// null return.
		throw new ExpensesNotFoundException();
	}
}
