/* Stand-in for the platform's query engine: runs SQL on the database named by the setting database.url. */
package nds.query;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import nds.control.web.WebUtils;
import nds.util.Configurations;

public class QueryEngine {
	private static final QueryEngine instance = new QueryEngine();

	public static QueryEngine getInstance(){
		return instance;
	}
	public Connection getConnection() throws Exception {
		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		return DriverManager.getConnection(conf.getProperty("database.url"), "sa", "");
	}
	public int executeUpdate(String sql) throws Exception {
		try(Connection conn = getConnection(); Statement st = conn.createStatement()){
			return st.executeUpdate(sql);
		}
	}
	/** Each row as a list of its column values. */
	public List doQueryList(String sql, Connection conn) throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try(Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)){
			int columns = rs.getMetaData().getColumnCount();
			while(rs.next()){
				List<Object> row = new ArrayList<Object>();
				for(int i = 1; i <= columns; i++) row.add(rs.getObject(i));
				rows.add(row);
			}
		}
		return rows;
	}
	/** The first column of the first row, or null. */
	public Object doQueryOne(String sql) throws Exception {
		try(Connection conn = getConnection()){
			List rows = doQueryList(sql, conn);
			return rows.isEmpty() ? null : ((List)rows.get(0)).get(0);
		}
	}
}
