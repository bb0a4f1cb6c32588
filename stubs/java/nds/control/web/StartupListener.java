/* Stand-in for the platform's start-up: loads the settings file nds.properties and registers the actors. */
package nds.control.web;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import nds.util.Configurations;

public class StartupListener implements ServletContextListener {
	public void contextInitialized(ServletContextEvent sce){
		Configurations conf = new Configurations();
		try(InputStream in = getClass().getResourceAsStream("/nds.properties"); Reader reader = new InputStreamReader(in, "UTF-8")){
			conf.load(reader);
		}catch(Exception e){
			throw new IllegalStateException("cannot read nds.properties", e);
		}
		WebUtils.getServletContextManager().put("nds.web.configs", conf);
		WebUtils.getServletContextManager().put("nds.web.webController", new ClientControllerWebImpl());
		WebUtils.setServletContext(sce.getServletContext());
	}
	public void contextDestroyed(ServletContextEvent sce){
	}
}
