/*
 * Drives AccountApi's calls against ServerTest's fake SDK server and checks both the models each
 * callback gets and the records the server keeps in its store. Each test chains calls as one user
 * would, reading an SMS code from the store when a flow needs one. The later tests cover refusals
 * and failure codes, from a wrong password to an unreachable server.
 */
package com.elmetia.account.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elmetia.core.ApiUrls;
import com.elmetia.login.LoginManager;
import com.elmetia.model.EmailResult;
import com.elmetia.model.GamePagination;
import com.elmetia.model.PlatformLoginInfo;
import com.elmetia.model.PrivacyPolicyModel;
import com.elmetia.model.Topic;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.server.SdkServer;
import com.elmetia.server.ServerTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends ServerTest {
	/**
	 * Replaced by a fresh Result on each call, so every ok() or failed() reads the call just made.
	 */
	private Result r;

	private String smsCode(String phone) throws Exception {
		// The country code and number are stored joined by a space. The last record is taken so
		// that after a second send, as in the reset flow, the newest code is used.
		List<JSONObject> sent = server.store.findAll("sms", "phone", "86 " + phone);
		return sent.get(sent.size() - 1).getString("verifycode");
	}

	@Test
	public void nicknameAccountKeepsItsProfileAndPassword() throws Exception {
		AccountApi.registerByNickname("ann", "pw1", r = new Result());
		UserModel ann = r.ok();
		AccountApi.loginByNickname("ann", "pw1", r = new Result());
		UserModel login = r.ok();
		assertEquals(ann.userId, login.userId);
		assertEquals("ann", login.loginId);
		// Nickname, profile and password changes act for the current user; without one,
		// resetPassword fails with NOT_LOGGED_IN, as the last test shows.
		LoginManager.setCurrentUser(login);

		UserModel edit = new UserModel();
		edit.nickname = "Annie";
		AccountApi.modifyNickname(edit, r = new Result());
		assertEquals("Annie", ((UserModel) r.ok()).nickname);
		edit.city = "Oslo";
		edit.email = "ann@example.com";
		edit.gender = 2;
		byte[] avatar = { 0, 1, (byte) 0xff, 13, 10, 45, 45 };
		AccountApi.modifyProfile(edit, null, avatar, r = new Result());
		assertNotNull(((UserModel) r.ok()).avatarUrl);
		// ISO-8859-1 turns each char from 0 to 255 into one byte, so the stored string must give
		// back exactly the bytes sent, zero and 0xff included.
		assertArrayEquals(avatar, server.store.find("avatars", "user_id", ann.userId).getString("data").getBytes("ISO-8859-1"));
		AccountApi.getUserProfile(ann.userId, r = new Result());
		UserModel profile = r.ok();
		assertEquals("Oslo", profile.city);
		assertEquals(2, profile.gender);
		// A profile fetched by id carries no token.
		assertNull(profile.token);

		AccountApi.resetPassword("pw1", "pw2", r = new Result());
		r.ok();
		AccountApi.loginByNickname("ann", "pw2", r = new Result());
		r.ok();
		// Goes to the email saved by modifyProfile above; the mail record ties it to Ann's id.
		AccountApi.sendPasswordReset("ann@example.com", r = new Result());
		assertEquals("ann@example.com", ((EmailResult) r.ok()).email);
		assertEquals(ann.userId, server.store.find("mails", "to", "ann@example.com").getString("user_id"));

		// The third argument differs by flow in these tests: 1 before registerByPhone, 2 before
		// resetPasswordBySms, 3 before bindPhone.
		AccountApi.sendSmsVerifyCode("86", "13900000000", 3, r = new Result());
		r.ok();
		AccountApi.bindPhone("86", "13900000000", "pw3", smsCode("13900000000"), r = new Result());
		assertEquals("13900000000", ((UserModel) r.ok()).phone);
		// bindPhone also set pw3 as the password for phone login, which reaches the same account.
		AccountApi.loginByPhone("86", "13900000000", "pw3", r = new Result());
		assertEquals(ann.userId, ((UserModel) r.ok()).userId);
	}

	@Test
	public void phoneAccountRegistersAndResetsWithTheSmsCode() throws Exception {
		AccountApi.sendSmsVerifyCode("86", "13800000000", 1, r = new Result());
		r.ok();
		AccountApi.registerByPhone("86", "13800000000", "secret", smsCode("13800000000"), r = new Result());
		UserModel user = r.ok();
		AccountApi.loginByPhone("86", "13800000000", "secret", r = new Result());
		assertEquals(user.userId, ((UserModel) r.ok()).userId);

		AccountApi.sendSmsVerifyCode("86", "13800000000", 2, r = new Result());
		r.ok();
		AccountApi.resetPasswordBySms("86", "13800000000", "fresh", smsCode("13800000000"), r = new Result());
		r.ok();
		AccountApi.loginByPhone("86", "13800000000", "fresh", r = new Result());
		assertEquals(user.userId, ((UserModel) r.ok()).userId);
	}

	@Test
	public void snsGameAndPlatformLoginsAndLists() throws Exception {
		AccountApi.registerBySns("Bob", "qq-1", "qq", r = new Result());
		UserModel bob = r.ok();
		AccountApi.loginBySns("qq", "qq-1", r = new Result());
		assertEquals("Bob", ((UserModel) r.ok()).nickname);
		// The first call with an unknown id registers a user, and the second call with the same id
		// logs in to that user.
		AccountApi.loginOrRegisterBySns("qq", "qq-2", r = new Result());
		UserModel cat = r.ok();
		AccountApi.loginOrRegisterBySns("qq", "qq-2", r = new Result());
		assertEquals(cat.userId, ((UserModel) r.ok()).userId);
		AccountApi.loginByGame("g-7", r = new Result());
		UserModel gamer = r.ok();
		assertEquals("g-7", gamer.gameUserId);
		AccountApi.loginByGame("g-7", r = new Result());
		assertEquals(gamer.userId, ((UserModel) r.ok()).userId);

		// Users are listed in this order. Confirming with index 1 and the select token from the
		// query logs in as Cat and returns Cat's token.
		server.store.insert("platform_logins", new JSONObject().put("platform_login_code", "pc")
				.put("user_ids", new JSONArray().put(bob.userId).put(cat.userId)));
		AccountApi.queryPlatformLogin("pc", r = new Result());
		PlatformLoginInfo info = r.ok();
		assertEquals(cat.userId, info.users.get(1).userId);
		AccountApi.confirmPlatformLogin("pc", info.selectToken, 1, r = new Result());
		assertEquals(cat.token, ((UserModel) r.ok()).token);

		// Asked for Cat then Bob, the reply keeps that order rather than registration order.
		AccountApi.getUsersByIds(new ArrayList<String>(Arrays.asList(cat.userId, bob.userId)), r = new Result());
		GamePagination users = r.ok();
		assertEquals(cat.userId, ((UserModel) users.getModels().get(0)).userId);
		assertEquals(bob.userId, ((UserModel) users.getModels().get(1)).userId);
		server.store.insert("likes", new JSONObject().put("user_id", bob.userId).put("liker_id", gamer.userId));
		AccountApi.getLikerList(bob.userId, null, 0, 10, r = new Result());
		assertEquals(gamer.userId, ((UserModel) ((GamePagination) r.ok()).getModels().get(0)).userId);
		server.store.insert("topics", new JSONObject().put("topic_id", 5).put("title", "Tips"));
		server.store.insert("favorites", new JSONObject().put("user_id", bob.userId).put("topic_id", 5));
		AccountApi.getFavoriteTopics(bob.userId, 0, 10, r = new Result());
		GamePagination topics = r.ok();
		assertEquals(1, topics.getTotalCount());
		assertEquals("Tips", ((Topic) topics.getModels().get(0)).title);
		server.store.insert("privacy_policy", new JSONObject().put("version", "2").put("url", "https://example.com/p"));
		AccountApi.getPrivacyPolicy(r = new Result());
		assertEquals("2", ((PrivacyPolicyModel) r.ok()).version);
	}

	@Test
	public void duplicatesAndWrongPasswordsAreRefused() throws Exception {
		// Set so that the later resetPassword reaches the password check instead of failing for
		// want of a login.
		AccountApi.registerByNickname("ann", "pw1", r = new Result());
		LoginManager.setCurrentUser((UserModel) r.ok());
		AccountApi.registerByNickname("ann", "other", r = new Result());
		assertEquals(SdkServer.ALREADY_EXISTS, r.failed().code);
		AccountApi.loginByNickname("ann", "other", r = new Result());
		assertEquals(SdkServer.WRONG_PASSWORD, r.failed().code);
		AccountApi.resetPassword("other", "pw2", r = new Result());
		assertEquals(SdkServer.WRONG_PASSWORD, r.failed().code);
		AccountApi.sendSmsVerifyCode("86", "13700000000", 1, r = new Result());
		r.ok();
		// Picks a code sure to differ from the one sent: 111111 if the real code is 000000, else
		// 000000.
		AccountApi.registerByPhone("86", "13700000000", "pw", "000000".equals(smsCode("13700000000")) ? "111111" : "000000", r = new Result());
		assertEquals(SdkServer.WRONG_VERIFY_CODE, r.failed().code);
		// The refused attempts left the first password in force.
		AccountApi.loginByNickname("ann", "pw1", r = new Result());
		r.ok();
	}

	@Test
	public void notLoggedInAndServerErrorsFail() throws Exception {
		// No current user is set in this test.
		AccountApi.resetPassword("a", "b", r = new Result());
		assertEquals(KTError.NOT_LOGGED_IN, r.failed().code);
		// A base URL the fake server does not serve; its HTTP 404 reaches the callback as the
		// error code.
		ApiUrls.setBaseUrl(server.getBaseUrl() + "v0/");
		AccountApi.getPrivacyPolicy(r = new Result());
		assertEquals(404, r.failed().code);
		// With the server stopped, the connection itself fails, and this is reported as
		// NETWORK_ERROR rather than as an HTTP status.
		server.stop();
		AccountApi.getPrivacyPolicy(r = new Result());
		assertEquals(KTError.NETWORK_ERROR, r.failed().code);
	}
}
