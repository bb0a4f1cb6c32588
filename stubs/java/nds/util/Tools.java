/* Stand-in for the platform's value helpers. */
package nds.util;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public class Tools {
	public static int getInt(Object value, int defaultValue){
		try{
			return value instanceof Number ? ((Number)value).intValue() : Integer.parseInt(String.valueOf(value).trim());
		}catch(NumberFormatException e){
			return defaultValue;
		}
	}
	/** 'Y' or 'N' (or true/false) as a boolean. */
	public static boolean getYesNo(Object value, boolean defaultValue){
		if(value == null) return defaultValue;
		String s = String.valueOf(value).trim();
		if("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)) return true;
		if("N".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) return false;
		return defaultValue;
	}
	public static String toString(HttpServletRequest req){
		StringBuilder sb = new StringBuilder(req.getRequestURI());
		for(String name : Collections.list(req.getParameterNames())) sb.append(' ').append(name).append('=').append(req.getParameter(name));
		return sb.toString();
	}
}
