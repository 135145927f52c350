package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Classe contenant les carosseries
 */
public class VehicleBody extends MainElement {
	/**
	 * nom de la table BDD
	 */
	public static final String table = "BODY_TYPE";
	/**
	 * liste de toutes les carosseries de la base
	 */
	private static Vector<VehicleBody> list = null;

	/**
	 * identifiant de la carrosserie
	 */
	private int id = 0;
	/**
	 * nom de la carrosserie
	 */
	private String name = null;
	/**
	 * code de la carrosserie
	 */
	private String code = null;
	/**
	 * flag pour savoir si la carrosserie n'est plus utilisée
	 */
	private boolean archived = false;
	/**
	 * contructeur par défaut
	 */
	public VehicleBody() {

	}

	/**
	 * constructeur avec tous les champs
	 * @param cle
	 * @param name
	 * @param code
	 * @param archive
	 */
	public VehicleBody(int cle, String name, String code,boolean archive) {
		this.id=cle;
		this.name = name;
		this.code=code;
		archived=archive;
	}

	/**
	 * determine si 2 carrosseries sont égales
	 * @param obj VehicleBody
	 * @return true si égales
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality uses the name alone; id, code and archived are ignored. The current name must
		// be non-null, otherwise this throws NullPointerException.
		if ((obj instanceof VehicleBody)
				&& (name.equals(((VehicleBody) obj).getName())))
			return true;
		return false;
	}

	/**
	 * retourne le nom de cette carrosserie
	 * @return la désignation de la carrosserie
	 */
	@Override
	public String toString() {
		// Returns null when no name has been set, as with the default constructor.
		return getName();
	}

	/**
	 * chargeer une carrosserie par son nom
	 * @param designation nom de la carrosserie à charger
	 * @return true si chargé
	 */
	public boolean loadByName(String designation) {
		String sql = "SELECT " + getAllFields() + " FROM " + table
				+ " WHERE NAME=?";
		return loadWith(sql, designation);
	}
	
	/**
	 * chargeer une carrosserie par son code
	 * @param code code de la carrosserie à charger
	 * @return true si chargé
	 */
	public boolean loadByCode(String code) {
		String sql = "SELECT " + getAllFields() + " FROM " + table
				+ " WHERE CODE=?";
		return loadWith(sql, code);
	}

	/**
	 * charger une carrosserie par son id
	 * @param cle identifiant de la carrosserie à chercher
	 * @return true si chargé
	 */
	public boolean loadById(int cle) {
		// The int is concatenated into the SQL text, so no string parameter is needed and loadWith
		// runs with an empty parameter list.
		String sql = "SELECT " + getAllFields() + " FROM " + table
				+ " WHERE ID=" + cle;
		return genericLoad(sql);
	}

	/**
	 * fonction générique pour charger la carosserie courante
	 * @param sql la requete SQL
	 * @return true si chargé
	 */
	public boolean genericLoad(String sql) {
		// Any query passed here must select the ID, NAME, CODE and ARCHIVED columns, since
		// loadWith reads each of them by name.
		return loadWith(sql);
	}

	/**
	 * charger la carosserie courante avec une requete paramétrée
	 * @param sql la requete SQL
	 * @param params les valeurs des paramètres de la requete
	 * @return true si chargé
	 */
	private boolean loadWith(String sql, String... params) {
		boolean toReturn = false;
		ResultSet rs = null;
		PreparedStatement statement = null;
		try {
			statement = getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based, so params[0] fills the first "?".
				statement.setString(i + 1, params[i]);
			}
			rs = statement.executeQuery();
			TimsLogger.debug("#VehicleBody.genericLoad# sql " + sql);
			// If several rows match, the fields end up holding the last one. If none match, the
			// fields are left unchanged and false is returned.
			while (rs.next()) {
				TimsLogger.debug("#VehicleBody.genericLoad# Found id "
						+ rs.getInt("ID"));
				id = rs.getInt("ID");
				name = rs.getString("NAME");
				code = rs.getString("CODE");
				archived=rs.getBoolean("ARCHIVED");
				toReturn = true;
			}
		} catch (CommunicationsException ex) {
			// Connection loss goes to the timeout display instead of the log. This clause must
			// precede the SQLException one because CommunicationsException is a subclass of it.
			BddTransport.getInstance().showTimeout();
		} catch (SQLException ex) {
			TimsLogger.warn("#VehicleBody.genericLoad() # : " + ex);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}

