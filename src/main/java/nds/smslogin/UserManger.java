/*
 * Keeps one in-memory SMS code state (Userinfo) per user id, shared across the whole process. The
 * entries live in a static ConcurrentHashMap keyed by the decimal user id. getUserinfo returns the
 * cached entry or builds one from a Userdata. getUserinfoid and Remove_us look up and discard
 * entries by the same key. Userdata carries the fields read from the users table together with a
 * freshly generated code.
 */
package nds.smslogin;

import com.tenpay.util.TenpayUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nds.control.event.DefaultWebEvent;
import nds.log.Logger;
import nds.log.LoggerManager;

public class UserManger {
	private static Logger logger = LoggerManager.getInstance().getLogger(UserManger.class.getName());
	private static UserManger instance =null;
	/**
	 * Static, so entries outlive any single request and stay until Remove_us drops them.
	 */
	private static Map<String, Userinfo>Userinfos=new ConcurrentHashMap<String, Userinfo>();
	public boolean internalTransaction(DefaultWebEvent event){
		return true;
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public synchronized static UserManger getInstance(){
		if(instance ==null) instance =new UserManger();
		return instance;
	}
	
   /**
    * 创建验证码Info
    */
	private Userinfo createUserinfo(Userdata data){
		Userinfo mod =new Userinfo();
		mod.setUserid(data.getUserid());
		mod.setName(data.getName());
		mod.setActive(data.isActive);
		mod.setSmsHash(data.getSmsHash());
		mod.setPhoneNum(data.getPhoneNum());
		mod.setSmslogin(data.Smslogin);
		mod.setEmail(data.getEmail());
		mod.setPwd(data.getPwd());
		// Stores under the same key format getUserinfo and getUserinfoid use; creationDate is left
		// unset, which Userinfo.CreateSmscode treats as a first issue.
		Userinfos.put(String.valueOf(data.getUserid()), mod);
		return mod;
	}
	
	/**
	 * An existing entry wins: name, email, password and code from a later Userdata are ignored for
	 * a cached user.
	 */
	public Userinfo getUserinfo(Userdata data){
		if(data==null){
			return null;
		}
		logger.debug("Userinfos size is" + Userinfos.size());
		logger.debug("Userdata userid is" + data.getUserid());
		Userinfo mod= Userinfos.get(String.valueOf(data.getUserid()));
		if(mod==null){
			mod=this.createUserinfo(data);
			logger.debug("Userdata is not found!");
		}
		return mod;
		
	}
	
	/**
	 * key must be the decimal user id, for example "42" for id 42; null returns null.
	 */
	public Userinfo getUserinfoid(String key){
		logger.debug("Userinfos size is" + Userinfos.size());
		if(key==null){
			return  null;
		}
		return Userinfos.get(key);
		
	}
	
	public void Remove_us(Userinfo userinfo){
		logger.debug("Userinfos size is" + Userinfos.size());
		Userinfos.remove(String.valueOf(userinfo.getUserid()));
		logger.debug("remove now size is" + Userinfos.size());
	}
	  /**
	   * Carries one user's fields from the users table into createUserinfo, which reads isActive
	   * and Smslogin directly because they have no getters here; isActive stays false unless
	   * setActive is called.
	   */
	  public static  class Userdata {
		  private int Userid;
			private String Name;
			private boolean isActive;
			private String SmsHash;
			private String PhoneNum;
			private boolean Smslogin;
			private String Email;
			private String Pwd;
         public Userdata(int id,String name,String phpno,boolean smsLogin,String email,String pwd,int length){
        	 Userid = id;
        	 Name = name;
        	 PhoneNum=phpno;
        	 Smslogin=smsLogin;
        	 // The code is whatever TenpayUtil.buildRandom(length) returns, turned into a String.
        	 SmsHash=String.valueOf(TenpayUtil.buildRandom(length));
        	 Email=email;
        	 Pwd=pwd;
        	 }
      
			public String getEmail() {
				return Email;
			}

			public void setEmail(String email) {
				Email = email;
			}

	       
	        public int getUserid() {
				return Userid;
			}
			public void setUserid(int userid) {
				Userid = userid;
			}
			public String getName() {
				return Name;
			}
			public void setName(String name) {
				Name = name;
			}
			public void setActive(boolean isActive) {
				this.isActive = isActive;
			}
			public String getSmsHash() {
				return SmsHash;
			}
			public void setSmsHash(String smsHash) {
				SmsHash = smsHash;
			}
			public String getPhoneNum() {
				return PhoneNum;
			}
			public void setPhoneNum(String phoneNum) {
				PhoneNum = phoneNum;
			}
			public void setSmslogin(boolean smslogin) {
				Smslogin = smslogin;
			}


			public String getPwd() {
				return Pwd;
			}

			public void setPwd(String pwd) {
				Pwd = pwd;
			}
	  	   
	  	   
	    }
}
