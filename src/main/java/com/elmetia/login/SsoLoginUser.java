/*
 * Persists the last single-sign-on login in shared preferences as Base64-encoded UTF-8 JSON under
 * one key. save writes every field, encrypting the password first with a key derived from the
 * preference key name. load reverses these steps and returns null when nothing is stored or any
 * step throws. Fields missing from the stored JSON load as empty strings, and a missing loginType
 * loads as 0.
 */
package com.elmetia.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvotec.util.CryptoUtils;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.KeyUtils;
import com.lanvotec.util.PreferenceUtils;

import org.json.JSONObject;

public class SsoLoginUser {
	private static final String ID_LOGIN_TYPE ="loginType";
	private static final String ID_USER_NAME ="username";
	private static final String ID_PASSWORD ="password";
	private static final String ID_EXTRA_VALUE ="extraValue";
	private static final String ID_EXTRA_DATA ="extraData";
	private static final String ID_GAME_USER_ID ="gameUserId";
	private static final String ID_NICK_NAME ="nickname";
	private static final String ID_PHONE ="phone";
	private static final String ID_COUNTRY_CODE ="countryCode";
	public int loginType;
	public String username;
	public String password;
	public String extraValue;
	public String extraData;
	public String gameUserId;
	public String nickname;
	public String phone;
	public String countryCode;
	/**
	 * Serves both as the preference key and as the input to the password key derivation, so with a
	 * different value load no longer finds the data stored under the earlier key.
	 */
	private static final String SSO_LOGIN_USER="kt_sso_login_user";

	public static final SsoLoginUser load(Context context) {
		try{
			String content=PreferenceUtils.getPreferences(context).getString(SSO_LOGIN_USER, null);
			if(!TextUtils.isEmpty(content)){
				byte[] decode=Base64.decode(content, Base64.DEFAULT);
				content=new String(decode,"utf-8");
				JSONObject json=new JSONObject(content);
				final SsoLoginUser user=new SsoLoginUser();
				user.loginType=json.optInt(ID_LOGIN_TYPE);
				user.username=json.optString(ID_USER_NAME);
				// A stored password is decrypted with the same derived key that save used; a
				// missing password loads as an empty string rather than null.
				user.password=json.has(ID_PASSWORD) ? CryptoUtils.decrypt(json.getString(ID_PASSWORD), KeyUtils.generateKey(SSO_LOGIN_USER)) : "";
				user.extraValue=json.optString(ID_EXTRA_VALUE);
				user.extraData=json.optString(ID_EXTRA_DATA);
				user.gameUserId=json.optString(ID_GAME_USER_ID);
				user.nickname=json.optString(ID_NICK_NAME);
				user.phone=json.optString(ID_PHONE);
				user.countryCode=json.optString(ID_COUNTRY_CODE);
				return user;
			}
		}catch(Exception e){
			KTLog.e(SsoLoginUser.class.getSimpleName(), "",e);
		}
		return null;	
	}

	public final void save(Context context){
		try{
			JSONObject json=new JSONObject();
			json.put(ID_LOGIN_TYPE, loginType);
			json.put(ID_USER_NAME, username);
			// A null password is put as null, which org.json treats as removing the key, so load
			// then yields an empty string.
			json.put(ID_PASSWORD, password == null ? null : CryptoUtils.encrypt(password, KeyUtils.generateKey(SSO_LOGIN_USER)));
			json.put(ID_EXTRA_VALUE, extraValue);
			json.put(ID_EXTRA_DATA, extraData);
			json.put(ID_GAME_USER_ID, gameUserId);
			json.put(ID_NICK_NAME, nickname);
			json.put(ID_PHONE, phone);
			json.put(ID_COUNTRY_CODE, countryCode);
			// Base64.DEFAULT output contains line breaks, which load's Base64.decode with the same
			// flag accepts.
			String content=Base64.encodeToString(json.toString().getBytes("utf-8"), Base64.DEFAULT);
			PreferenceUtils.putString(context,SSO_LOGIN_USER,content);
		}catch(Exception e){
			KTLog.e(SsoLoginUser.class.getSimpleName(), "",e);
		}
	}

}
