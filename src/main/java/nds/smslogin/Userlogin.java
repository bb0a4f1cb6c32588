/*
 * Logs a user in with a phone number and an SMS code and then redirects to the portal index page.
 * process skips the check when the request already carries USER_ID. Otherwise authSmsMethod finds
 * the user by phone, asks UserManger for that user's pending Userinfo and checks the code against
 * it. On success it leaves the email and password in the instance fields, and process copies them
 * out and clears them under a lock on this object. process then calls check_mac and passes the
 * credentials to LoginAction.login.
 */
package nds.smslogin;

import com.liferay.portal.CookieNotSupportedException;
import com.liferay.portal.NoSuchUserException;
import com.liferay.portal.UserEmailAddressException;
import com.liferay.portal.UserIdException;
import com.liferay.portal.UserPasswordException;
import com.liferay.portal.action.LoginAction;
import com.liferay.portal.security.auth.AuthException;
import com.liferay.util.servlet.SessionErrors;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nds.control.web.WebUtils;
import nds.control.web.binhandler.BinaryHandler;
import nds.query.QueryEngine;
import nds.util.Configurations;
import nds.util.LicenseManager;
import nds.util.NDSRuntimeException;
import nds.util.Tools;
import nds.util.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Userlogin implements BinaryHandler{
	private static final Log logger = LogFactory.getLog(Userlogin.class);
	/**
	 * Static, so the value is shared by every instance: 0 means the configuration has not been
	 * read, 1 means run the check, and 2 means skip it.
	 */
	private static int shouldSmsin = 0;
	/**
	 * Chooses the check that mode 1 runs. Only the value 2 maps to a method.
	 */
	private int authMethod = 1;
	/**
	 * Set by authSmsMethod only when a code is accepted. process reads it and resets it to null
	 * inside synchronized(this), so one request's credentials do not stay behind for the next
	 * request on the same instance.
	 */
	private String email = null;
	private String pwd = null;

	/**
	 * Mode 2 returns true without any check. Mode 1 runs the method picked by authMethod, and
	 * only 2 (SMS) is accepted. login.auth.method overrides login.Smsin: "sms" gives 2 and "pms"
	 * gives 1. Any other value throws, but the mode from login.Smsin is already cached by then, so
	 * only the first call throws.
	 */
	private boolean checkSmsin(HttpServletRequest req){
		// The configuration is read once. Because the field is static, every later call in the JVM
		// reuses the cached mode.
		if(shouldSmsin == 0){
			Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
			shouldSmsin = "true".equalsIgnoreCase(conf.getProperty("login.Smsin", "false"))?1:2; 
			String method = conf.getProperty("login.auth.method", "ahyy");
			if("sms".equals(method)){
				shouldSmsin = 2;
			}else if("pms".equals(method)){
				shouldSmsin = 1;
			}else{
				throw new NDSRuntimeException("unsupported login.auth.method=" + method);
			}
		}
		
		if(shouldSmsin == 1){
			switch(authMethod){
			case 2:
				return authSmsMethod(req);
			default:
				throw new NDSRuntimeException("unsupported login.auth.method=" + authMethod);
			}
		}
		else return true;
	}
	

	/**
	 * Returns true only when the phone number is all digits, a users row has that phone2 value,
	 * UserManger holds a Userinfo for the row's id, and checkvaild accepts smshash. For example,
	 * "13800001111" gets past the digit test, while "138-0000" or an empty value returns false at
	 * once and sets no error attribute.
	 */
	private boolean authSmsMethod(HttpServletRequest req){
		// ---   sms登陆认证方法  -----
		
		String phone = req.getParameter("usrphone");
		String smshash = req.getParameter("smshash");
		
		logger.debug("usrphone is"+phone);
		
		// the phone number is written into the query text, so only digits are accepted
		if(phone == null || !phone.matches("\\d+")){
			return false;
		}
		
		try {
			// rownum=1 keeps only the first matching row. If the query yields null, String.valueOf
			// turns it into the text "null", and that text is what gets looked up.
			String userid = String.valueOf(QueryEngine.getInstance().doQueryOne("select t.id from users t where t.phone2=" + phone + " and rownum=1"));
			
			logger.debug("userid is"+userid);
			UserManger um = UserManger.getInstance();
			Userinfo us = um.getUserinfoid(userid);
			if ( us == null ){
				logger.debug("当前的短信验证码有误，请重新获取新的验证码！");
				req.setAttribute("error","当前的短信验证码有误，请重新获取新的验证码！");
				return false;
			}
			
			if( us.checkvaild(smshash) == true ){
				email = us.getEmail();
				pwd = us.getPwd();
				// The entry is removed once it has been used, so the same code cannot log in a
				// second time.
				um.Remove_us(us);
				return true;
			}else{
				logger.debug("验证码已经失效请重新获取新的验证码！");
				req.setAttribute("error","验证码已经失效请重新获取新的验证码！");
			}
			
		} catch (Throwable t) {
			logger.error("sms login check failed", t);
		}
		
		// ---   sms登陆认证方法结束  -----
		return false;
	}


	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception, RemoteException {
		logger.debug(Tools.toString(req));

		 // A non-empty target is URL-encoded into a query fragment. For example, "/a b" becomes
		 // "redirect=%2Fa+b", and a missing or empty target leaves the query empty.
		 String redirect = req.getParameter("redirect");

		 if ( Validator.isNotNull(redirect)){
			 redirect ="redirect=" + URLEncoder.encode(redirect, "UTF-8");
		 }else{
			 redirect="";
		 }
		// A request that already carries USER_ID is sent straight to the portal without checking a
		// code.
		if(req.getAttribute("USER_ID") != null){
			res.sendRedirect("/html/nds/portal/index.jsp?"+redirect);
			return;
		}
		
		try {
			boolean verified;
			String loginEmail;
			String loginPwd;
			// The lock keeps the check and the copy-and-clear of the shared email and pwd fields
			// together. Without it, another thread could overwrite or clear the fields between the
			// two steps.
			synchronized(this){
				verified = authSmsMethod(req);
				loginEmail = email;
				loginPwd = pwd;
				email = null;
				pwd = null;
			}
			// On failure the request is forwarded to the SMS login page. When the code was
			// rejected, the page receives the "error" attribute set by authSmsMethod.
			if(verified==false){
				logger.debug("authSmsMethod 验证码已经失效请重新获取新的验证码！");
				WebUtils.getServletContext().getRequestDispatcher("/smslogin.jsp").forward(req, res);
				return ;
			}
			logger.debug("email is"+loginEmail);

			check_mac(req);
			LoginAction.login(req, res, loginEmail, loginPwd, false); 
			logger.debug("sms login is");
			res.sendRedirect("/html/nds/portal/index.jsp?"+redirect);


		}catch (Exception e) {
			
			if ( (e instanceof AuthException) ||
				(e instanceof CookieNotSupportedException) ||
				(e instanceof NoSuchUserException) ||
				(e instanceof UserEmailAddressException) ||
				(e instanceof UserIdException) ||
				(e instanceof UserPasswordException) ) {
			
				SessionErrors.add(req, e.getClass().getName());		

			} else {
				req.setAttribute("javax.servlet.jsp.jspException", e);
			}
		}
	}
	
	@Override
	public void init(ServletContext context) {
		
	}
	
	/**
	 * Reads the mac column of the users row with id 893. A Clob is read in full, since
	 * getSubString starts at position 1, and any other value is cast to String. A missing value
	 * adds VERIFY_KEYFILE_ERROR and returns false. Any other exception returns false without a
	 * session error. The value is then passed to LicenseManager, and a rejection adds
	 * VERIFY_KEY_ERROR.
	 */
	private boolean check_mac(HttpServletRequest req){
		Connection conn = null;
		Object sc = null;
		String mac = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try{
			QueryEngine engine = QueryEngine.getInstance();
			conn = engine.getConnection();
			pstmt = conn.prepareStatement("select mac from users where id=?");
			pstmt.setInt(1,893);
			rs = pstmt.executeQuery();
			if(rs.next()){
				sc = rs.getObject(1);
				if(sc instanceof java.sql.Clob){
					mac = ((java.sql.Clob)sc).getSubString(1, (int)((java.sql.Clob)sc).length());
				}
				else mac = (String)sc;
			}

			logger.debug("keyfile :"+mac);

			if(mac==null) {
				SessionErrors.add(req, "VERIFY_KEYFILE_ERROR");
				return false;
			}

			// The resources are closed here and again in finally. Each close is wrapped so that an
			// error from the repeated close is ignored.
			try{if(rs != null) rs.close();}catch(Throwable t2){}
			try{if(pstmt != null) pstmt.close();}catch(Throwable t2){}
			try{if(conn != null) conn.close();}catch(Throwable t2){}
		}catch (Throwable t){
			return false;
		}finally{
			try{if(rs != null) rs.close();}catch(Throwable t2){}
			try{if(pstmt != null) pstmt.close();}catch(Throwable t2){}
			try{if(conn != null) conn.close();}catch(Throwable t2){}
		}
		
		try{
			LicenseManager.validateLicense("jackrain", "5.0", mac);
		}catch(Exception e){
			logger.debug("check mackey invaild",e);
			SessionErrors.add(req, "VERIFY_KEY_ERROR");
			return false;
		}
		return true;
	}
	
}
