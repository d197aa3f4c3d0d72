package com.lanvotec.plugin.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvotec.plugin.Answer;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.qq.KTPluginShareSdkQQ;
import com.lanvotec.plugin.sns.qq.res.QQResources;
import com.lanvotec.plugin.sns.sinaweibo.resources.SinaWeiboResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class KTSNSTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registryFindsQQForSharingInChinaWithItsMetadata() {
        // Only QQ is registered for postStatus in China. Another region, or an action it lacks,
        // gives an empty list.
        ArrayList<KTPlugin> china = KTSNS.pluginsWithActionSupported(context, "postStatus", "China");
        assertEquals(1, china.size());
        KTPluginSnsBase qq = (KTPluginSnsBase) china.get(0);
        assertTrue(qq instanceof KTPluginShareSdkQQ);
        assertTrue(KTSNS.pluginsWithActionSupported(context, "postStatus", "International").isEmpty());
        assertTrue(KTSNS.pluginsWithActionSupported(context, "requestFriends", "China").isEmpty());

        assertEquals("qq", qq.getName(context));
        assertEquals("sns", qq.getCategory(context));
        assertEquals(90, qq.getPriority(context));
        assertEquals("1.0", qq.getVersion(context));
        assertEquals("China", qq.region(context, null, null));
        assertEquals("QQ", KTSNS.localizedName(context, "qq", null));
        assertArrayEquals(new String[]{"qq"}, KTSNS.shareableTargets(context, "qq"));
        assertNotNull(KTSNS.localizedIcon(context, "qq", "medium", "qq"));
        // An icon is found only for a target the plug-in lists as shareable.
        assertNull(KTSNS.localizedIcon(context, "qq", "medium", "wechat"));
        assertEquals("photo", KTSNS.getProperty(context, "qq", "image.type"));
        assertEquals("url", KTSNS.getProperty(context, "qq", "image.path.type"));
        assertTrue(KTSNS.isActionSupported(context, "qq", "authorize"));
        // Abled actions use their own names, not the action names passed to isActionSupported.
        assertEquals(Arrays.asList("qq_login", "qq_share"), qq.getAbledActions(context));
        assertTrue(qq.integrationError(context, null).isEmpty());
    }

    @Test
    public void disabledOrMissingActionsAreRefused() {
        KTPluginShareSdkQQ qq = new KTPluginShareSdkQQ() {
            @Override
            public String getDisabledActions(Context context) {
                return "postStatus,requestFriends";
            }
        };
        qq.onCreate(context);
        // Disabling postStatus and requestFriends drops qq_share but keeps qq_login, so authorize
        // still works.
        assertEquals(Arrays.asList("qq_login"), qq.getAbledActions(context));
        assertFalse(qq.isActionSupported(context, "postStatus"));
        assertTrue(qq.isActionSupported(context, "authorize"));

        // A disabled action and one the plug-in never had fail the same way: execute returns null
        // and the error code is 11002.
        for (String action : new String[]{"postStatus", "sendMessage"}) {
            Answer answer = new Answer();
            assertNull(KTPluginExecutor.execute(context, qq, action, new HashMap(), answer));
            assertEquals(11002, answer.error.code);
        }
    }

    @Test
    public void answersFromOtherThreadsReachTheMainThread() throws Exception {
        final Answer answer = new Answer();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                KTPluginExecutor.dispatchExecutionSuccess(answer, "done");
            }
        });
        thread.start();
        // The timeout keeps a stuck thread from hanging the test. The answer stays null until the
        // main looper runs, because dispatch does not call back on the worker thread.
        thread.join(5000);
        assertNull(answer.result);
        ShadowLooper.idleMainLooper();
        assertEquals("done", answer.result);
        assertTrue(answer.onMainThread);
    }

    @Test
    public void resourceTablesFillFromTheAppResources() throws Exception {
        KTPluginExecutor.plugins(context); // the QQ plug-in's onCreate loads QQResources
        com.lanvotec.plugin.sns.res.ResourceIds.loadIds(context);
        SinaWeiboResources.loadResourceIds(context);
        com.lanvotec.plugin.chat.taldelor.res.ResourceIds.loadIds(context);
        // Each class holds nested tables of static int ids. A field left at 0, which is never a
        // valid resource id, means a name was not found; the message names the field.
        for (Class<?> resources : new Class<?>[]{QQResources.class, SinaWeiboResources.class,
                com.lanvotec.plugin.sns.res.ResourceIds.class, com.lanvotec.plugin.chat.taldelor.res.ResourceIds.class}) {
            for (Class<?> table : resources.getClasses()) {
                for (Field field : table.getFields()) {
                    // getInt(null) works because the fields are static.
                    assertNotEquals(resources.getSimpleName() + "." + table.getSimpleName() + "." + field.getName(),
                            0, field.getInt(null));
                }
            }
        }
    }
}
