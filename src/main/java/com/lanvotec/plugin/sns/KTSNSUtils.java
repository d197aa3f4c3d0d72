/*
 * Stores one KTSNSAccount per social network in a private preferences file. The key is the
 * account's snsId and the value is a JSON object of its five fields. KTSNS.authorize saves
 * accounts here, and loadAccount looks them up by network name. An account can be found only when
 * its snsId equals the name it is later looked up with. clearAuthorization deletes the entry.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in account of each social network in the app's preferences.
 */
public class KTSNSUtils {
    private static final String PREFERENCES = "lanvotec_sns_accounts";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveAccount(Context context, KTSNSAccount account) {
        try {
            JSONObject json = new JSONObject();
            // org.json's put with a null value removes the key, and optString(..., null) then
            // reads it back as null, so null fields round-trip.
            json.put("snsId", account.getSnsId());
            json.put("userId", account.getUserId());
            json.put("accessToken", account.getAccessToken());
            json.put("accessTokenSecret", account.getAccessTokenSecret());
            json.put("tokenExitTime", account.getTokenExitTime());
            // commit writes synchronously on the calling thread. A second save under the same
            // snsId overwrites the first.
            preferences(context).edit().putString(account.getSnsId(), json.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account kept for the network, or null when none is. */
    public static KTSNSAccount loadAccount(Context context, String sns) {
        String text = preferences(context).getString(sns, null);
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            KTSNSAccount account = new KTSNSAccount();
            account.setSnsId(json.optString("snsId", null));
            account.setUserId(json.optString("userId", null));
            account.setAccessToken(json.optString("accessToken", null));
            account.setAccessTokenSecret(json.optString("accessTokenSecret", null));
            account.setTokenExitTime(json.optString("tokenExitTime", null));
            return account;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void clearAuthorization(Context context, String sns) {
        preferences(context).edit().remove(sns).commit();
    }
}
