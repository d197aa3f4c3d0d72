/*
 * Drives the QQ plug-in through KTSNS and KTPluginExecutor inside Robolectric, with QQ's package
 * installed and ShareSDK.user set to the account that signs in and confirms. Each call takes an
 * Answer, and the main looper is idled before the Answer is read, because the result or error is
 * posted to the main thread. The tests check what a share hands back, which error code each broken
 * precondition gives and so the order those checks run in, and that an authorization stays in the
 * platform's PlatformDb until it is cleared.
 */
package com.lanvotec.plugin.sns.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.lanvotec.plugin.Answer;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class KTPluginShareSdkQQTest {
    /**
     * Laid out as ShareSDK.user expects: user id, nickname, gender letter and small avatar url.
     * The later asserts trace these four values into the account and user the plug-in returns.
     */
    private static final String[] ALICE = {"10001", "Alice", "f", "http://q.qlogo.cn/qqapp/1/A1B2/40"};

    private Activity activity;
    private PackageManager packageManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packageManager = activity.getPackageManager();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Registering com.tencent.mobileqq makes QQ appear installed;
        // shareFailuresReachTheCallbackOnTheirCodes deletes it again to reach code 11001.
        shadowOf(packageManager).installPackage(qq);
        // The field is static and several tests set it to null, so it is reset before every test.
        ShareSDK.user = ALICE;
    }

    /**
     * Posts through KTSNS with "qq" as both platform arguments. The image may be an http or https
     * address, a file path or null.
     */
    private Answer share(Object image) {
        Answer answer = new Answer();
        KTSNS.postStatus(activity, "qq", "qq", "New record", "I scored 900", image, "http://game.example/t/1", answer);
        // The result is delivered on the main thread, so reading the Answer before the looper runs
        // would find it empty.
        ShadowLooper.idleMainLooper();
        return answer;
    }

    @Test
    public void shareToQZoneAnswersWhatWasShared() {
        // The result is the map of parameters sent to the platform. Title and text keep their
        // keys, the link goes under titleUrl and an http image under imageUrl.
        HashMap shared = (HashMap) share("http://img.example/icon.png").result;
        assertEquals("New record", shared.get("title"));
        assertEquals("I scored 900", shared.get("text"));
        assertEquals("http://game.example/t/1", shared.get("titleUrl"));
        assertEquals("http://img.example/icon.png", shared.get("imageUrl"));

        // A value that is not a web address is taken as a local file and sent under imagePath
        // instead.
        shared = (HashMap) share("/data/cache/icon.png").result;
        assertEquals("/data/cache/icon.png", shared.get("imagePath"));
    }

    @Test
    public void shareTakesASecureImageAddressAsAnAddress() {
        HashMap shared = (HashMap) share("https://img.example/icon.png").result;
        assertEquals("https://img.example/icon.png", shared.get("imageUrl"));
        // https is recognised as a web address too, and the address is not also put under
        // imagePath.
        assertNull(shared.get("imagePath"));
    }

    @Test
    public void shareFailuresReachTheCallbackOnTheirCodes() {
        // With nobody signing in, the share fails with 11005, and the error still reaches the
        // Answer on the main thread.
        ShareSDK.user = null;
        Answer answer = share(null);
        assertEquals(11005, answer.error.code);
        assertTrue(answer.onMainThread);

        // The app now declares only INTERNET, so GET_ACCOUNTS is missing. The code becomes 11002
        // although ShareSDK.user is still null, so the manifest is checked before the user is
        // asked.
        shadowOf(packageManager).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[]{"android.permission.INTERNET"};
        answer = share(null);
        assertEquals(11002, answer.error.code);
        assertTrue(answer.error.failureReason.contains("android.permission.GET_ACCOUNTS"));

        // Removing the MobUIShell activity keeps code 11002. The permission is still missing as
        // well, so the reason lists each problem, with the activity last and followed by a
        // newline.
        shadowOf(packageManager).removeActivity(new ComponentName(activity, "com.mob.tools.MobUIShell"));
        answer = share(null);
        assertEquals(11002, answer.error.code);
        assertTrue(answer.error.failureReason.endsWith("com.mob.tools.MobUIShell\n"));

        // Taking away the active network gives 11009 while both manifest problems remain, so
        // connectivity is checked before the manifest.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(11009, share(null).error.code);

        // With QQ uninstalled the code is 11001 despite every other fault. The checks therefore
        // run in this order: installed, network, manifest, then the user's answer.
        shadowOf(packageManager).deletePackage("com.tencent.mobileqq");
        assertEquals(11001, share(null).error.code);
    }

    @Test
    public void authorizeAnswersTheQQAccountThatIsKeptUntilCleared() {
        Answer answer = new Answer();
        KTSNS.authorize(activity, "qq", answer);
        ShadowLooper.idleMainLooper();
        KTSNSAccount account = (KTSNSAccount) answer.result;
        // A fresh QQ platform reads the same preferences, so its PlatformDb shows what the
        // authorization stored.
        PlatformDb db = ShareSDK.getPlatform(activity, QQ.NAME).getDb();
        assertEquals("qq", account.getSnsId());
        assertEquals("10001", account.getUserId());
        assertFalse(db.getToken().isEmpty());
        assertEquals(db.getToken(), account.getAccessToken());
        // The expiry reaches the account as String.valueOf of the milliseconds PlatformDb keeps,
        // and that time must lie in the future.
        assertEquals(String.valueOf(db.getExpiresTime()), account.getTokenExitTime());
        assertTrue(db.getExpiresTime() > System.currentTimeMillis());

        KTPlugin qq = KTPluginExecutor.pluginNamed(activity, "qq");
        // The account action needs no Answer and returns the kept account directly; it must match
        // the one authorize produced.
        KTSNSAccount kept = (KTSNSAccount) KTPluginExecutor.execute(activity, qq, "account", null, null);
        assertEquals(account.getAccessToken(), kept.getAccessToken());
        assertEquals(account.getTokenExitTime(), kept.getTokenExitTime());

        Answer cleared = new Answer();
        KTPluginExecutor.execute(activity, qq, "clearAuthorization", null, cleared);
        assertNull(cleared.error);
        // After clearAuthorization reports no error, account returns null, so the kept sign-in is
        // gone.
        assertNull(KTPluginExecutor.execute(activity, qq, "account", null, null));
    }

    @Test
    public void requestUserInfoAuthorizesFirstOnlyWhenNoUserIsSignedIn() {
        KTPlugin qq = KTPluginExecutor.pluginNamed(activity, "qq");
        // With nobody signed in and nobody confirming, requestUserInfo tries to authorize first
        // and fails with 11005.
        ShareSDK.user = null;
        Answer answer = new Answer();
        KTPluginExecutor.execute(activity, qq, "requestUserInfo", new HashMap(), answer);
        ShadowLooper.idleMainLooper();
        assertEquals(11005, answer.error.code);

        ShareSDK.user = ALICE;
        // The loop runs twice. The first pass signs Alice in; the second runs with ShareSDK.user
        // cleared and must still return her, so it reads the kept sign-in instead of authorizing
        // again.
        for (int i = 0; i < 2; i++) {
            answer = new Answer();
            KTPluginExecutor.execute(activity, qq, "requestUserInfo", new HashMap(), answer);
            ShadowLooper.idleMainLooper();
            KTSNSUser user = (KTSNSUser) answer.result;
            assertEquals("10001", user.getUserId());
            assertEquals("Alice", user.getNickname());
            // The gender letter "f" is expected to come back as 2.
            assertEquals(2, user.getGender());
            assertEquals(ALICE[3], user.getAvatarUrl());
            // The large avatar is the small url with its last size segment changed from 40 to 100.
            assertEquals("http://q.qlogo.cn/qqapp/1/A1B2/100", user.getLargeAvatarUrl());
            ShareSDK.user = null; // signed in now: the second request needs no sign-in screen
        }
    }
}
