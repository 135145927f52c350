package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesRule;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.JourType;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeContrat;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DayTypeNotFoundException;
import fr.bradevio.exception.TypeContratNotFoundException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.ProgressBar;
import transpo.system.util.Fonctions;

import transport.report.generator.DJGenerator;

/**
 * L'exporteur en csv "à la ventouse"... permet de generer un export au format attendu de manière brute
 * (très dépendant des infos remontées par les autres savants fou, genre les exportCSV et autres outils de ce type)
 * Les heures sont générées dans un fichier, les absences dans un autre
 */
public class CustomAbsExporterC01 extends DynamicGeneric {
	
	/** Le nom du fichier à exporter vers heures.csv */
	public static final String HOUR_EXPORT_FILE = "heures.csv";
	/** Le nom du fichier à exporter vers abs.csv */
	public static final String ABS_EXPORT_FILE = "abs.csv";

	/** Le stream qui pointe vers le fichier heures.csv pour les heures de travail*/
	private PrintWriter hourFileWriter = null;
	/** Le stream qui pointe vers le fichier abs.csv pour les abs */
	private PrintWriter absFileWriter = null;
	/** Le décimal format qui permet de n'exporter que 2 chiffres après la virgule */
	private DecimalFormat df = new DecimalFormat("#0.00");

	/** Une dénomitation pour expense avec l'étranger */
	private static final String ETR = " - etranger";
	/** Une dénomination pour expense en France */
	private static final String FR = " - france";

	/** Les datas prêtes à être importées */
	private Collection<Map<String, ?>> data = null;
	
	/** Indique si on veut rapporter le détail ou juste la somme des frais */ 
	private boolean expenseDetail = true;
	/** Indique si les frais doivent être séparés par nationalité */
	private boolean separeForeignExp = false;
	/** Indique si on veut grouper les repas froids / chauds */
	private boolean groupLunch = true;
	
	/** Permet d'assigner un code RH à un code TIMS */
	private HashMap<String, String> customCat = new HashMap<String, String>();
	
	/** La valeur moyenne d'un jour pour le conducteur en cours (-1 si pas encore calculée) */
	private int avgValue = -1;
	/** Le chemin de sauvegarde */
	private String destinationPath = null;
	
