/* Stand-in for the SMS gateway command: writes the message to the log instead of sending it. */
package nds.monitor.ext;

import java.rmi.RemoteException;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.util.NDSException;

import org.json.JSONObject;

public class SendSMS extends Command {
	public ValueHolder execute(DefaultWebEvent event) throws NDSException, RemoteException {
		JSONObject jo = (JSONObject)event.getParameterValue("jsonObject");
		logger.info("SMS to " + jo.getString("phone") + ": " + jo.getString("content"));
		JSONObject result = new JSONObject();
		result.put("count", 1);
		ValueHolder holder = new ValueHolder();
		holder.put("restResult", result);
		return holder;
	}
}
