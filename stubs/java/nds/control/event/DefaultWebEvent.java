/* Stand-in for the platform's web event: the parameters a command is run with. */
package nds.control.event;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DefaultWebEvent {
	private final String name;
	private final Map<String, Object> params = new HashMap<String, Object>();

	public DefaultWebEvent(String name){
		this.name = name;
	}
	public void setParameter(String key, Object value){
		params.put(key, value);
	}
	public void put(String key, Object value){
		params.put(key, value);
	}
	public Object getParameterValue(String key){
		return params.get(key);
	}
	public Object getParameterValue(String key, boolean single){
		return params.get(key);
	}
	public JSONObject getJSONObject(){
		return (JSONObject)params.get("jsonObject");
	}
	public String toDetailString(){
		return name + " " + params;
	}
}
