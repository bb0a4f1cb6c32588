/* Stand-in for the portal's password exception: type 1 passwords differ, 2 invalid, 3 used before. */
package com.liferay.portal;

public class UserPasswordException extends Exception {
	private final int type;

	public UserPasswordException(int type){
		super("password refused, type " + type);
		this.type = type;
	}
	public int getType(){
		return type;
	}
}
