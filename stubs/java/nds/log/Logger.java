/* Stand-in for the platform's logger: hands on to commons-logging. */
package nds.log;

import org.apache.commons.logging.Log;

public class Logger {
	private final Log log;

	Logger(Log log){
		this.log = log;
	}
	public void debug(String message){
		log.debug(message);
	}
	public void debug(String message, Throwable t){
		log.debug(message, t);
	}
	public void info(String message){
		log.info(message);
	}
	public void error(String message, Throwable t){
		log.error(message, t);
	}
}