	/**
	 * met à jour l'entrée courante
	 * @return true si enregistré
	 */
	public boolean update() {
		// An id of 0 marks an object not yet stored, so it is inserted instead of updated.
		if (id == 0) {
			return insert();
		}
		return updateValue();
	}

	/**
	 * insérer l'entrée courante dans la BDD
	 * @return true si enregistré
	 */
	public boolean insert() {
		boolean toReturn = false;
		String sql = "";
		TimsLogger.debug("#VehicleBody.insert()");
		// The SGBDR system property selects the SQL dialect and defaults to mysql; for any other
		// value sql stays empty. Oracle takes the ID from the GEN_BODY_TYPE sequence.
		if (System.getProperty("SGBDR", "mysql").equals("oracle")) {
			// INSERT
			sql = "INSERT INTO " + table + " (" + getAllFields() + ")"
					+ " VALUES (GEN_" + table + ".nextval,?,?,?)";
		}
		// Dropping everything up to the first comma turns "ID, NAME, CODE, ARCHIVED" into " NAME,
		// CODE, ARCHIVED", matching the three placeholders.
		if (System.getProperty("SGBDR", "mysql").equals("mysql")) {
			// INSERT
			sql = "INSERT INTO " + table + " ("
					+ getAllFields().substring(getAllFields().indexOf(",") + 1)
					+ ")" + " VALUES (?,?,?)";
		}
		try {
			statement = getConnection().prepareStatement(sql, new String[] {"ID"});
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, code,Types.VARCHAR);
			// The flag is written as an integer, the 1/0 form that loadList filters on.
			statement.setObject(3, archived,Types.INTEGER);
			// The generated id is read back, so a later update() call updates this row.
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			if (keys.next()) {
				id = keys.getInt(1);
			}
			statement.close();
			// Listeners are notified only after the statement ran without an SQLException.
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,
					Constants.ACTION_TYPE.CREATE));
			toReturn = true;
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeStatement();
		}
		return toReturn;
	}

	/**
	 *  met à jour l'entrée courante
	 * @return true si enregistré
	 */
	public boolean updateValue() {
		boolean toReturn = false;
		String sql = "UPDATE "
				+ table
				+ " SET "
				+ " NAME=? , CODE=? , ARCHIVED=? " + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, name, Types.VARCHAR);
			statement.setObject(2, code,Types.VARCHAR);
			statement.setObject(3, archived,Types.INTEGER);
			// The row is chosen by this.id; false is returned when no row has that id.
			statement.setObject(4, id, Types.INTEGER);
			toReturn = statement.executeUpdate() > 0;
			statement.close();
			if (toReturn) {
				BddTransport.getInstance().fireDBChanged(new BddEvent(table,
						Constants.ACTION_TYPE.UPDATE));
			}
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeStatement();
		}
		return toReturn;
	}

	/**
	 * retourner l'id de la carrosserie courante
	 * @return l'id en base
	 */
	public int getId() {
		return id;
	}

	/**
	 * initialiser la carrosserie courante avec l'id
	 * @param id l'id de la carrosserie
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * retourner le nom de la carrosserie courante
	 * @return le nom de la carrosserie
	 */
	public String getName() {
		return name;
	}

	/**
	 * initialiser le nom de la carrosserie courante
	 * @param name le nom de la carrosserie
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * retourner le code de la carrosserie courante
	 * @return le code de la carrosserie
	 */
	public String getCode() {
		return code;
	}

	/**
	 * initialiser le code de la carrosserie courante
	 * @param code le code de la carrosserie
	 */
	public void setCode(String code) {
		this.code = code;
	}

	private static String getAllFields() {
		return "ID, NAME, CODE, ARCHIVED";
	}

	/**
	 * modifier la fiche d'une carrosserie par comparaison avec les champs à sauvegarder
	 * @param id l'id de la carrosserie à comparer
	 * @param name le nom de la carrosserie
	 * @param code le code de la carrosserie
	 * @param archive le flag d'archivage de la carrosserie
	 * @return true si enregistré
	 */
	public boolean compareAndUpdate(int id, String name,String code, boolean archive) {
		// The id parameter only appears in this trace text; the row written is always the one for
		// this.id.
		String tracer = LanguageTranslator.getString("generics.body") + " n° "
				+ id + " (" + getName() + ") \n";
		if (Fonctions.fieldChange(name, this.name)) {
			tracer += LanguageTranslator.getString("generics.designation")
					+ " '" + this.name + "' => '" + name + "'\n";
			this.setName(name);
		}

		if (Fonctions.fieldChange(code, this.code)) {
			tracer += LanguageTranslator.getString("generics.code") + " '"
					+ this.code + "' => '" + code
					+ "'\n";
			this.setCode(code);
		}

		
		if (archive != this.archived) {
			tracer += LanguageTranslator.getString("generics.archive")
					+ " '" + this.archived + "' => '" + archive + "'\n";
			this.setArchived(archive);
		}
		
		// The header is rebuilt with the name as it is now. Any changed field appended a line, so
		// the text differs exactly when something changed.
		if (!tracer.equals(LanguageTranslator.getString("generics.body") + " n° "
				+ id + " (" + getName() + ") \n")) {
			if (updateValue()) {
				// A tracking entry is written only after the update succeeds. When nothing
				// changed, true is returned without touching the database.
				new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer)
						.insert();
				return true;
			} else {
				return false;
			}
		} else {
			TimsLogger.warn("#VehicleBody# no changes");
			return true;
		}
	}

	/**
	 * Supprimer la carrosserie courante
	 */
	public void delete() {
		// Failures are only printed; the caller gets no result and listeners are not notified.
		String sql = "DELETE FROM " + table + " WHERE ID=?";
		try {
			statement = getConnection().prepareStatement(sql);
			statement.setObject(1, id, Types.INTEGER);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table,
					Constants.ACTION_TYPE.DELETE));
		} catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeStatement();
		}
	}

	/**
	 * retourner si la carrosserie est toujours active
	 * @return true si carrosserie archivée
	 */
	public boolean isArchived() {
		return archived;
	}

	/**
	 * initialiser le flag active ou non de la carrosserie
	 * @param archive true si archivé
	 */
	public void setArchived(boolean archive) {
		this.archived = archive;
	}
	
	/**
	 * charger toutes les carrosseries
	 * @param archive charger ou non les carrosseries archivées
	 * @return la liste des carrosseries
	 */
	public static Vector<VehicleBody> loadList(boolean archive) {
		Vector<VehicleBody> liste = new Vector<VehicleBody>();
		// The flag selects one set: true loads only archived bodies and false only active ones,
		// each sorted by name.
		String sql = "SELECT " + getAllFields() + " FROM " + table +" WHERE ARCHIVED = "+(archive?"1":"0")+" ORDER BY NAME";
		try {
			Statement stm = getConnection().createStatement();
			ResultSet rs = stm.executeQuery(sql);
			while (rs.next()) {
				liste.add(new VehicleBody(rs.getInt("ID"),
						rs.getString("NAME"),rs.getString("CODE"),rs.getBoolean("ARCHIVED")));
			}
			rs.close();
			stm.close();
		} catch (CommunicationsException ex) {
			ex.printStackTrace();
			BddTransport.getInstance().showTimeout();
		} catch (Exception ex) {
			TimsLogger.warn("VehicleBody.loadList()  : " + ex);
			TimsLogger.debug("sql = " + sql);
			ex.printStackTrace();
		}
		// Never null; on failure the vector is empty or holds the rows read before the error.
		return liste;
	}
	/**
	 * retourner la liste des carrosseries
	 * @return Vector la liste des carrosseries
	 */
	public static Vector<VehicleBody> getList() {
		// The first call caches the active bodies. Insert, update and delete here do not refresh
		// the cache, but setList(null) forces a reload on the next call.
		if (list == null)
			list = loadList(false);
		return list;
	}

	/**
	 * initialiser la liste des carrosseries
	 * @param list nouvelle liste des carrosseries
	 */
	public static void setList(Vector<VehicleBody> list) {
		VehicleBody.list = list;
	}

	/**
	 * trouver un entrée dans le système en fonction de son id
	 * @param id
	 * @return l'entrée trouvée dans la base
	 * @throws DBObjectNotFoundException
	 */
	public static VehicleBody get(int id) throws DBObjectNotFoundException {
		// Only the cached list is searched, so an archived body is not found unless it was placed
		// there through setList.
		for (Iterator<VehicleBody> it = getList().iterator(); it.hasNext();) {
			VehicleBody tmp = it.next();
			if (tmp.getId() == id) {
				return tmp;
			}
		}
		throw new DBObjectNotFoundException("VehicleBody " + id);
	}
}
