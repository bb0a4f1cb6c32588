/* Stand-in for the platform's command base class: the web controller runs execute() of a Command. */
package nds.control.ejb;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.query.QueryEngine;
import nds.util.NDSException;

public abstract class Command {
	protected Logger logger = LoggerManager.getInstance().getLogger(getClass().getName());
	protected Helper helper = new Helper();

	public abstract ValueHolder execute(DefaultWebEvent event) throws NDSException, RemoteException;

	public boolean internalTransaction(DefaultWebEvent event){
		return false;
	}

	/** Database and user look-ups shared by the commands. */
	public static class Helper {
		/** The user's portal id: name@domain of the user's client. */
		public String getUserDomainName(int userId) throws Exception {
			try(Connection conn = QueryEngine.getInstance().getConnection();
				PreparedStatement pstmt = conn.prepareStatement("select u.name, c.domain from users u, ad_client c where u.id=? and c.id=u.ad_client_id")){
				pstmt.setInt(1, userId);
				ResultSet rs = pstmt.executeQuery();
				if(!rs.next()) throw new NDSException("user not found: " + userId);
				return rs.getString(1) + "@" + rs.getString(2);
			}
		}
		public Connection getConnection(DefaultWebEvent event) throws Exception {
			return QueryEngine.getInstance().getConnection();
		}
		public void closeConnection(Connection conn, DefaultWebEvent event) throws Exception {
			conn.close();
		}
	}
}
