/* Stand-in for the platform's SQL text helpers. */
package nds.query;

public class QueryUtils {
	/** The value as an SQL string literal. */
	public static String TO_STRING(String value){
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
}
