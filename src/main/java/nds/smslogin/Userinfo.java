/*
 * Holds one user's SMS verification state: the code, the phone number, account flags and the time
 * the code was issued. CreateSmscode throttles reissuing, and checkvaild accepts a code. Both
 * measure elapsed whole minutes as the difference in milliseconds divided by 60000.
 */
package nds.smslogin;

import com.tenpay.util.TenpayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Userinfo {
    private static final Log logger =LogFactory.getLog(Userinfo.class);
	private int Userid;
	private String Name;
	private boolean isActive;
	private String SmsHash;
	private String PhoneNum;
	private boolean Smslogin;
	/**
	 * Null until the first CreateSmscode call; getCreationDate and checkvaild unbox it, so that
	 * call must come first.
	 */
	private Long creationDate ;
	private boolean intit = false;
	private String Email;
	private String Pwd;
	
	public Date  getCreationDate() {
		return new Date(creationDate);
	}
	public void setCreationDate(Long creationDate) {
		this.creationDate = creationDate;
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
	public boolean isActive() {
		return isActive;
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
	public boolean isSmslogin() {
		return Smslogin;
	}
	public void setSmslogin(boolean smslogin) {
		Smslogin = smslogin;
	}
	
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	
	
	public String getPwd() {
		return Pwd;
	}
	public void setPwd(String pwd) {
		Pwd = pwd;
	}
	/**
	 * The first call only starts the clock and keeps the existing code. Later, with a code issued
	 * at 10:00:00, a call at 10:00:45 gives 45000 ms, 0 minutes, and returns false. A call at
	 * 10:01:10 gives 70000 ms, 1 minute, draws a new code, restarts the clock and returns true.
	 */
	public boolean  CreateSmscode(int length){
		if(this.creationDate==null){
			this.creationDate=System.currentTimeMillis();
			return true;
		}
		long diff = System.currentTimeMillis() - this.creationDate;
        long minutes = diff / (1000 * 60);
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");                                                 
          logger.debug("Date 1: " + formatter.format(System.currentTimeMillis()));                                       
          logger.debug("Date 2: " + formatter.format(this.creationDate));
          logger.debug("min is :" + minutes);
        // A negative difference matches neither branch and returns true without a new code.
        if(minutes>0){
        	  this.SmsHash=String.valueOf(TenpayUtil.buildRandom(length));
        	  this.creationDate=System.currentTimeMillis();
        	  
        }else if(minutes==0){
        	return false;
        } 
        return true;
	}
	
	/**
	 * Accepts only an exact, case-sensitive match made less than 60000 ms after issue: 59999 ms
	 * gives 0 minutes and passes, 60000 ms gives 1 and fails.
	 */
	public boolean checkvaild(String hashcode){
		long diff = System.currentTimeMillis() - this.creationDate;
        long minutes = diff / (1000 * 60);
          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");                                                 
          logger.debug("client date 1: " + formatter.format(System.currentTimeMillis()));                                       
          logger.debug("sms date 2: " + formatter.format(this.creationDate));
          logger.debug("min is :" + minutes);
          if(minutes==0&&this.SmsHash.equals(hashcode)) return true;
          return false;
	}
}
