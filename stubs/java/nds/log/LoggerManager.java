/* Stand-in for the platform's logger factory: hands on to commons-logging. */
package nds.log;

import org.apache.commons.logging.LogFactory;

public class LoggerManager {
	private static final LoggerManager instance = new LoggerManager();

	public static LoggerManager getInstance(){
		return instance;
	}
	public Logger getLogger(String name){
		return new Logger(LogFactory.getLog(name));
	}
}
