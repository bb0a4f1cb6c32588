/*
 * Tests the SMS-code password commands as run through the command endpoint. forgetpassword and
 * regvaildcode are expected to keep a six-digit code in the session under
 * nds.control.web.ValidateMServlet and to send it by SMS to the phone. ChangePassword is expected
 * to accept a new password only with that code and two equal entries. Each test starts from
 * TestSupport's freshly seeded users table, where alice (id 1, phone 13800000001) has the stored
 * password secret.
 */
package nds.smslogin;

import static org.junit.Assert.*;

import nds.control.util.ValueHolder;
import nds.query.QueryEngine;
import nds.util.NDSException;

import org.junit.Test;

public class PasswordTest extends TestSupport {

	private String sendCode(String command) throws Exception {
		// The phone sits under params, so createEvent also sets it as the event parameter
		// phonenum, besides leaving it in the jsonObject.
		ValueHolder vh = command(command, "{\"params\":{\"phonenum\":\"13800000001\"}}");
		assertEquals(0, vh.get("code"));
		// The code is read back from the session the command ran in, because command() gives each
		// request the test's own MockHttpSession.
		return (String)session.getAttribute("nds.control.web.ValidateMServlet");
	}

	private ValueHolder changePassword(String password1, String password2, String code) throws Exception {
		return command("nds.smslogin.ChangePassword", "{\"params\":{\"phonenum\":\"13800000001\",\"password1\":\"" + password1
			+ "\",\"password2\":\"" + password2 + "\",\"verifyCode\":\"" + code + "\"}}");
	}

	/**
	 * Reads alice's passwordhash column straight from the database, so the assertions check what
	 * ChangePassword wrote there.
	 */
	private static Object storedPassword() throws Exception {
		return QueryEngine.getInstance().doQueryOne("select passwordhash from users where id=1");
	}

	@Test
	public void forgetpasswordKeepsACodeInTheSessionAndSendsIt() throws Exception {
		String code = sendCode("nds.smslogin.forgetpassword");
		assertTrue(code.matches("\\d{6}"));
		assertEquals("SMS to 13800000001: 您正在进行找回密码操作,验证码:" + code + "请务将验证码泄漏!", sms.get(0));
	}

	@Test
	public void regvaildcodeKeepsACodeInTheSessionAndSendsIt() throws Exception {
		String code = sendCode("nds.smslogin.regvaildcode");
		assertTrue(code.matches("\\d{6}"));
		assertEquals("SMS to 13800000001: 您正在进行网页注册,验证码:" + code + "请务将验证码泄漏!", sms.get(0));
	}

	@Test
	public void changePasswordWithTheCodeStoresThePlainPasswordWhenSet() throws Exception {
		String code = sendCode("nds.smslogin.forgetpassword");
		ValueHolder vh = changePassword("first-new", "first-new", code);
		assertEquals("alice，重置密码成功，请登录！", vh.get("message"));
		assertEquals("0", vh.get("code"));
		assertEquals("first-new", storedPassword());

		// With security.password.plain set to false, the column is expected to keep first-new. The
		// second call reuses the same code and its result is not checked; only the stored value
		// is.
		conf.setProperty("security.password.plain", "false");
		changePassword("second-new", "second-new", code);
		assertEquals("first-new", storedPassword());
	}

	private void assertRefused(String message, String password1, String password2, String code) throws Exception {
		try{
			changePassword(password1, password2, code);
			fail(message);
		}catch(NDSException e){
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void changePasswordRefusesAWrongOrMissingCodeAndDifferentPasswords() throws Exception {
		// This first call comes before any code was sent, so the session holds none. After
		// sendCode, the same call covers a wrong code instead.
		assertRefused("无法修改用户到门户安全系统!@error-verify-code@", "other-a", "other-a", "000000");
		String code = sendCode("nds.smslogin.forgetpassword");
		assertRefused("无法修改用户到门户安全系统!@error-verify-code@", "other-a", "other-a", "000000");
		assertRefused("无法修改用户到门户安全系统!两次密码不匹配,请重新输入!", "other-b", "other-c", code);
		// None of the refused calls may touch the stored password, which keeps its seed value
		// secret.
		assertEquals("secret", storedPassword());
	}
}
