/*
 * Tests SMS-code login. The SendHash command is expected to have UserManger's Userinfo for user 1
 * hold a six-digit code and to send it by SMS. The Userlogin handler then logs that phone in with
 * the code. The code is read back through UserManger.getInstance().getUserinfoid("1") rather than
 * parsed from the SMS text. TestSupport removes that Userinfo before each test, so every test
 * starts without a code. Requests use the test's session, so USER_ID and the session error keys
 * can be checked after process returns.
 */
package nds.smslogin;

import static org.junit.Assert.*;

import java.util.Set;

import nds.control.util.ValueHolder;
import nds.util.NDSException;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SmsLoginTest extends TestSupport {

	private ValueHolder sendHash(String phone) throws Exception {
		// The phone goes at the top level under phpnum, not under params, so the command sees it
		// only in the event's jsonObject.
		return command("nds.smslogin.SendHash", "{\"phpnum\":\"" + phone + "\"}");
	}

	private MockHttpServletRequest request(String phone, String code){
		// The redirect value /home.jsp is expected back URL-encoded as %2Fhome.jsp in the portal
		// address after a login.
		MockHttpServletRequest req = new MockHttpServletRequest(servletContext, "POST", "/servlets/binserv/Userlogin");
		req.setParameter("usrphone", phone);
		req.setParameter("smshash", code);
		req.setParameter("redirect", "/home.jsp");
		// Sharing the test's session lets the assertions see the USER_ID that a login leaves
		// there.
		req.setSession(session);
		return req;
	}

	private static MockHttpServletResponse process(Userlogin handler, MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		handler.process(req, res);
		return res;
	}

	@Test
	public void sendHashSendsTheCodeThatUserMangerHolds() throws Exception {
		ValueHolder vh = sendHash("13800000001");
		assertEquals(0, vh.get("code"));
		// One sent message is expected as count 1, checked again below by exactly one captured
		// SMS. A repeat within the minute gives count 0 instead.
		assertEquals(1, ((JSONObject)vh.get("data")).getInt("count"));
		String code = UserManger.getInstance().getUserinfoid("1").getSmsHash();
		assertTrue(code.matches("\\d{6}"));
		assertEquals(1, sms.size());
		assertTrue(sms.get(0).contains("验证码:" + code));
	}

	@Test
	public void userloginWithTheCodeRedirectsToThePortalOnce() throws Exception {
		sendHash("13800000001");
		String code = UserManger.getInstance().getUserinfoid("1").getSmsHash();
		Userlogin handler = new Userlogin();
		handler.init(servletContext);
		MockHttpServletResponse res = process(handler, request("13800000001", code));
		assertEquals("/html/nds/portal/index.jsp?redirect=%2Fhome.jsp", res.getRedirectedUrl());
		// USER_ID is the attribute that LoginAction sets when an email and passwordhash pair
		// matches a users row; alice's id is 1.
		assertEquals(1, session.getAttribute("USER_ID"));
		// VERIFY_KEY_ERROR is expected in the session error set even though this login succeeded.
		assertTrue(((Set)session.getAttribute("com.liferay.util.servlet.SessionErrors")).contains("VERIFY_KEY_ERROR"));

		// The same code a second time is expected to forward back to /smslogin.jsp with no
		// redirect, so a code logs in only once.
		res = process(handler, request("13800000001", code));
		assertEquals("/smslogin.jsp", res.getForwardedUrl());
		assertNull(res.getRedirectedUrl());
	}

	@Test
	public void sendHashRefusesUnknownInactiveAndNotEnabledUsers() throws Exception {
		// The unknown phone has no users row. bob has isactive N and carol has smslogin N, and
		// both get the same refusal naming the user.
		String[][] cases = {
			{"13900000000", "你输入的手机号有误或系统未登记，请查证后再试！"},
			{"13800000002", "亲爱的用户<bob>,你的帐号当前不可用或未开通短信登录模式！"},
			{"13800000003", "亲爱的用户<carol>,你的帐号当前不可用或未开通短信登录模式！"}};
		for(String[] c : cases){
			try{
				sendHash(c[0]);
				fail(c[0]);
			}catch(NDSException e){
				assertEquals(c[1], e.getMessage());
			}
		}
		// A refused phone gets no SMS at all.
		assertTrue(sms.isEmpty());
	}

	@Test
	public void sendHashSendsNothingAgainWithinTheMinuteAndKeepsTheCode() throws Exception {
		sendHash("13800000001");
		String code = UserManger.getInstance().getUserinfoid("1").getSmsHash();
		// A second request right after the first is expected to send nothing, answer count 0 with
		// a wait message, and keep the first code working for login.
		ValueHolder vh = sendHash("13800000001");
		JSONObject data = (JSONObject)vh.get("data");
		assertEquals(0, data.getInt("count"));
		assertEquals("验证码已发送到您的手机，如未收到请1分钟后再点击发送新的验证码!", data.getString("message"));
		assertEquals(1, sms.size());
		// This Userlogin is never given init, yet the kept code is still expected to log in.
		MockHttpServletResponse res = process(new Userlogin(), request("13800000001", code));
		assertEquals("/html/nds/portal/index.jsp?redirect=%2Fhome.jsp", res.getRedirectedUrl());
	}

	@Test
	public void userloginShowsTheLoginPageForAWrongCodeOrABadPhone() throws Exception {
		sendHash("13800000001");
		Userlogin handler = new Userlogin();
		MockHttpServletRequest req = request("13800000001", "wrong");
		assertEquals("/smslogin.jsp", process(handler, req).getForwardedUrl());
		assertEquals("验证码已经失效请重新获取新的验证码！", req.getAttribute("error"));

		// The phone has SQL text appended and carries alice's real code. The test expects the
		// login page, no error attribute and no USER_ID, so the extra text must not reach alice's
		// row.
		req = request("13800000001 or 1=1", UserManger.getInstance().getUserinfoid("1").getSmsHash());
		assertEquals("/smslogin.jsp", process(handler, req).getForwardedUrl());
		assertNull(req.getAttribute("error"));
		assertNull(session.getAttribute("USER_ID"));
	}

	@Test
	public void codeExpiresAndIsRenewedAfterItsMinute(){
		Userinfo us = new Userinfo();
		us.setSmsHash("123456");
		// The creation time is set an hour and ten seconds back, so checkvaild is expected to
		// refuse even the matching code.
		us.setCreationDate(System.currentTimeMillis() - 60 * 60 * 1000L - 10000);
		assertFalse(us.checkvaild("123456"));

		// At two minutes old, CreateSmscode(6) is expected to make a new six-digit code and reset
		// the creation time to under a minute ago, after which that code checks valid.
		us.setCreationDate(System.currentTimeMillis() - 2 * 60 * 1000L);
		us.CreateSmscode(6);
		assertTrue(us.getSmsHash().matches("\\d{6}"));
		assertTrue(System.currentTimeMillis() - us.getCreationDate().getTime() < 60 * 1000L);
		assertTrue(us.checkvaild(us.getSmsHash()));
	}
}
