/* Stand-in for the platform's command endpoint: runs the command named by ?command= with the JSON body. */
package nds.control.web;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nds.control.event.DefaultWebEvent;
import nds.schema.TableManager;

import org.directwebremoting.WebContext;
import org.directwebremoting.impl.DefaultContainer;
import org.directwebremoting.impl.DefaultWebContextBuilder;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommandServlet extends HttpServlet {
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		JSONObject answer;
		try{
			ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager().getActor("nds.web.webController");
			answer = new JSONObject(controller.handleEvent(createEvent(req, res, new JSONObject(new JSONTokener(req.getReader())))));
		}catch(Exception e){
			answer = new JSONObject().put("code", -1).put("message", WebUtils.getExceptionMessage(e, TableManager.getInstance().getDefaultLocale()));
		}
		res.setContentType("application/json;charset=UTF-8");
		res.getWriter().print(answer);
	}

	/** The event for a command request: the body as jsonObject, with the request's WebContext, and its params as parameters. */
	public static DefaultWebEvent createEvent(HttpServletRequest req, HttpServletResponse res, JSONObject body){
		DefaultContainer container = new DefaultContainer();
		container.addBean(ServletContext.class, req.getServletContext());
		DefaultWebContextBuilder builder = new DefaultWebContextBuilder();
		builder.engageThread(container, req, res);
		body.put(WebContext.class.getName(), builder.get());
		builder.disengageThread();
		DefaultWebEvent event = new DefaultWebEvent("CommandEvent");
		event.setParameter("command", req.getParameter("command"));
		event.put("jsonObject", body);
		JSONObject params = body.optJSONObject("params");
		if(params != null){
			for(String key : params.keySet()) event.setParameter(key, params.get(key));
		}
		return event;
	}
}