	public CustomAbsExporterC01() {
		destinationPath = System.getProperty("export_default_path");
		// Without a usable export_default_path the user picks the file. The dialog runs on the
		// event dispatch thread: directly if already there, otherwise by waiting for it. An
		// exception while waiting is only printed.
		if (destinationPath==null || destinationPath.equals("") || !new File(destinationPath).exists()) {
			// continue à tourner dans l'EDT si je suis dans l'EDT
			MasterReport.GetFile tmp = new MasterReport.GetFile(HOUR_EXPORT_FILE);
			if (SwingUtilities.isEventDispatchThread()) {
				tmp.run();
			}
			else {
				try {
					SwingUtilities.invokeAndWait(tmp);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			destinationPath = tmp.getCheminSave();
		}
	}
	
	/**
	 * @see transport.report.DynamicGeneric#setValues(ProgressBar, Report, Vector, Vector, Vector, Map)
	 */
	public void setValues(ProgressBar pb, Report tmpr, Vector<Agence> tmpA, Vector<Conducteur> tmpC, Vector<Vehicule> tmpV,
			Map<String, Object> tmpUP){
		super.setValues(pb, tmpr, tmpA, tmpC, tmpV, tmpUP);
		// customCat must be filled before getCR, because getColumn reads it to name the columns.
		customCat.put("TS", "Serv");
		customCat.put("TDS", "EV-TDS");
		customCat.put("HC", "heures contrat");
		customCat.put("HNC", "Contrat-HN");
		customCat.put("HE25C", "Contrat-HE25");
		customCat.put("HS25C", "Contrat-HS25");
		customCat.put("HS50C", "Contrat-HS50");
		customCat.put("HNHC", "+HN");
		customCat.put("HE25", "HS-HE25");
		customCat.put("HS25", "HS-HS25-CD25");
		customCat.put("HS50", "HS-HS50");
		customCat.put("HN", "EV-Hnuit");
		customCat.put("EXP", "EV-Indemnité depl.");
		
		customCat.put("CP", "AB-300");
		customCat.put("RC", "AB-335");
		customCat.put("MAL", "AB-100");
		customCat.put("AT", "AB-120");
		customCat.put("EVTFAM", "AB-260");

		CustomReport cr = getCR();
		setCustomReport(cr);
		setGenerator(new DJGenerator());
		getGenerator().setReport(cr);
	}
	
	/**
	 * @see transport.report.DynamicGeneric#process()
	 */
	public void process() throws Exception{
		getGenerator().getReport().getProperties().put("OUT", getUserParameter().get("OUT"));
		this.userParameters.put("TITLE", this.getCustomReport().getName());
		getGenerator().prebuild();
		try {
			hourFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(this.destinationPath, false)));
			hourFileWriter.write("Matricule;Tps conduite;Autre tps service;HNuit;Casse-croute;Repas;Repasunique;Nb.GDepl1R1D;Hférié;NbFérié<3;NbFérié>3;NbDimanche<3;NbDimanche>3;HS25;HS50\r\n");

			// The abs file is written beside the chosen file, whatever its name.
			absFileWriter = new PrintWriter(new BufferedWriter(new FileWriter(new File(
				new File(this.destinationPath).getParentFile(), ABS_EXPORT_FILE), false)));
			absFileWriter.write("Matricule;Absence;début;fin\r\n");
		}catch (Exception ex){
			ex.printStackTrace();
			pb.dispose();
			throw ex;
		}

		// Each driver advances the bar once, during its own agency's pass.
		pb.getBar().setMaximum(drivers.size());
		pb.getBar().setMinimum(0);

		// je boucle
		for (Agence currentAgency : agencies){
			// je recupere les infos concernant cette agence
			data = new ArrayList<Map<String, ?>>();
			// Both lists are consumed from the front as the drivers are walked. They must be
			// grouped by driver in the same order as drivers, and sorted by date within a driver.
			// Drivers of other agencies still have their leading entries dropped in the else
			// branch, so the heads stay aligned.
			Vector<Service> tmpS = Service.getService(currentAgency.getCleAgence(), drivers, begin, end);
			Vector<LienJourConducteur> tmpL = LienJourConducteur.loadList(currentAgency.getCleAgence(), drivers, begin, end);
			TimsLogger.info("#CustomAbsExporterC01.process()# agency " + currentAgency.getDescription() + " => " + 
				tmpS.size() + " services, " + tmpL.size() + " jours");
			TypeContrat currentContract = null;
			int defaultDayLength = 0;

			// je fais le tour des conducteurs
			for (int x=0; x<drivers.size(); x++){
				if (drivers.get(x).getCleAgence() == currentAgency.getCleAgence()){
					int totalWorkedTime = 0;
					// correspond aux temps générant des heures sup, hors abs générant des RC
					int totalAltGenerateHSHour = 0;
					int workedTime = 0;
					int workedDay = 0;
					// les abs payées
					int altPaidHour = 0;
					// les abs générant des HSup
					int altGenerateHSHour = 0;
					// les abs générant des RC
					int altGenerateRCHour = 0;
					int altDayCount = 0;
					int night = 0;
					// compte le nombre d'heures pour les JF
					int jfHour = 0;
					int drivingTime = 0;
					int otherTime = 0;
				//je calcule les heures contrat (contract + exces)
					int hnc1330 = 0;
					int hm125c1332 = 0;
					int hs125c1334 = 0;
					int hs150c1336 = 0;
				//je calcule les heures contractuelles (HS variables)
					int hnc1830 = 0;
					int hm125c1845 = 0;
					int hs125c1855 = 0;
					int hs150c1865 = 0;
	
					// Reset for each driver so that getAvgValue computes the average day once per
					// driver.
					avgValue = -1;
					Conducteur currentDriver = drivers.get(x);
					TimsLogger.debug("#CustomAbsExporterC01.process()# processing "+currentDriver.getNom());
					boolean requirements = true;

					// j'essaye de récuperer son type de contrat
					try {
						currentContract = TypeContrat.getTypeContrat(currentDriver.getCleTypeContrat());
						// The contract daily value becomes the default day length only when this
						// property is "1"; otherwise getDuree receives 0.
						if (System.getProperty("contract_day_length_reference", "0").equals("1")){
							defaultDayLength = currentContract.getDailyValue();
						}
					} catch (TypeContratNotFoundException ex){
						requirements = false;
						// pas celui du conducteur précédent : ce conducteur est sauté plus bas
						currentContract = null;
						TimsLogger.error("#CustomAbsExporterC01.process# unable to retrieve contract type "+
							currentDriver.getCleTypeContrat());
						if (Transport.debug >= 1){
							ex.printStackTrace();
						}
					}
					if (currentDriver.getMatricule() == null || currentDriver.getMatricule().equals("")){
						TimsLogger.error("#CustomAbsExporterC01.process# no matricule on " +
								currentDriver.getNom());
						requirements = false;
					}
					// A driver without a contract type or matricule is kept out of the report and both
					// files. Without a matricule it is still walked so the lists stay aligned.
					if (!requirements){
						warningList.add(currentDriver);
					}
					// je change le nom du conducteur dans la barre de progression
					pb.getBar().setString(currentAgency + " : " + currentDriver.getNom() + " " + currentDriver.getPrenom());
					pb.getBar().setValue(pb.getBar().getValue() + 1);
					// Without a contract type nothing can be computed: its services and days are
					// dropped, as for a driver of another agency, so the heads stay aligned.
					if (currentContract == null){
						while (tmpS.size() != 0 && tmpS.get(0).getDriverId() == currentDriver.getCleConducteur()){
							tmpS.remove(0);
						}
						while (tmpL.size() != 0 && tmpL.get(0).getCleConducteur() == currentDriver.getCleConducteur()){
							tmpL.remove(0);
						}
						continue;
					}

					Vector<GlobalCalendarDay> tmpC = null;
					// A calendar id of 0 means the driver has no calendar, and tmpC stays null.
					if (currentDriver.getCalendarId() != 0){
						tmpC = GlobalCalendarDay.loadList(currentDriver.getCalendarId(), begin, end);
					}

					Vector<LienJourConducteur> toSort = new Vector<LienJourConducteur>();
					// j'initialise à vrai j'ai service à faire
					boolean serviceLeft = true;
					boolean ljcLeft = true;

					// ici je me déplace date par date
					for (Date day=begin; day.compareTo(end) <= 0; day = ConversionTime.addDay(day, 1)){
						// je vais récuperer les heures de services du jours (if serviceLeft fait foi d'optimisation)
						if (serviceLeft && tmpS.size() != 0){
							// le premier jour
							Date dayOfService = ConversionTime.stringToDate(tmpS.get(0).getBeginDate().substring(0, 10),
								"yyyy-MM-dd");
							// le conducteur du service ne correspond pas, on sort direct
							if (tmpS.get(0).getDriverId() != currentDriver.getCleConducteur()){
								// The head belongs to another driver, so this driver has no more
								// services, and the flag stops further checks until the next
								// driver. A head dated on a later day stays in place until the
								// loop reaches that day.
								serviceLeft = false;
							}
							// si le service est correctement placé
							else if (day.equals(dayOfService)){
								TimsLogger.info("#CustomAbsExporterC01.process()# " +
									ConversionTime.dateToString(day, "EEE dd/MM/yyyy")+" => add "+
										(tmpS.get(0).getService() / 60.0)+" ("+tmpS.get(0).getBeginDate()+")");
								// on regarde le reste (la j'optimise pas, je suis certain d'avoir toutes les heures !)
								workedTime += tmpS.get(0).getService();
								drivingTime += tmpS.get(0).getDriving();
								otherTime += tmpS.get(0).getWork() + tmpS.get(0).getAvailability();
								night += tmpS.get(0).getNight();
								workedDay ++;
								tmpS.remove(0);
								// si en fait je précéde un deuxieme service
								if (tmpS.size() != 0 && day.equals(ConversionTime.stringToDate(tmpS.get(0).getBeginDate().
									substring(0, 10), "yyyy-MM-dd"))&& tmpS.get(0).getDriverId()==currentDriver.getCleConducteur()){
									TimsLogger.info("#CustomAbsExporterC01.process()# "+
										ConversionTime.dateToString(day, "EEE dd/MM/yyyy")+" => add 2 "+
											(tmpS.get(0).getService() / 60.0)+" ("+tmpS.get(0).getBeginDate()+")");
									workedTime += tmpS.get(0).getService();
									drivingTime += tmpS.get(0).getDriving();
									otherTime += tmpS.get(0).getWork() + tmpS.get(0).getAvailability();
									night += tmpS.get(0).getNight();
									workedDay ++;
									// je vire ce truc de la liste
									tmpS.remove(0);
								}
							}
						}
						// je test si la ljc a encore des jours => optimisation
						if (ljcLeft && tmpL.size() != 0){
							// je test si le premier a la cle
							if (tmpL.get(0).getCleConducteur() != currentDriver.getCleConducteur()){
								// les jours sont triés par conducteur : plus rien pour celui-ci
								ljcLeft = false;
							}
							// ok j'ai des trucs à compter
							else {
								// tant que je suis sur le meme jour
								while (tmpL.size() != 0 && day.equals(tmpL.get(0).getDateJour()) &&
									tmpL.get(0).getCleConducteur()==currentDriver.getCleConducteur()){
									// je vais lui demander des jours en fonction de leur attributs
									try {
										JourType jt = JourType.getDayType(tmpL.get(0).getCleJourType());
										// Every type 2 entry whose day type is found goes into
										// toSort. Saturday CP days still take part in the abs file
										// grouping.
										if (tmpL.get(0).getType() == 2) {
											toSort.add(tmpL.get(0));
										}
										int length = tmpL.get(0).getDuree(defaultDayLength);
										//& la valeur moyenne du jours est autorisée
										if (jt.isAvgValue() && tmpL.get(0).getType() == 2 &&
											length < getAvgValue(currentDriver)){
											length = getAvgValue(currentDriver);
										}
										// les CP du samedi sont ignorés
										if (ConversionTime.getDayOfWeek(tmpL.get(0).getDateJour(), false) == 7 && 
											jt.getCode().equals("CP")){
											TimsLogger.debug("#CustomAbsExporterC01.process# CP le samedi, on ignore");
										}
										// sinon je dois regarder les attributs pour savoir comment gerer
										else {
											// base de calcul particulière
											if (jt.getCode().equals("JF")){
												jfHour += length;
											}
											// doit etre payé
											if (jt.shouldPay(currentDriver, tmpL.get(0).getDateJour())){
												if (jt.isPaid()){
													altPaidHour += length;
												}
												if (jt.isGenerateHS()){
													altGenerateHSHour += length;
												}
												if (jt.isGenerateRC()){
													altGenerateRCHour += length;
												}
											}
											// je compte pour les gens le nombre total d'abs
											// (uniquement les absences car c'est le cumul de tout ce qui est CP ou RC)
											if (tmpL.get(0).getType() == 2){
												altDayCount ++;
											}
										}
									} catch (DayTypeNotFoundException ex) {
										TimsLogger.debug("type d'absence non trouvé, on ignore "+
											tmpL.get(0).getCleJourType());
									}
									tmpL.remove(0);
								}
							}
						}
						// ici je dois faire la meme chose mais avec les jours du calendrier
						if (tmpC != null) {
							for (int y=0; y<tmpC.size(); y++) {
								if (day.equals(tmpC.get(y).getDate())) {
									LienJourConducteur toAdd = new LienJourConducteur();
									// A calendar day becomes a synthetic type 2 entry. It is
									// therefore handled as an absence, counted in altDayCount and
									// grouped in the abs file like any other.
									toAdd.setValues(-1, currentDriver.getCleConducteur(), tmpC.get(y).getDayTypeId(),
										0, day, 0, 0, 2);
									// je vais lui demander des jours en fonction de leur attributs
									try {
										JourType jt = JourType.getDayType(toAdd.getCleJourType());
										toSort.add(toAdd);
										int length = toAdd.getDuree(defaultDayLength);
										//& la valeur moyenne du jours est autorisée
										if (jt.isAvgValue() && toAdd.getType() == 2 && length < getAvgValue(currentDriver)) {
											length = getAvgValue(currentDriver);
										}
										// les CP du samedi sont ignorés
										if (ConversionTime.getDayOfWeek(toAdd.getDateJour(), false) == 7 && 
											jt.getCode().equals("CP")){
											TimsLogger.debug("#CustomAbsExporterC01.process# CP le samedi, on ignore");
										}
										// sinon je dois regarder les attributs pour savoir comment gerer
										else {
											// doit etre payé
											if (jt.shouldPay(currentDriver, toAdd.getDateJour())){
												// base de calcul particulière
												if (jt.getCode().equals("JF")){
													jfHour += length;
												}
												if (jt.isPaid()){
													altPaidHour += length;
												}
												if (jt.isGenerateHS()){
													altGenerateHSHour += length;
												}
												if (jt.isGenerateRC()){
													altGenerateRCHour += length;
												}
											}
											// je compte pour les gens le nombre total d'abs
											// (uniquement les absences car c'est le cumul de tout ce qui est CP ou
											// RC)
											if (toAdd.getType() == 2) {
												altDayCount ++;
											}
										}
									} catch (DayTypeNotFoundException ex) {
										TimsLogger.warn("type d'absence non trouvé, on ignore "+
											toAdd.getCleJourType());
									}
									// Only the first calendar entry matching the day is used.
									// Removing it and breaking at once keeps the index valid and
									// shortens later searches.
									tmpC.remove(y);
									break;
								}
							}
						}
						TimsLogger.info("#CustomAbsExporterC01.process()# " + ConversionTime.dateToString(day, "EEE dd/MM/yyyy")+
							" => "+(workedTime / 60.0)+" ("+altGenerateHSHour+")");
						// en fin de semaine (semaine flottante) ou au dernier jour, je calcule les HS
						if (currentContract.getCalculationType() == 1 && 
							ConversionTime.getWeek(ConversionTime.addDay(day, 1), ConversionTime.SUNDAY_START) != 
								ConversionTime.getWeek(day, ConversionTime.SUNDAY_START) || day.compareTo(end) == 0){
							if (day.compareTo(end) == 0) {
								TimsLogger.debug("dernier jour on calcul : on passe a une semaine différente "+
									ConversionTime.dateToString(day, "EEE dd/MM/yyyy"));
							}
							else {
								TimsLogger.debug(
									"semaine intermédiaire : on passe a une semaine différente le lendemain " + 
									ConversionTime.dateToString(day, "EEE dd/MM/yyyy"));
							}
							// je répartis les heures du contrat entre les seuils
							int baseCT = currentContract.getContractHour();
							int hs150c = baseCT > currentContract.getSeuilHS25(-1) ?
								baseCT - currentContract.getSeuilHS25(-1) : 0; 
							int hs125c = baseCT > currentContract.getSeuilHE(-1) ? 
								Math.min(currentContract.getSeuilHS25(-1) - currentContract.getSeuilHE(-1), baseCT -
									currentContract.getSeuilHE(-1)) : 0; 
							int hm125c = baseCT > currentContract.getSeuilHN(-1) ?
								Math.min(currentContract.getSeuilHE(-1) - currentContract.getSeuilHN(-1), baseCT -
									currentContract.getSeuilHN(-1)) : 0; 
							int hnc = Math.min(baseCT, currentContract.getSeuilHN(-1));
								
							hs150c1336 += hs150c;
							hs125c1334 += hs125c;
							hm125c1332 += hm125c;
							hnc1330 += hnc;
							// je verifie qu'il y a des HS pour ce conducteur
							int hsHour = workedTime + altGenerateHSHour;
							int hm125 = 0;
							int hs125 = 0;
							int hs150 = 0;
							int hn = 0;
							// Only time above the contract counts as variable, and each band is
							// reduced by the contract part already in it. With the thresholds
							// above and hsHour 2520, hs125 is min(240, 180) = 180, and hm125 is
							// min(0, 180) = 0. hn and hs150 are also 0, so the result is three
							// hours of hs125.
							if (hsHour > baseCT) {
								// ok c'est là qu'on ajoute le calcul de HS
									//Erreurs possible si le depassement des heures supp par rapport au seuil concerne une semaine differente
								hs150 = hsHour > currentContract.getSeuilHS25(-1) ? 
									(hsHour - currentContract.getSeuilHS25(-1) - hs150c) : 0; 
								hs125 = hsHour > currentContract.getSeuilHE(-1) ? 
									Math.min(currentContract.getSeuilHS25(-1) - currentContract.getSeuilHE(-1) -
										hs125c, hsHour - currentContract.getSeuilHE(-1) - hs125c) : 0; 
								hm125 = hsHour > currentContract.getSeuilHN(-1) ? 
									Math.min(currentContract.getSeuilHE(-1) - currentContract.getSeuilHN(-1)
										- hm125c, hsHour - currentContract.getSeuilHN(-1) - hm125c) : 0; 
								hn = Math.min(hsHour - hnc, currentContract.getSeuilHN(-1) - hnc);
								
								hs150c1865 += hs150;
								hs125c1855 += hs125;
								hm125c1845 += hm125;
								hnc1830 += hn;
							}
							TimsLogger.debug("calcul : (hsHour = "+(hsHour/60.0)+") => "+(hnc / 60.0)+" / " + 
								(hm125c / 60.0) + " / " + (hs125c / 60.0) + " / " + (hs150c / 60.0) + " >< " + 
								(hn / 60.0) + " / " + (hm125 / 60.0)+" ("+(hm125c1845/60.0)+") / "+(hs125/60.0)+
								" ("+(hs125c1855 / 60.0)+") / "+(hs150 / 60.0)+" ("+(hs150c1865 / 60.0)+")");
							// je cumule les heures de la semaine dans les totaux
							totalWorkedTime += workedTime;
							totalAltGenerateHSHour += altGenerateHSHour;
							// je raz les compteurs de la semaine
							workedTime = 0;
							altGenerateHSHour = 0;
						}
					}
					
					// Puis vient le moment du frais
					
					HashMap<String, Integer> resume = new HashMap<String, Integer>();
					// Every expense column is seeded with 0, so a driver with no expense of a type
					// still gets a value. Codes starting with RM or RS share one Repas key. The
					// keys must mirror the column list built in getColumn.
					if (expenseDetail) {
						boolean groupLunchAdded = false;
						for (ExpensesRule et:ExpensesRule.getList()) {
							if (groupLunch && (et.getCode().startsWith("RM") || et.getCode().startsWith("RS"))) {
								if (!groupLunchAdded) {
									groupLunchAdded = true;
									resume.put("Repas" + (separeForeignExp ? FR : ""), 0);
									if (separeForeignExp) {
										resume.put("Repas" + ETR, 0);
									}
								}
							}
							else {
								resume.put(et.getCode() + (separeForeignExp?FR:""), 0);
								if (separeForeignExp) {
									resume.put(et.getCode() + ETR, 0);
								}
							}
						}
					}
					
					Vector<DriverExpenses> tmpEx = DriverExpenses.loadList(0, currentDriver.getCleConducteur(), begin, end);
					TimsLogger.debug("#CustomAbsExporterC01.process# " + tmpEx.size() + " expenses");

					float amount = 0;
					for (DriverExpenses exp:tmpEx) {
						if (expenseDetail) {
							// dans la globalité je recupere le code de l'indemnité si je fait un détail (boolean...)
							String code = ExpensesRule.getExpenses(exp.getExpensesId()).getCode() + 
								(separeForeignExp?(exp.isOutside()?ETR:FR):"");
							if (groupLunch && (code.startsWith("RM") || code.startsWith("RS"))) {
								code = "Repas" + (separeForeignExp?(exp.isOutside()?ETR:FR):"");
							}
							TimsLogger.debug("#CustomAbsExporterC01.process# " + code + " expense");
							int number = resume.get(code)==null?0:resume.get(code);
							resume.put(code, number + 1);
						}
						// puis dans les 2 cas, je fais la somme du montant
						amount += exp.getAmount();
					}
					
					TimsLogger.debug("\r\n#CustomAbsExporterC01.process# " + currentDriver.getNom() + " " + 
							currentDriver.getPrenom() + " :" + (requirements?
							"":"Matricule ou type de contrat manquants") + " base rémun. contrat = " +
							(((float) currentContract.getContractHour())/60)+", tps service = " +
							((float) totalWorkedTime / 60) + " ("+workedDay+" jrs), s1100 = "+
							(((float)(totalWorkedTime+altGenerateRCHour))/60)+" ("+
							(((float)altGenerateRCHour)/60)+" abs générant RC), s1101 = "+
							(((float)jfHour)/60)+", base tps payé = " + 
								(((float)(totalWorkedTime+altGenerateRCHour)) / 60) + " (" + (altPaidHour / 60.0F) + 
								" abs payée et" + (altGenerateHSHour / 60.0F) + " abs HS)" +
							"\r\nseuil HN/HM125 = " + (currentContract.getSeuilHN(-1) / 60.0F) + ", seuil HM125/HS125 = "
								+ (currentContract.getSeuilHE(-1) / 60.0F) + ", seuil HS125/HS150 = " +
								(currentContract.getSeuilHS25(-1) / 60.0F) + 
							"\r\nPartie fixe : heure normale (1330) = " + (hnc1330 / 60.0F) + ", hm125 (1332) = " + 
								(hm125c1332 / 60.0F) + ", hs125 (1334) = " + (hs125c1334 / 60.0F) + ", hs150 (1336) = " + 
								(hs150c1336 / 60.0F) +
							"\r\nPartie variable : heure normale (1830) = " + (hnc1830 / 60.0F) + ", hm125 (1845) = " + 
								(hm125c1845 / 60.0F) + ", hs125 (1855) = " + (hs125c1855 / 60.0F) + 
								", hs150 (1865) = " + (hs150c1865 / 60.0F) +
							", heure de nuit (1960) = " + (((float)night)/60) + 
								", total frais = " + amount + " (" + resume.size() + " type)");	

					if (requirements) {

						// je prépare ce qui me sert pour le rapport
						Map<String, Object> tmp = new HashMap<String, Object>();
						String mat = LanguageTranslator.getString("user.registration");
						tmp.put(customCat.containsKey(mat)?customCat.get(mat):mat, currentDriver.getMatricule());
						tmp.put(LanguageTranslator.getString("generics.driver"), currentDriver.getNom() + " " +
							currentDriver.getPrenom());
						// Keys go through customCat so they match the column names built in
						// getColumn. TS adds absences that generate RC; TDS adds paid absences.
						tmp.put(customCat.containsKey("TS")?customCat.get("TS"):"TS", totalWorkedTime + altGenerateRCHour);
						tmp.put(customCat.containsKey("TDS")?customCat.get("TDS"):"TDS", totalWorkedTime + altPaidHour);
						tmp.put(customCat.containsKey("HC")?customCat.get("HC"):"HC", currentContract.getContractHour());
						tmp.put(customCat.containsKey("HNC")?customCat.get("HNC"):"HNC", hnc1330);
						tmp.put(customCat.containsKey("HE25C")?customCat.get("HE25C"):"HE25C", hm125c1332);
						tmp.put(customCat.containsKey("HS25C")?customCat.get("HS25C"):"HS25C",  hs125c1334);
						tmp.put(customCat.containsKey("HS50C")?customCat.get("HS50C"):"HS50C", hs150c1336);
						tmp.put(customCat.containsKey("HNHC")?customCat.get("HNHC"):"HNHC", hnc1830);
						tmp.put(customCat.containsKey("HE25")?customCat.get("HE25"):"HE25", hm125c1845);
						tmp.put(customCat.containsKey("HS25")?customCat.get("HS25"):"HS25", hs125c1855);
						tmp.put(customCat.containsKey("HS50")?customCat.get("HS50"):"HS50", hs150c1865);
						tmp.put(customCat.containsKey("HN")?customCat.get("HN"):"HN", night);

						if (expenseDetail) {
							tmp.putAll(resume);
						}
						else {
							tmp.put(customCat.containsKey("EXP")?customCat.get("EXP"):"EXP", amount);
						}
						data.add(tmp);
						
						// toSort is in date order, since absence and calendar entries are appended
						// as the day loop moves forward. Consecutive entries of the same day type
						// with at most 2 working days between them form one range, written as a
						// single abs line from first to last.
						LienJourConducteur first = null;
						LienJourConducteur last = null;
						int nb = 0;
						int nbFerie = 0;
						for(LienJourConducteur ljc:toSort) {
							TimsLogger.debug(ljc.getDateJour() + " " + JourType.getDayType(ljc.getCleJourType()).getCode());
							if (JourType.getDayType(ljc.getCleJourType()).getCode().equals("JF")) {
								nbFerie ++;
							}
							if (first == null) {
								first = ljc;
								last = ljc;
								nb ++;
							}
							else {
								// même abs et delta est de moins de 2 jours ouvré
								if (first.getCleJourType() == ljc.getCleJourType() && ConversionTime.getWorkday(last.
									getDateJour(), ljc.getDateJour()) <= 2) {
									last = ljc;
									nb ++;
								}
								else {
									// je fais le rapport de l'abs
									String originalCode = JourType.getDayType(first.getCleJourType()).getCode();
									String code = getCode(originalCode);
									TimsLogger.debug(first.getDateJour() + " / " + last.getDateJour() + " " +
										JourType.getDayType(first.getCleJourType()).getCode() + "-" + code + 
										" ("  + first.getCleJourType() + "," +
										ConversionTime.getWorkday(first.getDateJour(), ljc.getDateJour()) +
										")");
									// Day types that getCode does not map return null and produce
									// no abs line.
									if (code != null) {
										absFileWriter.write(currentDriver.getMatricule() + ";" + code + ";" + 
											ConversionTime.dateToStringFr(first.getDateJour()) + ";" +
											ConversionTime.dateToStringFr(last.getDateJour()) + "\r\n");
									}
									// je relance et je construis un abs
									first = ljc;
									last = ljc;
									// je mets à 1 car j'ai une valeur
									nb = 1;
								}
							}
						}
						// dernier jeu (s'il y en a un)
						if (last != null && getCode(JourType.getDayType(first.getCleJourType()).getCode()) != null) {
							absFileWriter.write(currentDriver.getMatricule() + ";" + getCode(JourType.getDayType(
								first.getCleJourType()).getCode()) + ";" +
								ConversionTime.dateToStringFr(first.getDateJour()) + ";" +
								ConversionTime.dateToStringFr(last.getDateJour()) + "\r\n");
						}
						
						// Times are minutes shown as hours with two decimals, so 90 becomes 1.50,
						// with the separator following the default locale. These lookups use the
						// plain codes, which match the keys only while separeForeignExp is false,
						// and a missing key is concatenated as "null". Each holiday counts as 8 in
						// Hférié. The HS25 column merges the variable hm125 and hs125 totals.
						hourFileWriter.write(currentDriver.getMatricule() + ";" + df.format(((float)drivingTime / 60)) + ";" + 
								df.format(((float)otherTime / 60)) + ";" +
								df.format(((float)night / 60)) + ";" +
								resume.get("CC") + ";" +
								resume.get("Repas") + ";" +
								resume.get("RU") + ";" + 
								resume.get("GD1") + ";" +
								(nbFerie * 8) + ";" + 
								"0" + ";" + 
								"0" + ";" + 
								resume.get("DIM-") + ";" +
								resume.get("DIM+") + ";" + 
								df.format(((float)(hm125c1845+hs125c1855)/60)) + ";" + 
								df.format(((float)hs150c1865/60)) + "\r\n");
					
					}

					// j'ecris dans le fichier d'export
					hourFileWriter.flush();
					absFileWriter.flush();
				}

				// sinon je jette à la poubelle ses heures
				else {
					// je saute les services de ce conducteur
					while (tmpS.size() != 0 && tmpS.get(0).getDriverId() == drivers.get(x).getCleConducteur()){
						tmpS.remove(0);
					}
					// exactement la même chose avec les LienJourConducteur
					while (tmpL.size() != 0 && tmpL.get(0).getCleConducteur() == drivers.get(x).getCleConducteur()){
						tmpL.remove(0);
					}
				}
			}
			afficheData();
			// One report section is loaded per agency, built from that agency's rows only.
			loadReport(currentAgency, new JRMapCollectionDataSource(data));
			data.clear();
		}
		hourFileWriter.close();
		absFileWriter.close();
		generate();
		pb.dispose();
	}
	

