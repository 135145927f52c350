/*
 * Rebuilds a driver's services over a period from the daily activity records. loadActivite widens
 * the requested days to the stored services just before and after them, pads days without records
 * with rest entries, and trims the list to that window. calculService then walks the list with the
 * shared cursor indexActiviteCourante, closing a service on each rest of at least SEUIL_RJ minutes
 * and totalling times, breaks, stops and, when calculFrais is set, automatic expenses per service.
 * saveListe deletes the window's stored services and writes the new ones, either directly or
 * through bulk-load files. The calls must come in that order, since the lists only exist once
 * loadActivite has run.
 */
package transpo.system.traitement;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.ActivityDetail;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.DriverExpenses;
import fr.bradevio.data.bdd.ExpensesRule;
import fr.bradevio.data.bdd.ExpensesValidation;
import fr.bradevio.data.bdd.GNSSPlace;
import fr.bradevio.data.bdd.Service;
import fr.bradevio.data.bdd.TypeActivite;
import fr.bradevio.data.bdd.VehicleUsed;
import fr.bradevio.exception.DriverNotFoundException;
import fr.bradevio.exception.ServiceException;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.PerformanceScanner;
import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

/**
 * Cette classe calcul les temps de service du conducteur pour une période.
 *
 */
public class TraitementTempsService
{
	/**
	 * Minimum rest in minutes (9 h = 540) that closes a service.
	 */
	public static final int SEUIL_RJ = 540;

	Conducteur conducteur = null; //Conducteur
	/**
	 * Requested period as yyyy-MM-dd days, used to look up the neighbouring stored services.
	 */
	String dateDebut = null;
	String dateFin = null;

	/**
	 * Analysis window bounds, compared by getBeginAnalysis and getEndAnalysis with activity starts
	 * formatted as yyyy-MM-dd HH:mm:00; they fall back to the plain period days when no stored
	 * service bounds that side.
	 */
	String dateDebutAnalyse = null;
	String dateFinAnalyse = null;

	/**
	 * Day-ordered activities of the window, gap days included; calculService reads it from
	 * indexActiviteCourante onward.
	 */
	Vector<ActiviteConducteur> vectActivite = null;
	Vector<Service> listeService = null;
    Vector<DriverExpenses> listeFrais = null;

	/**
	 * Cursor shared by calculService and getRepos: getRepos moves it past a whole block of rest or
	 * unknown activities, and each recursive calculService call starts a new service where the
	 * previous one left it.
	 */
	int indexActiviteCourante = 0;
	/**
	 * Set once the cursor reaches the last activity; it ends the loops of getRepos and
	 * calculService and stops the recursion, so the service then built is the final one.
	 */
	boolean lastActivityProcessed = false;

	/**
	 * Per-service minute totals by activity type; they are fields rather than locals because
	 * getRepos adds short rests to dureeR and dureeI, and calculService zeroes them before each
	 * recursive call.
	 */
	int     dureeC = 0,
	        dureeT = 0,
	        dureeD = 0,
	        dureeR = 0,
	        dureeDE = 0,
	        dureeI = 0,
	        dureeA = 0;


	/**
	 * Days added to a margin by loadMoreEndActivity and loadMoreBeginActivite.
	 */
	static final int DAY_COUNT = 7;
	private int extraEndDay = 0;
	private int extraBeginDay = 0;
	/**
	 * Set when no stored service bounds the window on that side; loadActivite then skips trimming
	 * that side and keeps every loaded activity.
	 */
	private boolean noServiceBefore = false;
	private boolean noServiceAfter = false;
	/** vrai quand les activités n'ont pu être chargées : saveListe ne touche alors pas à la base */
	private boolean loadFailed = false;

	public static int STOP_TIME_MINIMUM = 1; // DRIVE_TIME_MINIMUM plus grand ou égal à STOP_TIME_MINIMUM

	/**
	 * A type 1 activity must last strictly more than this many minutes to advance the drive phases
	 * and commit pending stops.
	 */
	public static int DRIVE_TIME_MINIMUM = 5;

	boolean createData = true;
    Vector<ExpensesRule> listeTypeFrais = null;

	/**
	 * Read from the activity.vehicle.detail system property; when true, each paid activity is also
	 * recorded as an ActivityDetail with the vehicle used at that time.
	 */
	boolean extendVehicleInformation = false;
	/**
	 * Vehicle usages of the window; findUsedVehicle removes entries from it as the activities move
	 * forward in time.
	 */
	Vector<VehicleUsed> vehicleUsed = null;
	ArrayList<ActivityDetail> activities = null;

	/**
	 * Crée le traitement des temps de service du conducteur pour la période donnée
	 */
	public TraitementTempsService(Conducteur cond, String dateD, String dateF, boolean calcul)
	{
		conducteur = cond;
		dateDebut = dateD;
		// Two days are added to the given end day and any time part is cut to yyyy-MM-dd, so the
		// next stored service is searched for after that later day.
		dateFin = ConversionTime.addDay(dateF, "yyyy-MM-dd" , 2).substring(0,10);
		calculFrais = calcul;
		extendVehicleInformation = Boolean.parseBoolean(System.getProperty("activity.vehicle.detail","false"));

        TimsLogger.debug("#TraitementTempsService# cond "+cond.getCleConducteur()+" dateD = "+dateDebut+" dateF = "+dateFin);

	}

