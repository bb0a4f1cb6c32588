/* Stand-in for the portal's session error keys: kept in a set in the session. */
package com.liferay.util.servlet;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionErrors {
	public static void add(HttpServletRequest req, String key){
		HttpSession session = req.getSession();
		Set<String> keys = (Set<String>)session.getAttribute(SessionErrors.class.getName());
		if(keys == null){
			keys = new LinkedHashSet<String>();
			session.setAttribute(SessionErrors.class.getName(), keys);
		}
		keys.add(key);
	}
}