	/**
	 * Maps a day type code to the code written in the abs file; any other code returns null, and
	 * that range is left out.
	 */
	private String getCode(String code) {
		switch(code) {
		case "CP":return "300";
		case "RC":return "310";
		case "AM":return "100";
		case "EX":return "200";
		case "EF":return "260";
		case "AT":return "120";
		case "CSS":return "632";
		case "DE":return "270";
		default:return null;
		}
	}
	
	/**
	 * Affiche les infos
	 */
	public void afficheData(){
		for (Map<String, ?> tmp:data){
			System.out.print("\n=> ");
			for (Object key:tmp.keySet()){
				System.out.print(key.toString());
				System.out.print(" : "+tmp.get(key).toString()+"  ");
			}
		}
	}
	
	/**
	 * Permet de récuperer la valeur d'un jour moyen
	 * @param currentDriver le conducteur en cours d'étude
	 * @return la valeur moyenne des jours
	 */
	private int getAvgValue(Conducteur currentDriver) {
		// -1 marks the value as not yet computed. If Fonctions returns -1, it is computed again on
		// each call.
		if (avgValue == -1) {
			avgValue = Fonctions.getAvgValue(currentDriver, begin, end);
		}
		return avgValue;
	}
	
	/**
	 * Crée un rapport de manière automatique
	 * @return le rapport généré
	 */
	private CustomReport getCR(){
		CustomReport toReturn = CustomReportFactory.getGeneric("Export paie");
		toReturn.setColumn(getColumn());
		return toReturn;
	}
	
