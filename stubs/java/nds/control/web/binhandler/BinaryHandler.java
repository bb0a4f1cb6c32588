/* Stand-in for the platform's binary handler type, which its binary servlet runs. */
package nds.control.web.binhandler;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface BinaryHandler {
	void init(ServletContext context);
	void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
