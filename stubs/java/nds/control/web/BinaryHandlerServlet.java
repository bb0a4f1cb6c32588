/* Stand-in for the platform's binary servlet: runs the BinaryHandler class named by the init parameter "handler". */
package nds.control.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nds.control.web.binhandler.BinaryHandler;

public class BinaryHandlerServlet extends HttpServlet {
	private BinaryHandler handler;

	public void init() throws ServletException {
		try{
			handler = (BinaryHandler)Class.forName(getInitParameter("handler")).getDeclaredConstructor().newInstance();
		}catch(ReflectiveOperationException e){
			throw new ServletException(e);
		}
		handler.init(getServletContext());
	}
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try{
			handler.process(req, res);
		}catch(ServletException | IOException e){
			throw e;
		}catch(Exception e){
			throw new ServletException(e);
		}
	}
}
