/* Stand-in for the platform's web utilities: the registered actors and the servlet context. */
package nds.control.web;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;

public class WebUtils {
	private static final ServletContextManager manager = new ServletContextManager();
	private static ServletContext servletContext;

	public static ServletContextManager getServletContextManager(){
		return manager;
	}
	public static ServletContext getServletContext(){
		return servletContext;
	}
	public static void setServletContext(ServletContext context){
		servletContext = context;
	}
	public static String getExceptionMessage(Throwable t, Locale locale){
		return t.getMessage() == null ? t.toString() : t.getMessage();
	}

	/** The actors registered at start, by name. */
	public static class ServletContextManager extends HashMap<String, Object> {
		public Object getActor(String name){
			return get(name);
		}
	}
}
