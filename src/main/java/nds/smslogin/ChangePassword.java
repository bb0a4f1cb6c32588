/*
 * Resets a user's portal password once the caller proves they hold the verification code stored in
 * their web session. The user is found by turning the submitted phone number into a mail address
 * and querying it with getUser. The session code is then compared with the submitted verifyCode
 * before the portal password is updated. When the plain-password setting is on, storePlainPassword
 * also writes the new password into the USERS table. Every failure inside the try, including a
 * missing user or code, is rethrown as one NDSException carrying a readable reason.
 */
package nds.smslogin;

import com.liferay.portal.UserPasswordException;
import com.liferay.portal.service.UserLocalServiceUtil;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.event.NDSEventException;
import nds.control.util.ValueHolder;
import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.query.QueryEngine;
import nds.query.QueryUtils;
import nds.security.User;
import nds.util.Configurations;
import nds.util.NDSException;

import org.directwebremoting.WebContext;
import org.json.JSONObject;

public class ChangePassword extends Command{
	 private static Logger logger = LoggerManager.getInstance().getLogger(ChangePassword.class.getName());
	
	 	@Override
		public boolean internalTransaction(DefaultWebEvent event){
			return true;
		}
		@Override
		public ValueHolder execute(DefaultWebEvent event) throws RemoteException, NDSException {
			event.setParameter("directory", "USERS_LIST");
			String phonenum=(String)event.getParameterValue("phonenum", true);
			// getUser returns null when no row has this derived address; user is next dereferenced
			// inside the try, so that case surfaces through the same wrapped NDSException.
			User user =getUser(phonenum + "@users.example");
			
			
			String password1 = (String) event.getParameterValue("password1", true);
			String password2 = (String) event.getParameterValue("password2", true);

			boolean passwordReset = false;
			try {
				logger.debug(event.toDetailString());
				JSONObject jo = event.getJSONObject();
				WebContext ctx = (WebContext)jo.get(WebContext.class.getName());
				// A missing attribute means no code was issued in this session, and it gets the
				// same error as a wrong code.
				String serverValidCode = (String)ctx.getSession().getAttribute("nds.control.web.ValidateMServlet");
				if (serverValidCode == null)
				throw new NDSEventException("@error-verify-code@");
				JSONObject jor = jo.getJSONObject("params");
				// JSONObject.getString throws when verifyCode is absent, so a request without it
				// ends in the catch block below.
				String userValidCode = jor.getString("verifyCode").trim();
				logger.debug("userValidCode " + userValidCode);
				// Codes are compared ignoring case, so "aB12" and "AB12" both match.
				if (!serverValidCode.equalsIgnoreCase(userValidCode)) {
						throw new NDSEventException("@error-verify-code@");
					}
						
				
				
				String userd=helper.getUserDomainName(user.id);
				UserLocalServiceUtil.updatePassword(userd, password1, password2, passwordReset);
				
				
				//Change password stored in database
				
				Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
				// Only the exact string "true" enables the extra write; the default is "false".
				if("true".equals(conf.getProperty("security.password.plain","false"))){
					this.storePlainPassword(user.id, password1, user.name);	
				}
				
				
			} catch (Exception e) {
				logger.debug("Error when update password:",e);
				String msg = null;
				// Known UserPasswordException types are mapped to fixed user messages; any other
				// type, and any other exception, keeps its own message.
				if(e instanceof UserPasswordException){
					UserPasswordException ex = (UserPasswordException)e;
					if(ex.getType() == 3 ){
						msg = "密码已经被使用过了,请更换!";
					}
					else if(ex.getType() == 2 ){
						msg = "密码无效，请更换!";
					}
					else if(ex.getType() == 1 ){
						msg = "两次密码不匹配,请重新输入!";
					}
					else{
						msg = ex.getMessage();
					}
				}
				else
					msg = e.getMessage();
				// msg may be null, in which case the text "null" follows the fixed prefix.
				throw new NDSException("无法修改用户到门户安全系统!" + msg);
			}
	ValueHolder holder = new ValueHolder();
	holder.put("message", user.name + "，重置密码成功，请登录！");
	holder.put("code", "0");
	return holder;
		}
		
		
		/**
		 * Writes passwd into the PASSWORDHASH column of the given user's row, formatting it as a
		 * SQL literal with QueryUtils.TO_STRING; operator is used only for the log line.
		 */
		private void storePlainPassword(int userId, String passwd, String operator) throws Exception {
			logger.debug("Change password of " + userId + " by " + operator);
			QueryEngine.getInstance().executeUpdate(new StringBuilder("UPDATE USERS SET PASSWORDHASH=").append(QueryUtils.TO_STRING(passwd)).append(" WHERE ID=").append(userId).toString());
		}
		
		
		/**
		 * The column order here fixes the result indexes read in getUser: 1 is name and 8 is id.
		 */
		private static final String GET_USER_BY_MAIL = "select u.name, u.passwordhash, u.isactive, u.description, c.domain, u.ad_client_id, u.email,u.id from users u , ad_client c where u.email=? and c.id=u.ad_client_id";

		public static User getUser(String email) throws NDSException
		{
			User usr = null;
			
			Connection con = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try
			{
				con = QueryEngine.getInstance().getConnection();
				pstmt = con.prepareStatement(GET_USER_BY_MAIL);
				pstmt.setString(1, email);
				rs = pstmt.executeQuery();
				
				if( rs.next() )
				{
					usr = new User();
					usr.name           = rs.getString(1);
					usr.passwordHash   = rs.getString(2);
					// Only the exact value "Y" marks the user active; null or any other value
					// gives false.
					usr.isActive       = "Y".equals(rs.getString(3));
					usr.description    = rs.getString(4);
					usr.clientDomain   = rs.getString(5);
					usr.adClientId     = rs.getInt(6);
					usr.email          = rs.getString(7);
					usr.id             = rs.getInt(8);
				}
			}
			catch(Exception e)
			{
				logger.debug("Errors found when trying to get operator from event.", e); 
				throw new NDSException("@exception@", e); 
			}
			finally
			{
				// Resources are closed in reverse order of opening, and close failures are ignored
				// so they cannot hide the result or the original error.
				if( rs != null ){
					try{ rs.close(); }catch(Exception e){} 
				}
				if( pstmt != null ){
					try{ pstmt.close(); }catch(Exception e){}
				}
				if( con != null ){
					try{ con.close(); }catch(Exception e){}
				}
			}
			
			return usr;
		}
}
