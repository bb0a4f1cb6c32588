/*
 * Handles a web-registration request. The phone number comes from the event's params, and a
 * six-digit code is generated and stored in the session. The code is then sent by text message
 * through the web controller's SendSMS command. A successful call returns code 0 with the
 * controller's restResult as data. Any failure returns code "-1", a localized message and a
 * register.jsp next-screen.
 */
package nds.smslogin;

import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.security.SecureRandom;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.control.web.ClientControllerWebImpl;
import nds.control.web.WebUtils;
import nds.schema.TableManager;
import nds.util.NDSException;

import org.directwebremoting.WebContext;
import org.json.JSONObject;

public class regvaildcode  extends Command{

	/**
	 * The generator is shared by all calls rather than created per request.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public ValueHolder execute(DefaultWebEvent event) throws NDSException, RemoteException {
		ValueHolder vh = new ValueHolder();
		try{
			logger.debug(event.toDetailString());
			JSONObject jo = event.getJSONObject();
			WebContext ctx = (WebContext)jo.get("org.directwebremoting.WebContext");	
			Userinfo us = new Userinfo();
			JSONObject jor = jo.getJSONObject("params");
			// The phone number is trimmed before it is used. A missing phonenum makes getString
			// fail, which is caught below and reported as code "-1".
			String  phpno = jor.getString("phonenum").trim();
			us.setPhoneNum(phpno);
			
			// six-digit verification code
			us.setSmsHash(String.valueOf(100000 + RANDOM.nextInt(900000)));
			// The range 100000 + [0, 899999] gives 100000 to 999999, so the code never starts with
			// a zero. The session attribute key is the same one forgetpassword writes, so a newer
			// code from either flow overwrites the older one.
			ctx.getSession().setAttribute( "nds.control.web.ValidateMServlet", us.getSmsHash());
			JSONObject rus = new JSONObject();
			if (us.getSmsHash() != null ){
				rus = Sendsms(us);
				
			}else{
				rus.put("count",0);
				rus.put("message","验证码已发送到您的手机，如未收到请1分钟后再点击发送新的验证码!");
			}
			vh.put("code", 0);
			vh.put("data", rus);
			return vh;
		}catch(Throwable t){
			logger.error("Error",t);
			vh = new ValueHolder();
			vh.put("code", "-1");
			vh.put("message", WebUtils.getExceptionMessage(t, TableManager.getInstance().getDefaultLocale()));
			try{
				// A failure while encoding only drops next-screen. The code and message are still
				// returned.
				vh.put("next-screen", "/register.jsp?err=" + URLEncoder.encode(WebUtils.getExceptionMessage(t, TableManager.getInstance().getDefaultLocale()), "UTF-8"));
			}catch(Throwable t2){}
			return vh;	
		}
	}


	/**
	 * The message text names the registration flow. Otherwise the event matches forgetpassword's:
	 * operator 893, command SendSMS and no user transaction. The method returns the controller's
	 * restResult, cast to JSONObject.
	 */
	private  JSONObject Sendsms(Userinfo us)
			throws Throwable {
			ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager()
			.getActor("nds.web.webController");
			DefaultWebEvent event = new DefaultWebEvent("CommandEvent");
			event.setParameter("operatorid", String.valueOf(893));
			event.setParameter("command", "nds.monitor.ext.SendSMS");
			event.setParameter("nds.control.ejb.UserTransaction", "N"); //不在统统事物中管理

			JSONObject jor = new JSONObject();
			jor.put("phone",us.getPhoneNum());
			jor.put("content","您正在进行网页注册,验证码:" + us.getSmsHash() + "请务将验证码泄漏!");
			logger.debug("phone"+us.getPhoneNum());
			event.put("jsonObject", jor);
			//调用web-controller
			ValueHolder holder = controller.handleEvent(event);
			JSONObject rus = (JSONObject)holder.get("restResult");
			return rus;	
	}
}
