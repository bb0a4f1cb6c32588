/* Stand-in for the platform's event exception. */
package nds.control.event;

import nds.util.NDSException;

public class NDSEventException extends NDSException {
	public NDSEventException(String message){
		super(message);
	}
}
