/* Stand-in for the portal's user service: keeps the password last set for each user in memory. */
package com.liferay.portal.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.liferay.portal.UserPasswordException;

public class UserLocalServiceUtil {
	private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

	public static void updatePassword(String userId, String password1, String password2, boolean passwordReset) throws UserPasswordException {
		if(password1 == null || !password1.equals(password2)) throw new UserPasswordException(1);
		if(password1.length() == 0) throw new UserPasswordException(2);
		if(password1.equals(passwords.get(userId))) throw new UserPasswordException(3);
		passwords.put(userId, password1);
	}
}
