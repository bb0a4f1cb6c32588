/* Stand-in for the platform's checked exception. */
package nds.util;

public class NDSException extends Exception {
	public NDSException(String message){
		super(message);
	}
	public NDSException(String message, Throwable cause){
		super(message, cause);
	}
}
