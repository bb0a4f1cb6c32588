/* Stand-in for the platform's unchecked exception. */
package nds.util;

public class NDSRuntimeException extends RuntimeException {
	public NDSRuntimeException(String message){
		super(message);
	}
}
