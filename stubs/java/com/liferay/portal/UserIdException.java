/* Stand-in for the portal's login exception of this name. */
package com.liferay.portal;

public class UserIdException extends Exception {
}