	public TraitementTempsService(int cond, String dateD, String dateF, boolean calcul) throws DriverNotFoundException
	{
		// Looks the driver up by key and delegates; a DriverNotFoundException from the lookup
		// propagates to the caller.
		this(Conducteur.getDriver(null, cond), dateD, dateF, calcul);
	}
	/**
	 * Although declared after the constructors, this initializer runs before any constructor body,
	 * so the value passed to the constructor wins.
	 */
	boolean calculFrais = false;
	/**
	 * Se deplace dans la liste des activités tant qu'elles sont des repos ou des périodes inconnues
	 * (l'index courant est avancé d'autant)
	 * @return la durée cumulée de ces activités, en minutes
	 */
	private int getRepos()
	{
		int cumulInconnu = 0;
		int cumulRepos = 0;
		int dureeRepos = 0;
		// Precondition: the cursor must be on an existing activity, which calculService ensures by
		// only calling this on a rest or unknown one.
		ActiviteConducteur activite = vectActivite.get(indexActiviteCourante);

		while ((activite.getCleType() == 4 ||
				activite.getCleType() == 7))
		{
			// Reaching the last activity sets the shared flag and stops the loop after counting
			// it, so the cursor ends one past the list instead of reading beyond it.
			if(indexActiviteCourante == vectActivite.size()-1)
			{
				TimsLogger.debug("#TTS.getRepos# on boucle sur la dernière activité");
				lastActivityProcessed = true;
			}
			if(activite.getCleType()== 4)
			{
				cumulRepos += activite.getDuree();
			}
			if(activite.getCleType()== 7)
			{
				cumulInconnu +=activite.getDuree();
			}
			dureeRepos += activite.getDuree();
			indexActiviteCourante++;
			if(lastActivityProcessed)
				break;
			activite = vectActivite.get(indexActiviteCourante);
		}
		// Only a rest shorter than SEUIL_RJ belongs to the service and is added to its totals; a
		// longer one closes the service and is left out. Example: 300 minutes of rest plus 100
		// unknown give 400 < 540, so dureeR gains 300 and dureeI 100; a single 600-minute rest
		// adds nothing and returns 600.
		if(dureeRepos < SEUIL_RJ)
		{
			dureeI       += cumulInconnu;
			dureeR       += cumulRepos;
		}
		return dureeRepos;
	}

	/**
	 * Ajoute 7 jours à la marge de fin et recharge les activités
	 *
	 */
	private void loadMoreEndActivity()
	{
		// loadActivite rebuilds all lists from scratch, so services or expenses computed before
		// the reload are lost.
		extraEndDay += DAY_COUNT;
		loadActivite();
	}

	/**
	 * Ajoute 7 jours à la marge de début et recharge les activités
	 *
	 */
	private void loadMoreBeginActivite()
	{
		extraBeginDay += DAY_COUNT;
		loadActivite();
	}

