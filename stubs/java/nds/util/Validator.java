/* Stand-in for the platform's validator. */
package nds.util;

public class Validator {
	public static boolean isNotNull(String value){
		return value != null && value.trim().length() > 0;
	}
}
