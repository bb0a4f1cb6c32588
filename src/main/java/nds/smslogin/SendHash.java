/*
 * Sends a login verification code by SMS to the user registered under a phone number. The user row
 * is matched on phone2 and must be both active and enabled for SMS login. UserManger then supplies
 * that user's cached code state, which is created on first use. Userinfo.CreateSmscode decides
 * whether a message may go out now. If it may, Sendsms issues a SendSMS command through the web
 * controller; otherwise a zero-count reply asks the user to wait. The connection from the helper
 * is released in finally on every path.
 */
package nds.smslogin;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.List;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.control.web.ClientControllerWebImpl;
import nds.control.web.WebUtils;
import nds.query.QueryEngine;
import nds.query.QueryUtils;
import nds.schema.TableManager;
import nds.util.NDSException;
import nds.util.Tools;

import org.json.JSONObject;

/** 发送验证码. */
public class SendHash extends Command{
	@Override
	public ValueHolder execute(DefaultWebEvent event)
			throws NDSException, RemoteException {
		Connection conn = null;
		
		try{
			conn=helper.getConnection(event);
			TableManager.getInstance();
			JSONObject jo = (JSONObject)event.getParameterValue("jsonObject");
			String Phonenum= jo.getString("phpnum");
			
		// Only the first returned row is used if several users share the number.
		List userlist=QueryEngine.getInstance().doQueryList(new StringBuilder("select t.id,t.name,phone2,t.isactive,t.email,t.passwordhash,t.SMSLOGIN from users t where t.phone2=").append(QueryUtils.TO_STRING(Phonenum)).toString(), conn);
		    if(userlist.size()==0){
			  throw new NDSException("你输入的手机号有误或系统未登记，请查证后再试！");
		    }else{
		      int id=	Tools.getInt(((List)userlist.get(0)).get(0), -1);
		      String name=(String)((List)userlist.get(0)).get(1);
		      String phpno=(String)((List)userlist.get(0)).get(2);
		      boolean isactive=Tools.getYesNo(((List)userlist.get(0)).get(3),false);
		      String email=(String)((List)userlist.get(0)).get(4);
		      String pwd=(String)((List)userlist.get(0)).get(5);
		      boolean smsLogin=Tools.getYesNo(((List)userlist.get(0)).get(6),false);
		      // A missing isactive or SMSLOGIN value counts as "no" (getYesNo default false), so
		      // such accounts are rejected.
		      if(!isactive||!smsLogin){
		    	  throw new NDSException("亲爱的用户<" + name + ">,你的帐号当前不可用或未开通短信登录模式！");
		      }
		      //SMS Hash值
		      
                     UserManger um=UserManger.getInstance();
                     // This constructor always draws a fresh random code, but getUserinfo uses it
                     // only when no entry for this id is cached yet; otherwise the cached code is
                     // kept.
                     UserManger.Userdata ud=  new UserManger.Userdata(id,name,phpno,smsLogin,email,pwd,6);
                     ud.setActive(isactive);
		      Userinfo us=um.getUserinfo(ud);
		      // The phone number is refreshed on the cached entry so the message goes to the
		      // number just queried.
		      us.setPhoneNum(phpno);
		      // For a newly created entry this returns true because no creation time is set yet,
		      // so the code drawn above is sent.
		      boolean created=us.CreateSmscode(6);
		      
		        JSONObject rus = new JSONObject();
			      
		        if(created){
			        rus=this.Sendsms(us);
			      }else{
			    	  rus.put("count",0);
			    	  rus.put("message","验证码已发送到您的手机，如未收到请1分钟后再点击发送新的验证码!");
			      }
		     
				
				ValueHolder holder = new ValueHolder();
				
				String msg = null;
				// When nothing was sent, for example with count 0, msg stays null and only
				// data.message carries the wait text.
				if(Tools.getInt(rus.get("count"),0) > 0){
					msg = "用户登录验证码已发到您的手机，请及时查看！";
					rus.put("message", msg);
				}
				holder.put("message", msg);
				holder.put("code", 0);
				holder.put("data", rus);
			  return holder;
		 }
		}catch(Throwable e){
			// NDSException is passed through unchanged; anything else is wrapped with its message.
			if(e instanceof NDSException) throw (NDSException)e;
			throw new NDSException(e.getMessage(),e);
		}finally{
			try{
				if(conn!=null) helper.closeConnection(conn, event);
			}catch(Exception ee){}
		}
	}
	
	/**
	 * Dispatches a nested CommandEvent to nds.monitor.ext.SendSMS with a fixed operator id and the
	 * user-transaction flag set to "N", and returns the command's "restResult" object, whose count
	 * field the caller checks.
	 */
	private JSONObject Sendsms(Userinfo us) throws Throwable{
		 ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager().getActor("nds.web.webController");
		 DefaultWebEvent event =new DefaultWebEvent("CommandEvent");
		 event.setParameter("operatorid", String.valueOf(893));
		 event.setParameter("command", "nds.monitor.ext.SendSMS");
		 event.setParameter("nds.control.ejb.UserTransaction", "N");
		 JSONObject jor =new JSONObject();
		 jor.put("phone", us.getPhoneNum());
		 jor.put("content", "您正在进行网页登录身份验证,验证码:" + us.getSmsHash() + "请务将验证码泄漏!");
		 logger.debug("phone" + us.getPhoneNum());
		 event.put("jsonObject", jor);
		 ValueHolder holder =controller.handleEvent(event);
		 JSONObject rus =(JSONObject) holder.get("restResult");
		 return rus;
	}
	

}