	/**
	 * Charge les activités du conducteur dans la base de donnée
	 */
	public void loadActivite()
	{
		 // Every call starts from empty lists and clears loadFailed, so a reload discards earlier
		 // results.
		 listeService = new Vector<Service>();
		 listeFrais = new Vector<DriverExpenses>();
		 vectActivite   = new Vector<ActiviteConducteur>();
		 loadFailed = false;

		 try
		 {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

             GregorianCalendar calendrier = new GregorianCalendar();

             //recherche des services en base précédant et suivant la période
             dateDebutAnalyse = Service.getPreviousService(conducteur.getCleConducteur(), dateDebut);
             dateFinAnalyse = Service.getNextService(conducteur.getCleConducteur(), dateFin);

             // Without a previous service the window starts at the requested day itself, and the
             // flag tells the trimming step below to leave the start alone.
             if(dateDebutAnalyse == null)
             {
            	 TimsLogger.debug("#TTS.loadActivite# pas de service avant");
            	 dateDebutAnalyse = dateDebut;
                 noServiceBefore = true;
             }


             if(dateFinAnalyse == null)
             {
            	 TimsLogger.debug("#TTS.loadActivite# pas de service après");
                 dateFinAnalyse = dateFin;
                 noServiceAfter = true;
             }

             TimsLogger.debug("#TTS.loadActivite# on récupère les informations entre le "+dateDebutAnalyse+" et le "+dateFinAnalyse);

             Transport.ps.startOperation();

             Vector<ActiviteConducteur> calculActiviteTmp = Transport.bdd.getActivite(conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse,-1,0);


             // First and last days are only used in the performance log messages.
             String firstDay = (calculActiviteTmp.size() != 0)?calculActiviteTmp.get(0).getDateJour(): null;
             String lastDay = (calculActiviteTmp.size() != 0)?calculActiviteTmp.get(calculActiviteTmp.size()-1).getDateJour(): null;

             Transport.ps.endOperation(PerformanceScanner.PROCESS, "#TTS.loadActivite# requête getActiviteConducteurService : "+calculActiviteTmp.size()+" activités récupérées", "#TTS.loadActivite# requête getActiviteConducteurService : "+calculActiviteTmp.size()+" activités récupérées entre le "+firstDay+" et le "+lastDay+" : %s", 1);


             if(calculActiviteTmp.size() != 0)
             {
                 Transport.ps.startOperation();

                 //les jours sans activité en base sont complétés par une journée de repos
                 int createdBefore = 0, createdAfter = 0;

                 //on se place sur le premier jour de l'analyse
                 calendrier.setTime(dateFormat.parse(dateDebutAnalyse));

                 ActiviteConducteur act = null;
                 int i = 0;
                 // Walks the loaded records against a calendar day: each day before the next
                 // record's date gets a rest entry, then all records of that day are appended.
                 // Example: records on days 1 and 3 with the window starting on day 1 give the
                 // day-1 records, a rest entry for day 2, then the day-3 records. The calendar was
                 // set by parsing the window start with the date-only pattern, which reads the
                 // yyyy-MM-dd prefix and ignores any time.
                 while(i <= calculActiviteTmp.size() -1)
                 {
                     act = calculActiviteTmp.get(i);
                     while(calendrier.getTime().compareTo(act.getDate()) < 0)
                     {
                         // Filler entry of type 4, named REPOS, dated on the current calendar day.
                         vectActivite.add(new ActiviteConducteur(0, conducteur.getCleConducteur(), 0, 4, "REPOS", "", 0,1440, 1440, dateFormat.format(calendrier.getTime()), "", "", "", "", "", 0, 0, 0));
                         createdBefore++;
                         calendrier.add(GregorianCalendar.DATE, 1);
                     }

                     // Records are matched by exact Date equality with the calendar's midnight, so
                     // each record date is expected at the start of its day.
                     while(act.getDate().equals(calendrier.getTime()))
                     {
                         vectActivite.add(act);
                         i++;
                         if(i > calculActiviteTmp.size() -1)
                             break;
                         act = calculActiviteTmp.get(i);
                     }
                     calendrier.add(GregorianCalendar.DATE, 1);
                 }

                 //vérifie si la dernière date d'activité est la meme que dans la base
                 if(!vectActivite.get(vectActivite.size() -1).equals(act))
                 {
                     vectActivite.add(act);
                 }

                 firstDay = (vectActivite.size() != 0)?vectActivite.get(0).getDateJour(): null;
                 lastDay = (vectActivite.size() != 0)?vectActivite.get(vectActivite.size() -1).getDateJour(): null;
                 Transport.ps.endOperation(PerformanceScanner.PROCESS, "#TTS.loadActivite# ajout des journées absentes : "+createdBefore+" avant, "+createdAfter+" après", "#TTS.loadActivite# ajout des journées absentes : "+createdBefore+" avant, "+createdAfter+" après entre le "+firstDay+" et le "+lastDay+" : %s", 1);

             }
		 }
		 catch (Exception ex)
		{
             // Any failure, including a date parse error, leaves loadFailed set, which makes
             // saveListe refuse to delete stored services; the trimming below still runs on
             // whatever was appended.
             TimsLogger.warn("Impossible de récupérer les activités conducteurs."+ex);
             loadFailed = true;
             if(Transport.debug>=1)
			ex.printStackTrace();
		}

		//on supprime les entrées précédent le début de l'analyse
		if(!noServiceBefore)
			getBeginAnalysis();
		else
			TimsLogger.debug("#TTS.loadActivite# pas besoin de trouver le début, on n'a pas de jours avant la date de début");

		//on cherche les dernières entrées
		if(!noServiceAfter)
			getEndAnalysis();
		else
            TimsLogger.debug("#TTS.loadActivite# pas besoin de trouver la fin, on n'a pas de service après le jour");
        TimsLogger.debug("#TTS.loadActivite# on a chargé les activites pour calculer les services " +
				"entre le "+dateDebut+" et le "+dateFin+". dateDebutAnalyse : " +
				dateDebutAnalyse+" dateFinAnalyse : "+dateFinAnalyse+(extendVehicleInformation?" (avec extension)":" (sans extension)"));
		// Vehicle usages are loaded for the same window so that findUsedVehicle can match each
		// activity to a vehicle.
		if(extendVehicleInformation)
		{
			activities = new ArrayList<ActivityDetail>();
			vehicleUsed = VehicleUsed.loadListDriver(conducteur.getCleConducteur(), 0, dateDebutAnalyse, dateFinAnalyse);
			TimsLogger.debug(vehicleUsed.size()+" utilisations de véhicules chargés");
		}
		// Only logs; nothing is changed here.
		if(dateDebut.equals(dateDebutAnalyse) && (ConversionTime.addDay(dateFin, "yyyy-MM-dd", 1)+" 00:00:00").equals(dateFinAnalyse))
            TimsLogger.debug("#TTS.loadActivite# on n'a pas de débordement...");
	}

