/* Stand-in for the portal's authentication exception. */
package com.liferay.portal.security.auth;

public class AuthException extends Exception {
}
