/* Stand-in for the platform's web controller: runs the command class that the event names. */
package nds.control.web;

import java.rmi.RemoteException;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.util.NDSException;

public class ClientControllerWebImpl {
	public ValueHolder handleEvent(DefaultWebEvent event) throws NDSException, RemoteException {
		String name = (String)event.getParameterValue("command");
		Command command;
		try{
			command = (Command)Class.forName(name).getDeclaredConstructor().newInstance();
		}catch(ReflectiveOperationException e){
			throw new NDSException("unknown command " + name, e);
		}
		return command.execute(event);
	}
}
