package fr.bradevio.data.bdd;

import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Cette classe contient les commentaires des véhicules
 */
public class VehicleComment extends MainElement {
	/**
	 * Nom de la table BDD
	 */
	public static final String table = "DAILY_VEHICLE_COMMENT";
	public static final int OFFSET=117;
	/**
	 * Identifiant du commentaire
	 */
	private int id = 0;
	/**
	 * id du véhicule
	 */
	private int vehicleId = 0;
	/**
	 * date du commentaire
	 */
	private Date date = null;
	/**
	 * désignation du commentaire
	 */
	private String comment = null;
	/**
	 * flag pour spécifier si le commentaire a été envoyé ou pas
	 */
	private boolean mailed = false;



	/**
	 * Constructeur par défaut
	 */
	public VehicleComment() {
	}
	/**
	 * Constructeur avec tous les champs en paramètre
	 * @param cle
	 * @param vehicleId
	 * @param date
	 * @param designation
	 * @param mailed
	 */
	public VehicleComment(int cle, int vehicleId, Date date,String designation,boolean mailed) {
		this.id=cle;
		this.vehicleId=vehicleId;
		this.date=date;
		this.comment=designation;
		this.mailed=mailed;
	}

	/**
	 * Insérer l'entrée courante dans la base
	 * @return true si enregistré
	 */
	public boolean insert(){
		// The SGBDR property picks the dialect. Oracle fills ID from the GEN_DAILY_VEHICLE_COMMENT
		// sequence; MySQL leaves ID out of the insert. The mailed flag is not stored.
		String sql="";
		TimsLogger.debug("#VehicleComment.insert()");		
		if(System.getProperty("SGBDR","mysql").equals("oracle")) {
			//INSERT
			sql="INSERT INTO "+table+" (ID, VEHICLE_ID, DAY, COMM) VALUES (GEN_"+table+".nextval,?,?,?)";
		}
		if(System.getProperty("SGBDR","mysql").equals("mysql")) {
			//INSERT
			sql="INSERT INTO "+table+" (VEHICLE_ID, DAY, COMM) VALUES (?,?,?)";
		}
		try {
			statement=getConnection().prepareStatement(sql, new String[] {"ID"});
			statement.setObject(1,vehicleId,Types.INTEGER);
			// The date must be set. A null date throws NullPointerException here, which the last
			// catch turns into a false result.
			statement.setDate(2,new java.sql.Date(date.getTime()));
			statement.setObject(3,comment,Types.VARCHAR);
			statement.executeUpdate();
			// l'id généré est relu : un update suivant modifie cette ligne
			ResultSet keys=statement.getGeneratedKeys();
			if(keys.next())
				this.id=keys.getInt(1);
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
			// The tracking entry stores the text from affiche() and is written only after the
			// insert ran.
			new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 0, new Date(), affiche()).insert();
			return true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeStatement();
		}
		return false;
	}
	
	/**
	 * enregistrer les modifications de l'entrée courante en base
	 * @return true si enregistré
	 */
	public boolean updateValue() {
		String sql="UPDATE "+table+" SET  VEHICLE_ID=? , DAY=? , COMM=? WHERE ID = ?";
		try {
			statement=getConnection().prepareStatement(sql);
			statement.setObject(1,this.vehicleId,Types.INTEGER);
			// Unlike insert, a null date is not caught here: the NullPointerException from
			// getTime() reaches the caller. The mailed flag is not written.
			statement.setDate(2,new java.sql.Date(this.date.getTime()));
			statement.setObject(3,this.comment,Types.VARCHAR);
			statement.setObject(4, this.id, Types.INTEGER);
			// false quand aucune ligne n'a cet id
			boolean updated=statement.executeUpdate()>0;
			statement.close();
			if(updated)
				BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
			return updated;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}        
		finally {
			closeStatement();
		}
		return false;
	}

	/**
	 * Mettre à jour l'entrée courante dans la base
	 * @return true si enregistré
	 */

	public boolean update() {
		// An id of 0 means not yet stored. insert reads the generated id back, so calling update
		// again updates that row.
		if(this.id==0)
			return this.insert();
		else
			return updateValue();
	}

	/**
	 * Supprimer l'entrée courante dans la base
	 * @return true si supprimé
	 */
	public boolean delete() {
		String sql="DELETE FROM "+table+" WHERE ID=?";
		try {
			statement=getConnection().prepareStatement(sql);
			// Bound without an explicit SQL type, unlike the other statements.
			statement.setObject(1,this.id);
			statement.executeUpdate();
			statement.close();
			BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
			return true;
		}
		catch (CommunicationsException ex) {
			BddTransport.getInstance().showTimeout();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeStatement();
		}
		return false;
	}

	/**
	 * Retourner l'id de l'objet courant
	 * @return l'id enregistré en base
	 */
	public int getId() {
		return id;
	}
	/**
	 * Retourner la désignation du commentaire
	 * @return la désignation du commentaire
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * Enregistrer une désignation pour le commentaire
	 * @param designation le commentaire à enregistrer
	 */
	public void setComment(String designation) {
		this.comment = designation;
	}
	
	/**
	 * Afficher le commentaire sous forme de chaine
	 * @return la chaine contenant le commentaire et sa date associée
	 */
	public String affiche() {
		// Lines end with CRLF. This text becomes the tracking entry written on insert.
		String toReturn="détail commentaire\r\n";
		toReturn+="id véhicule : "+this.vehicleId+"\r\n";
		toReturn+="date : "+this.date+"\r\n";
		toReturn+="designation : "+this.comment+"\r\n";
		return toReturn;
	}

	/**
	 * Retourner l'id du véhicule associé au commentaire
	 * @return l'id du véhicule
	 */
	public int getVehicleId() {
		return vehicleId;
	}
	/**
	 * Enregistrer l'id du véhicule associé
	 * @param vehicleId
	 */
	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}
	/**
	 * Retourner la date du commentaire
	 * @return la date du commentaire
	 */
	public Date getDate() {
		return date;
	}
	/**
	 * Enregistrer la date du commentaire
	 * @param date la date à enregistrer
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * tester si le commentaire est envoyé
	 * @return true si commentaire est envoyé
	 */
	public boolean isMailed() {
		return this.mailed;
	}

	/**
	 * indiquer si le commentaire est envoyé
	 * @param mailed true si commentaire est envoyé
	 */
	public void setMailed(boolean mailed) {
		this.mailed = mailed;
	}
	
	/**
	 * charger les commentaires en fonction de ses paramètres
	 * @return les commentaires de la base répondant aux critères
	 */
	public static Vector<VehicleComment> loadList(int agencyId,int vehicleId,Date begin,Date end) {
	        Vector<VehicleComment>toReturn=new Vector<VehicleComment>();
	        String sql="";
	        String res="";
	        // Each clause starts with " AND " so the first one can be stripped below. With begin
	        // alone only that exact day matches; end without begin is ignored.
	        if(begin!=null) {
				if(end!=null)
					res+=" AND DAY BETWEEN ? AND ?";
				else
					res+=" AND DAY = ?";
			}
			// A vehicle id takes precedence: the agency filter applies only when vehicleId is 0.
			if(agencyId!=0 && vehicleId==0) {
				res+=" AND VEHICLE_ID IN (SELECT CLE_VEHICULE FROM t_vehicule WHERE CLE_AGENCE = ?)";
			}
			if(vehicleId!=0) {
				res+=" AND VEHICLE_ID = ?";
			}
	      
			try {
				sql="SELECT ID, VEHICLE_ID, DAY, COMM "
						+ " FROM "+table;
				if(res!=null && !res.equals("")) {
					// substring(5) removes the leading " AND ", so " AND DAY = ?" becomes "DAY =
					// ?". With no filter at all, every comment is returned.
					sql+=" WHERE "+res.substring(5);
				}
				sql+=" ORDER BY VEHICLE_ID, DAY";
				PreparedStatement stm = getConnection().prepareStatement(sql);
				// Placeholders are filled in the same order the clauses were appended: begin, end,
				// agency, vehicle.
				int x=1;
				if(begin!=null) {
					stm.setDate(x, new java.sql.Date(begin.getTime()));
					x++;
				}
				if(begin!=null && end!=null) {
					stm.setDate(x, new java.sql.Date(end.getTime()));
					x++;
				}
				if(agencyId!=0 && vehicleId==0) {
					stm.setObject(x, agencyId, Types.INTEGER);
					x++;
				}
				if(vehicleId!=0) {
					stm.setObject(x, vehicleId, Types.INTEGER);
					x++;
				}
	        	ResultSet rs=stm.executeQuery();
	        	while(rs.next()) {
	        		toReturn.add(new VehicleComment(rs.getInt("ID"),
	        								rs.getInt("VEHICLE_ID"),
	        								rs.getDate("DAY"),     
	        								rs.getString("COMM"),false));
	        	}
	        	rs.close();
	            stm.close();
	        }   catch(CommunicationsException ex) {
	            ex.printStackTrace();
	            BddTransport.getInstance().showTimeout();
	        }	
	        catch(Exception ex) {
	            // Other errors are only logged with the SQL text, and the partial or empty list is
	            // still returned.
	            TimsLogger.warn("VehicleComment.loadList() : "+ex);
	            TimsLogger.debug("sql = "+sql);
	        }	
	        return toReturn;
	    }
}