	/**
	 * Drops leading activities until one whose start, formatted as yyyy-MM-dd HH:mm:00, equals
	 * dateDebutAnalyse, so the list begins with the first activity of the previous stored service;
	 * if no activity matches, the list ends up empty.
	 */
	public void getBeginAnalysis()
	{
		TimsLogger.debug("#TTS.getBeginAnalysis# delete all activities before "+dateDebutAnalyse);
		//on supprime les premieres entrées quand elle précede le début de l'analyse
		if(vectActivite.size() == 0)
			return;

		ActiviteConducteur activite = vectActivite.get(0);
		String day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(), ":")+":00";
		while(!day.equals(dateDebutAnalyse))
		{
			TimsLogger.debug("#TTS.getBeginAnalysis# remove "+day);
			vectActivite.remove(0);

			if(vectActivite.size() == 0)
				return;
			activite = vectActivite.get(0);
			day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(), ":")+":00";
		}
	}

	/**
	 * Keeps activities up to the one starting exactly at dateFinAnalyse, the start of the next
	 * stored service, and removes those after it; that kept activity forms a service which
	 * calculService recognises as already stored.
	 */
	public void getEndAnalysis()
	{
		TimsLogger.debug("#TTS.getEndAnalysis# on cherche l'activité après le "+dateFinAnalyse);
		int offset = 0;
		//on cherche les dernières entrées
		if(vectActivite.size() == 0)
			return;

		ActiviteConducteur activite = vectActivite.get(0);
		String day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(), ":")+":00";
		// The tested start string lags one step behind offset: the activity at index k ≥ 1 is
		// tested when offset is k+1, so a match breaks with offset k+1 and index k is kept. A
		// match on index 0 breaks at offset 0, and with no match offset reaches the list size and
		// nothing is removed.
		for(offset = 0;offset < vectActivite.size();offset++)
		{
			if(day.equals(dateFinAnalyse))
			{
				TimsLogger.debug("#TTS.getEndAnalysis# on s'arrete à "+day + "(offset "+offset+")");
				break;
			}
			activite = vectActivite.get(offset);
			day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(), ":")+":00";

		}

		TimsLogger.debug("#TTS.getEndAnalysis# on supprime les activités à partir de l'offset "+offset);

		// Removing at a fixed offset shifts the tail down, so the loop repeats until the size
		// equals offset.
		while(offset != vectActivite.size())
		{
			activite = vectActivite.get(offset);
			day = activite.getDateJour()+" "+ConversionTime.heureIntToString(activite.getHeureDebut(), ":")+":00";
			TimsLogger.debug("#TTS.getEndAnalysis# remove "+day);
			vectActivite.remove(offset);
		}
	}

	/**
	 * Builds one service from the cursor, appends it with its expenses and calls itself for the
	 * next one until the last activity is reached, so the recursion depth equals the number of
	 * services. Any failure is printed and rethrown as ServiceException, and a failure in a nested
	 * call is wrapped again at each level.
	 */
	public void calculService() throws ServiceException
	{
		// With no activity no service is built, so saveListe only deletes the stored ones of the
		// window.
		if(vectActivite.size() == 0)
		{
            TimsLogger.debug("#TTS.calculService# pas d'activité, on devra donc simplement supprimer les services existants...");
		    return;
		}

		TimsLogger.debug("#TTS.calculService# passage n°"+listeService.size());

		//saute les premieres activités de repos si necessaire (debut service)
		while(indexActiviteCourante < vectActivite.size() && (vectActivite.get(indexActiviteCourante).getCleType()==4 ||
				vectActivite.get(indexActiviteCourante).getCleType()==7))
		{
			// Leading rest or unknown activities are skipped without being counted; if this runs
			// past the end, the loop below returns at once.
			indexActiviteCourante++;
			TimsLogger.warn("#TTS.calculService# activité de repos avant début du calcul : " +
					(indexActiviteCourante+1));
		}

		try
		{

			// Locals restart with each recursive call; only the duree fields need explicit
			// resetting.
			int     repos = 0,
			        cumulService = 0,
					amplitude = 0,
			        heureNuit = 0,
			        reposMax = 0,
			        firstWork = 0,
			        lastWork = 0,
			        firstWorkAfterRest = 0,
			        secondWorkAfterRest = 0;

			int 	rest = 0,
			        stop = 0,
			        tmpStop=0;

			float distance = 0;

			// Phases: firstDrive after the first real drive, restFound once breaks total 45
			// minutes, then firstDriveAfterRest and secondDriveAfterRest for the next two real
			// drives; they route work minutes into firstWork, firstWorkAfterRest or
			// secondWorkAfterRest, while lastWork counts work since the latest real drive.
			boolean firstRest = false,
			        restFound = false,
			        firstDrive = false,
			        firstDriveAfterRest = false,
			        secondDriveAfterRest = false;

			int hardnessNight = 0;

			boolean
			        isDriving = true;

			// The service starts at the first non-rest activity; numActiviteFin moves to the
			// activity before each rest block, or to the last activity.
			int     numActiviteDebut = indexActiviteCourante,
			        numActiviteFin = vectActivite.size()-1;

			String  dateDebut,
			        dateFin;

			int heureDebut,
			    heureFin;

			while(true)
			{
				if(indexActiviteCourante >= vectActivite.size())
					return;

				repos = 0;

				// The flag is set before processing, so this last activity is still counted and
				// the loop then breaks.
				if(indexActiviteCourante == vectActivite.size()-1)
				{
                    TimsLogger.debug("#TTS.calculService# on boucle sur la dernière activité");
					lastActivityProcessed = true;
				}

				ActiviteConducteur activite = vectActivite.get(indexActiviteCourante);

                TimsLogger.debug("#TTS.calculService# "+(indexActiviteCourante+1) + " on " +vectActivite.size() + " : " +
						activite.getDateJour()+ " " +
						ConversionTime.heureIntToString(activite.getHeureDebut(), "h") + " " +
						ConversionTime.heureIntToString(activite.getHeureFin(), "h") + " " +
						activite.getCleType());

				// Type 1 always adds to dureeC, night time, 0h-5h time and distance, whatever its
				// length.
				if(activite.getCleType() == 1)
				{
					if(activite.getDuree() > DRIVE_TIME_MINIMUM)
					{
						if(!firstDrive)
							firstDrive = true;
						else
							if(restFound && !firstDriveAfterRest)
								firstDriveAfterRest = true;
							else
								if(firstDriveAfterRest && !secondDriveAfterRest)
									secondDriveAfterRest = true;

						// Stops seen since the previous drive are committed only when another real
						// drive follows, so stops at the end of the service are not counted.
						// Example: drive 60, work 10, drive 30, work 20 gives stop = 1.
						stop += tmpStop;
						tmpStop = 0;

						lastWork = 0;

					}
					else if(!System.getProperty("company","PGH").equals("salvesen"))
					{
						// A type 1 of DRIVE_TIME_MINIMUM minutes or less also goes to the current
						// work bucket and to lastWork, unless the company property holds the one
						// excluded value; it is still counted in dureeC below.
						if(!firstDrive)
							firstWork += activite.getDuree();
						else
							if(restFound && !firstDriveAfterRest)
								firstWorkAfterRest += activite.getDuree();
							else 
								if(firstDriveAfterRest && !secondDriveAfterRest)
									secondWorkAfterRest += activite.getDuree();
						lastWork += activite.getDuree();
					}

					isDriving = true;

					dureeC += activite.getDuree();
					heureNuit+= Fonctions.getTempsNuit(activite);
					//temps passé entre 0h et 5h
					hardnessNight+= Fonctions.getTimeBetween(activite,0,300);

					// Distance is summed as a float and rounded once when the Service is built.
					distance += activite.getAvgDistance();

                    TimsLogger.debug("#TTS.calculService# add distance "+activite.getAvgDistance()+" ("+ activite.getDuree()+" min)");

				}
				else if(activite.getCleType() == 2)
				{
					if(!firstDrive)
						firstWork += activite.getDuree();
					else
							if(restFound && !firstDriveAfterRest)
								firstWorkAfterRest += activite.getDuree();
							else 
								if(firstDriveAfterRest && !secondDriveAfterRest)
									secondWorkAfterRest += activite.getDuree();
					lastWork += activite.getDuree();

					// A stop is counted on each change from driving to type 2 after the first real
					// drive; only a type 1 sets isDriving back, so several type 2 entries in a row
					// make one stop.
					if(firstDrive && isDriving)
					{
						isDriving = false;
						tmpStop++;
					}

					dureeT += activite.getDuree();

					heureNuit+= Fonctions.getTempsNuit(activite);
					hardnessNight+= Fonctions.getTimeBetween(activite,0,300);
				}
				else if(activite.getCleType() == 3)
				{
					if(!firstDrive)
						firstWork += activite.getDuree();
					else
							if(restFound && !firstDriveAfterRest)
								firstWorkAfterRest += activite.getDuree();
							else 
								if(firstDriveAfterRest && !secondDriveAfterRest)
									secondWorkAfterRest += activite.getDuree();
					lastWork += activite.getDuree();

					// Type 3 counts as a stop only when it lasts at least STOP_TIME_MINIMUM
					// minutes.
					if(firstDrive && isDriving && activite.getDuree() >= STOP_TIME_MINIMUM)
					{
						isDriving = false;
						tmpStop++;
					}

					dureeD += activite.getDuree();

					heureNuit+= Fonctions.getTempsNuit(activite);
					hardnessNight+= Fonctions.getTimeBetween(activite,0,300);

				}
				else if(activite.getCleType() == 5)
				{
					// Type 5 adds to dureeDE and the night totals but to no work bucket and no
					// stop.
					dureeDE += activite.getDuree();
					heureNuit+= Fonctions.getTempsNuit(activite);
					hardnessNight+= Fonctions.getTimeBetween(activite,0,300);
				}
				else if(activite.getCleType() == 4 ||
						activite.getCleType() == 7)
				{
					// If this rest block closes the service, the service ends on the activity just
					// before it.
					numActiviteFin = indexActiviteCourante-1;
					repos =	getRepos();
					if(!restFound)
					{
						// The first rest counts from 15 minutes, later ones from 30, and the total
						// marks restFound at 45. Example: 15 then 30 gives 45 and restFound; 20
						// then 20 keeps 20, since the second is under 30.
						if((!firstRest && repos >= 15) || (firstRest && repos >= 30))
						{
							rest += repos;
							firstRest = true;
							if(rest >= 45)
							{
                                TimsLogger.verbose("#TTS.calculService# rest >45 at "+activite.getHeureDebut()/60.0);
								restFound = true;
							}
						}

					}
					
				}
				else
				{
					//autres activités : comptées selon leur pourcentage payé
					TypeActivite typeActivite = TypeActivite.getActivityType(activite.getCleType());
					// Weighted by paid percentage and truncated to whole minutes. Example: 45
					// minutes at 50 % adds 22.
					dureeA += activite.getDuree() * typeActivite.getPaidPercentage() / 100;
					heureNuit += Fonctions.getTempsNuit(activite) * typeActivite.getPaidPercentage() / 100;
				}

				// Only activities with a non-zero paid percentage get a detail record; for a rest
				// block only its first activity is considered here.
				if(extendVehicleInformation && TypeActivite.getActivityType(activite.getCleType()).getPaidPercentage() != 0)
				{
					// Times are the day's Date plus minutes; the int product stays in range since
					// 1440 × 60 × 1000 = 86,400,000.
					long beginTime = activite.getDate().getTime() + activite.getHeureDebut()*60*1000;
					long endTime = activite.getDate().getTime() + activite.getHeureFin()*60*1000;

					VehicleUsed used = findUsedVehicle(beginTime, endTime);
					activities.add(new ActivityDetail(0, new Date(beginTime), new Date(endTime), conducteur.getCleConducteur(), used!=null?used.getCleVehicule():0, used!=null?used.getImmatriculation():"INCONNU", activite.getCleType(), activite.getAvgDistance()));
				}

                TimsLogger.debug("#TTS.calculService# "+indexActiviteCourante+", " + repos + " minutes de repos");

				// A rest of SEUIL_RJ minutes or more, or the last activity, ends the loop; the
				// cursor is then on the activity after the rest.
				if (repos >= SEUIL_RJ || lastActivityProcessed)
				{
					// a last activity that is not a rest ends the service itself
					if (activite.getCleType() != 4 && activite.getCleType() != 7)
						numActiviteFin = indexActiviteCourante;
					break;
				}

				// reposMax keeps the longest rest inside the service; a closing rest breaks before
				// reaching this.
				if(repos > reposMax)
				{
					reposMax = repos;
				}

				if(activite.getCleType()== 4 ||
						activite.getCleType()== 7)
				{
					// getRepos already left the cursor on the activity after the rest block, so
					// this cancels the increment below to avoid skipping it.
					indexActiviteCourante --;
				}

				indexActiviteCourante++;
			}

			dateDebut = vectActivite.get(numActiviteDebut).getDateJour();
			dateFin   = vectActivite.get(numActiviteFin).getDateJour();
			heureDebut = vectActivite.get(numActiviteDebut).getHeureDebut();
			heureFin =  vectActivite.get(numActiviteFin).getHeureFin();

			// An end at minute 1440 is rewritten as minute 0 of the next day.
			if(heureFin == 1440)
			{
				dateFin = ConversionTime.addDay(dateFin, "yyyy-MM-dd", 1);
				heureFin = 0;
			}


			// Amplitude in minutes across days. Example: start at 1320 on one day, end at 360 the
			// next: 360 − 1320 = −960, plus 1 × 1440 gives 480.
			amplitude = heureFin - heureDebut;

			amplitude += ConversionTime.getNbJourBetween(dateDebut, dateFin, "yyyy-MM-dd") * 24*60;

			// Rest and unknown minutes are left out of the service total.
			cumulService = dureeC+dureeT+dureeD+dureeDE+dureeA;

			// Reaching the end of the list, or ending on the last activity, means no rest is known
			// after this service, so repos is set to 9999.
			if (indexActiviteCourante == vectActivite.size() || lastActivityProcessed)
			{
				//si la dernière activité n'a pas déjà été traitée par la boucle
				if(!lastActivityProcessed)
				{
					indexActiviteCourante--;
				}
				repos = 9999;
			}

			TimsLogger.debug("#TTS.calculService# service de ("+numActiviteDebut+") " + dateDebut + "  " + ConversionTime.heureIntToString(heureDebut, "h") +
					" au ("+numActiviteFin+") " + dateFin + " " + ConversionTime.heureIntToString(heureFin , "h") +
					" added km = "+distance+" -> "+Math.round(distance) + " repos = "+repos);

			Service tmp = new Service(conducteur.getCleConducteur(),
									  dateDebut,
									  dateFin,
									  heureDebut,
									  heureFin,
									  dureeC,
									  dureeT,
									  dureeD,
									  dureeR,
									  dureeDE,
									  dureeI,
									  dureeA,
									  cumulService,
									  reposMax,
									  repos,
									  amplitude,
									  heureNuit,
									  hardnessNight,
									  0,
									  Math.round(distance),
									  firstWork, 
									  lastWork,
									  firstWorkAfterRest, 
									  secondWorkAfterRest,
									  0,
									  0,
									  stop);

			//Check si insertion nécessaire
			if(dateFinAnalyse.equals(tmp.getBeginDate()))
			{
                TimsLogger.debug("#TTS.calculService# ce service est déjà inscrit dans la base");
			}
			else
			{
				// A service starting exactly at dateFinAnalyse is the next stored service kept by
				// getEndAnalysis, so it is not added again; its expenses are still computed below.
				listeService.add(tmp);
			}

			if(calculFrais)
			{
				TimsLogger.debug("#TTS.calculService()# Check expenses in service from "+tmp.getBeginDate()+" to "+tmp.getEndDate());
                // When expense validation is enabled and the service's start day is locked for
                // this driver, no expense is computed for the service.
                boolean validated = false;

                if (ConnexionSettings.getInstance().isConsultable("EXPENSES_VALIDATION"))
                    validated  = ExpensesValidation.checkLocked(ConversionTime.stringToDate(dateDebut, "yyyy-MM-dd"),conducteur.getCleConducteur());

                if(!validated)
                {
                    Vector<DriverExpenses> servExpenses = new Vector<DriverExpenses>();


                    Date begin = ConversionTime.stringToDateDb(tmp.getBeginDate(),true);
                    Date end = ConversionTime.stringToDateDb(tmp.getEndDate(),true);

                    //ajout de 10 minutes à la date de fin
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(end);
                    // Positions are fetched up to ten minutes after the service end; only the last
                    // one is used, for position rules and the foreign check.
                    cal.add(GregorianCalendar.MINUTE, 10);
                    end = cal.getTime();

                    TimsLogger.debug("#TTS.calculService# Get place between "+begin + " and "+end);

                    ArrayList<GNSSPlace> places = GNSSPlace.getGnssDriverPlaces(conducteur.getCleConducteur(), begin, end);
                    GNSSPlace last = null;

                    if(places.size()!=0)
                    {
                        last= places.get(places.size()-1);
                        TimsLogger.debug("#TTS.calculService# Last position "+last.getPointTime());
                    }
                    else
                        TimsLogger.debug("#TTS.calculService# No places for service");

                    // Caches the country check of the last position for all rules of this service:
                    // -1 not checked yet, 0 in France, 1 elsewhere.
                    int lastIsForeign = -1;

                    for(ExpensesRule tf : ExpensesRule.getList())
                    {

                        // A rule applies when active and either open to every employee type (0),
                        // or matching the driver's employee type with driver type 0, or matching
                        // both types while the following rest is under 1440 minutes; after the
                        // final service repos is 9999, so rules tied to a driver type never apply
                        // there.
                        if(!tf.isActif() || (!(tf.getEmployeeTypeId() == 0 ||
                            (tf.getEmployeeTypeId() == conducteur.getCleTypePersonnel() &&
                                (tf.getDriverTypeId() == 0 ||
                                        (tf.getDriverTypeId() == conducteur.getCleTypeConducteur() &&
                                                repos < 1440))
                            ))))
                        {
                            continue;
                        }

                        // Any of three triggers adds the rule: the service's start and end hours,
                        // amounts over its activities, or the last position; the position test is
                        // skipped for the final service.
                        if(Fonctions.shouldAddExpensesByBeginEnd(tf, vectActivite.get(numActiviteDebut).getDate(), heureDebut, heureFin)
                                || Fonctions.shouldAddExpensesByAmount(tf, vectActivite, numActiviteDebut, numActiviteFin)
                                || (!lastActivityProcessed && last !=null && Fonctions.shouldAddExpenseByPosition(tf, last, conducteur)))
                        {
                            TimsLogger.debug("#TTS.calculService()# ExpensesType "+tf.getCode() + " found in service begining on "+dateDebut+" "+ConversionTime.heureIntToString(heureDebut, "h"));
                            //par défaut, le frais est daté du jour de début du service
                            Date date = ConversionTime.stringToDate(dateDebut, "yyyy-MM-dd");


                            // For a service crossing midnight, the expense moves to the end day
                            // when the service starts at or after the rule's hour, or when that
                            // hour is 1440 or more.
                            if(!tmp.getBeginDate().substring(0,10).equals(tmp.getEndDate().substring(0,10)) && (heureDebut >= tf.getHour() || tf.getHour() >= 24*60))
                            {
                                date = ConversionTime.stringToDate(dateFin, "yyyy-MM-dd");
                            }

                            boolean foreign = false;

                            if(tf.getMaxDistance() != -1 && last != null)
                            {
								TimsLogger.debug("#TTS.calculService# Foreign ? check last position");
                                if(lastIsForeign == -1)
                                {
                                    if(Fonctions.isInFrance(last.getLongitude(), last.getLatitude()))
                                        lastIsForeign = 0;
                                    else
                                        lastIsForeign = 1;
                                }

                                if(lastIsForeign == 1)
                                {
                                    TimsLogger.info(dateDebut+" "+ConversionTime.heureIntToString(heureDebut, "h") + " => Not in france");
                                    foreign = true;
                                }
                                else
                                {
                                    TimsLogger.info(dateDebut+" "+ConversionTime.heureIntToString(heureDebut, "h") + " => in france");
                                    foreign = false;
                                }
                            }

                            // Amount for the chosen day, with 1 for foreign and 0 otherwise;
                            // without a distance limit (-1) or a position, the 0 rate is used.
                            float amount = tf.getMontant(date, foreign?1:0);
                            servExpenses.add(new DriverExpenses(0, conducteur.getCleConducteur(), date, tf.getCle(), true, 0, 0, amount, foreign, 1));
                        }
                    }

                    // Quencher rules are applied to this service's list alone before it joins
                    // listeFrais.
                    Fonctions.checkExpenseQuenchers(servExpenses);

                    listeFrais.addAll(servExpenses);
                }
			}

			// Counters are reset and the next call starts at the cursor, which points at the
			// activity following the closing rest.
			if(!lastActivityProcessed)
			{
				repos=0;
				dureeC=0;
				dureeT=0;
				dureeD=0;
				dureeR=0;
				dureeDE=0;
				dureeI=0;
				dureeA=0;

				calculService();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ServiceException();
		}
	}

	/**
	 * Finds the usage covering [beginTime, endTime], or one starting before it that is followed in
	 * the list by a usage of the same vehicle ending at or after endTime. Usages ending before
	 * beginTime are removed, so calls must come in increasing time order, as calculService makes
	 * them; the scan stops at the first usage starting after endTime.
	 */
	private VehicleUsed findUsedVehicle(long beginTime, long endTime)
	{
		TimsLogger.debug("#TTS.findUsedVehicle# on cherche le vehicule entre "+beginTime+" et "+endTime);
		if(vehicleUsed == null)
			return null;

		for(int x = 0;x<vehicleUsed.size();x++)
		{
			VehicleUsed vu = vehicleUsed.get(x);
			// Usage bounds are truncated to the minute to compare with activity times, which are
			// built from whole minutes.
			long begin = ConversionTime.clearSeconds(vu.getDateDebut()).getTime();
			long end = ConversionTime.clearSeconds(vu.getDateFin()).getTime();

			if(end < beginTime)
			{
				TimsLogger.debug("#TTS.findUsedVehicle# on enleve "+vehicleUsed.get(x).getCleVehicule()+" ("+vehicleUsed.get(x).getImmatriculation()+" : "+vehicleUsed.get(x).getDateDebut()+" "+vehicleUsed.get(x).getDateFin());
				vehicleUsed.remove(x);
				x--;
				continue;
			}

			if(begin <= beginTime)
			{
				if(end >= endTime)
				{
					TimsLogger.debug("#TTS.findUsedVehicle# on a trouvé "+vehicleUsed.get(x).getCleVehicule()+" ("+vehicleUsed.get(x).getImmatriculation()+" : "+vehicleUsed.get(x).getDateDebut()+" "+vehicleUsed.get(x).getDateFin());
					return vehicleUsed.get(x);
				}
				else
				{
					//regarde si l'utilisation suivante du même véhicule couvre la fin de l'activité
					VehicleUsed next = (x<vehicleUsed.size()-1)?vehicleUsed.get(x+1):null;
					// The returned usage is the earlier one, at index x, not the following one.
					if(next != null && next.getCleVehicule() == vu.getCleVehicule() && next.getDateFin().getTime()>= endTime)
					{
						TimsLogger.debug("#TTS.findUsedVehicle# on a trouvé "+vehicleUsed.get(x).getCleVehicule()+" ("+vehicleUsed.get(x).getImmatriculation()+" : "+vehicleUsed.get(x).getDateDebut()+" "+vehicleUsed.get(x).getDateFin());
						return vehicleUsed.get(x);
					}
				}
			}
			//utilisation postérieure à l'activité : on arrête la recherche
			if(begin > endTime)
			{
				break;
			}
		}
		TimsLogger.debug("#TTS.findUsedVehicle# rien trouvé");
		return null;
	}

	/**
	 * Affiche à la console la liste des services
	 */
	public void afficheService()
	{
		// Only logs, at debug level 1 or more.
		if(Transport.debug>=1)
		{
			TimsLogger.debug("#TTS.afficheService# on doit supprimer les services entre "+dateDebutAnalyse + " et " +dateFinAnalyse);
			if(listeService.size() == 0)
                TimsLogger.debug("#TTS.afficheService# no service");

			Iterator<Service>iter = listeService.iterator();
			while(iter.hasNext())
			{
				Service tmp = iter.next();
				tmp.affiche();
			}



		}
	}

	/**
	 * Sauvegarde les services et les frais (si nécessaire dans la base TIMS
	 * @return le résultat du chargement en base (false si la base n'est pas mysql)
	 * @throws ServiceException
	 */
	public boolean saveListe() throws ServiceException
	{
		afficheService();
		// Returns true only when every MySQL bulk load succeeds; with another SGBDR value it stays
		// false.
		boolean toReturn = false;
		// without the activities, the stored services are kept
		if(loadFailed)
			throw new ServiceException("#TTS.saveListe# activités non chargées");
		// Reached only with loaded activities; the stored services of the window are deleted
		// before the new ones are written.
		Transport.ps.startOperation();
		Transport.bdd.delPeriodeService(conducteur.getCleConducteur(),
										dateDebutAnalyse,
										dateFinAnalyse);

		if(extendVehicleInformation)
			ActivityDetail.deleteAll(conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse);
		try
		{
			// A random suffix 0-999 is drawn until no service file with it exists; the expense and
			// activity files reuse that suffix.
			int random = (int)(Math.random()*1000);
			String serviceFn = Transport.savePath + "service" + random + ".txt";

			while((new File(serviceFn)).exists())
			{
				random = (int)(Math.random()*1000);
				serviceFn = Transport.savePath + "service" + random + ".txt";
			}

			String expFn = Transport.savePath + "frais" + random + ".txt";
			String actFn = Transport.savePath + "activity" + random + ".txt";

			// All three files are created even when empty, so each bulk load below gets a file.
			FileWriter fexp = new FileWriter(expFn);
			FileWriter fService = new FileWriter(serviceFn);
			FileWriter fAct = new FileWriter(actFn);


			for(Iterator<Service> iter = listeService.iterator();iter.hasNext();)
			{
				Service tmp = iter.next();

				// With SGBDR "oracle" each row is inserted directly; with "mysql", the default, it
				// is written as one line for the bulk load.
				if(System.getProperty("SGBDR","mysql").equals("oracle"))
					tmp.insert();

				if(System.getProperty("SGBDR","mysql").equals("mysql"))
				{
					TimsLogger.debug("#TTS.saveListe#"+tmp.getInsertString());
					fService.write(tmp.getInsertString());
					fService.write("\n");
				}
			}

			if(extendVehicleInformation)
			{
				TimsLogger.info("extendVehicleInformation is on");
				for(Iterator<ActivityDetail> iter = activities.iterator();iter.hasNext();)
				{
					ActivityDetail act = iter.next();
					TimsLogger.debug(act.getSqlString());

					if(System.getProperty("SGBDR","mysql").equals("oracle"))
						act.insert();

					if(System.getProperty("SGBDR","mysql").equals("mysql"))
					{
						fAct.write(act.getSqlString());
						fAct.write("\n");
					}
				}
			}

		    if(calculFrais)
			{
                //suppression des frais automatiques de la période
                DriverExpenses.deleteExpenses(conducteur.getCleConducteur(), dateDebutAnalyse, dateFinAnalyse, 1);

                // Expenses left after deleting the automatic ones are loaded so that a computed
                // expense equal to one of them is not inserted twice.
                Vector<DriverExpenses> nonAuto = DriverExpenses.loadList(0,
                                                                         conducteur.getCleConducteur(),
                                                                         ConversionTime.stringToDate(dateDebutAnalyse, "yyyy-MM-dd"),
                                                                         ConversionTime.stringToDate(dateFinAnalyse, "yyyy-MM-dd"));


			   	for(Iterator<DriverExpenses> iter = listeFrais.iterator();iter.hasNext();)
			   	{
			   	    DriverExpenses tmp = iter.next();

			   	    if(nonAuto.contains(tmp))
					{
                        TimsLogger.debug("Frais déjà présent en non auto ");
                        tmp.affiche();
						continue;
					}

		            if(System.getProperty("SGBDR","mysql").equals("oracle"))
		                tmp.insert();

		            if(System.getProperty("SGBDR","mysql").equals("mysql"))
		            {
                        TimsLogger.debug("Insertion frais : "+tmp.getInsertString());
		                fexp.write(tmp.getInsertString());
		                fexp.write("\n");
                    }
		        }
			}
			// Files are closed, and so flushed, before the database reads them.
			fService.close();
			fexp.close();
			fAct.close();

		    if(System.getProperty("SGBDR","mysql").equals("mysql"))
	        {
               	boolean success = true;

                long perf1 = Transport.ps.startAbsoluteTime();
                if(!Transport.bdd.loadDriverService(serviceFn))
				{
					success = false;
				}

                Transport.ps.endAbsoluteTime(PerformanceScanner.PROCESS, "#TTS.saveListe# loadDriverService time : ",perf1);

				if(!Transport.bdd.loadDriverExpenses(expFn))
				{
					success = false;
				}
				
				if(extendVehicleInformation)
				{
					if(!Transport.bdd.loadActivityDetail(actFn))
					{
						success = false;
					}
				}

                TimsLogger.debug("#TTS.saveListe# saving result : "+success);
                toReturn = success;
	        }

			// The temporary files are removed once the loads have run, whatever their result.
			new File(serviceFn).delete();
			new File(expFn).delete();
			new File(actFn).delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ServiceException();
		}

		Transport.ps.endOperation(PerformanceScanner.PROCESS, "#TTS.calculService# saveliste time");

		return toReturn;
	}
}
