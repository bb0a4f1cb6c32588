/*
 * Sets up each test by running the start-up listener on a mock servlet context and pointing the
 * query engine at an in-memory H2 database in Oracle mode. It then reseeds the users and ad_client
 * tables, drops any cached Userinfo for user 1 and empties the SMS list. SMS are captured by a
 * java.util.logging handler on the logger that SendSMS logs under, so the capture works only while
 * commons-logging hands its records to java.util.logging. Subclasses run commands through
 * command(), which calls the controller directly.
 */
package nds.smslogin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.servlet.ServletContextEvent;

import nds.control.util.ValueHolder;
import nds.control.web.ClientControllerWebImpl;
import nds.control.web.CommandServlet;
import nds.control.web.StartupListener;
import nds.control.web.WebUtils;
import nds.query.QueryEngine;
import nds.util.Configurations;

import org.json.JSONObject;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/** Starts the program as web.xml does, on an in-memory database, and collects the SMS that the gateway logs. */
public abstract class TestSupport {
	/**
	 * Held in a static field because java.util.logging keeps named loggers only weakly; otherwise
	 * the logger and its handler could be collected.
	 */
	private static final java.util.logging.Logger gatewayLog = java.util.logging.Logger.getLogger("nds.monitor.ext.SendSMS");
	/**
	 * Shared by every test in the JVM and cleared in start. It holds only the current test's
	 * messages as long as tests run one at a time.
	 */
	protected static final List<String> sms = new ArrayList<String>();
	static {
		// Added once, when the class loads, so each logged message is recorded a single time.
		gatewayLog.addHandler(new Handler(){
			public void publish(LogRecord record){ sms.add(record.getMessage()); }
			public void flush(){}
			public void close(){}
		});
	}
	/**
	 * JUnit makes a new instance for every test, so each test gets a fresh context and session.
	 */
	protected final MockServletContext servletContext = new MockServletContext();
	protected final MockHttpSession session = new MockHttpSession(servletContext);
	protected Configurations conf;

	@Before
	public void start() throws Exception {
		// Runs before every test and registers new configs and a new controller, so a setting a
		// test changes, such as security.password.plain, does not carry over.
		new StartupListener().contextInitialized(new ServletContextEvent(servletContext));
		conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		// Set after nds.properties has been loaded by the listener. QueryEngine opens a new
		// connection per call, so DB_CLOSE_DELAY=-1 keeps the in-memory database alive between
		// calls, and INIT reruns schema.sql on each connection.
		conf.setProperty("database.url", "jdbc:h2:mem:test;MODE=Oracle;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		QueryEngine db = QueryEngine.getInstance();
		// Only the rows are deleted; the schema and the database stay in place.
		db.executeUpdate("delete from users");
		db.executeUpdate("delete from ad_client");
		db.executeUpdate("insert into ad_client(id,domain) values(1,'example.com')");
		// The seed gives alice as active and SMS-enabled, bob as inactive, and carol without SMS
		// login, all in client 1 with domain example.com. Row 893 carries the mac value
		// no-licence.
		db.executeUpdate("insert into users(id,name,email,passwordhash,phone2,isactive,smslogin,ad_client_id,mac) values"
			+ "(1,'alice','13800000001@users.example','secret','13800000001','Y','Y',1,null),"
			+ "(2,'bob','13800000002@users.example','secret','13800000002','N','Y',1,null),"
			+ "(3,'carol','13800000003@users.example','secret','13800000003','Y','N',1,null),"
			+ "(893,'root','root@users.example','x','0','Y','N',1,'no-licence')");
		// UserManger keeps user 1's Userinfo and its code between tests. Removing it when present
		// makes every test start without a code.
		Userinfo us = UserManger.getInstance().getUserinfoid("1");
		if(us != null) UserManger.getInstance().Remove_us(us);
		sms.clear();
	}

	/** Runs a command as the command endpoint does, in this test's session. */
	protected ValueHolder command(String name, String body) throws Exception {
		// Takes the same path as the command servlet but calls createEvent and the controller
		// directly. Exceptions therefore reach the test as NDSException, instead of becoming a
		// code -1 JSON answer.
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "POST", "/control/command");
		req.setParameter("command", name);
		req.setSession(session);
		ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager().getActor("nds.web.webController");
		return controller.handleEvent(CommandServlet.createEvent(req, new MockHttpServletResponse(), new JSONObject(body)));
	}
}