	/**
	 * Permet de récuperer les colonnes pour le CR
	 * @return le listing des colonnes
	 */
	private Vector<CustomReportColumn> getColumn(){
		// Column positions are 1-based and follow insertion order. The expense columns follow
		// ExpensesRule.getList() with the same grouping as in process, so both places must change
		// together.
		Vector<CustomReportColumn> toReturn = new Vector<CustomReportColumn>();
		
		String mat = LanguageTranslator.getString("user.registration");
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey(mat)?customCat.get(mat):mat, 
			String.class.getName(), "", 12, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, LanguageTranslator.getString("generics.driver"), 
				String.class.getName(), "", 12, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("TS")?customCat.get("TS"):"TS", 
				Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("TDS")?customCat.get("TDS"):"TDS", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HC")?customCat.get("HC"):"HC", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HNC")?customCat.get("HNC"):"HNC", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HE25C")?customCat.get("HE25C"):"HE25C", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HS25C")?customCat.get("HS25C"):"HS25C", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HS50C")?customCat.get("HS50C"):"HS50C", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HNHC")?customCat.get("HNHC"):"HNHC", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HE25")?customCat.get("HE25"):"HE25", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HS25")?customCat.get("HS25"):"HS25", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HS50")?customCat.get("HS50"):"HS50", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		
		toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("HN")?customCat.get("HN"):"HN", 
			Integer.class.getName(), "time", 8, toReturn.size() + 1));
		
		if (expenseDetail) {
			boolean groupLunchAdded = false;
			for(ExpensesRule et:ExpensesRule.getList()) {
				if (groupLunch && (et.getCode().startsWith("RM") || et.getCode().startsWith("RS"))) {
					if (!groupLunchAdded) {
						TimsLogger.debug("add Repas" + (separeForeignExp?FR:""));
						groupLunchAdded = true;
						toReturn.add(new CustomReportColumn(0, 0, "Repas" + (separeForeignExp?FR:""), 
							Integer.class.getName(), "###", 8, toReturn.size()+1));
						if (separeForeignExp) {
							toReturn.add(new CustomReportColumn(0, 0, "Repas" + ETR,
								Integer.class.getName(), "###", 8, toReturn.size()+1));
						}
					}
				}
				else {
					toReturn.add(new CustomReportColumn(0, 0, et.getCode() + (separeForeignExp ? FR : ""),
						Integer.class.getName(), "###", 8, toReturn.size()+1));
					if (separeForeignExp) {
						toReturn.add(new CustomReportColumn(0, 0, et.getCode()+ETR,
							Integer.class.getName(), "###", 8, toReturn.size()+1));
					}
				}
			}
		}
		else {
			// Without detail, a single Float column holds the summed amount.
			toReturn.add(new CustomReportColumn(0, 0, customCat.containsKey("EXP")?customCat.get("EXP"):"EXP", 
					Float.class.getName(), "###.##", 8, toReturn.size()+1));
		}
		
		return toReturn;
	}
}
