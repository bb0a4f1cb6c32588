/* Stand-in for the portal's login: checks email and password against the users table and marks the session. */
package com.liferay.portal.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.liferay.portal.security.auth.AuthException;

import nds.query.QueryEngine;

public class LoginAction {
	/**
	 * Compares the raw password with passwordhash in SQL; the portal authenticates through its
	 * user service.
	 */
	public static void login(HttpServletRequest req, HttpServletResponse res, String login, String password, boolean rememberMe) throws Exception {
		try(Connection conn = QueryEngine.getInstance().getConnection();
			PreparedStatement pstmt = conn.prepareStatement("select id from users where email=? and passwordhash=?")){
			pstmt.setString(1, login);
			pstmt.setString(2, password);
			ResultSet rs = pstmt.executeQuery();
			if(!rs.next()) throw new AuthException();
			req.getSession().setAttribute("USER_ID", rs.getInt(1));
		}
	}
}
