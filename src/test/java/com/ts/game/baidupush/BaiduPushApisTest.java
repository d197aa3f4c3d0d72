/*
 * Checks that BaiduPushApis.Start keeps the context it is given and starts push work through
 * PushManager, and that a null context stops before PushManager is reached.
 */
package com.ts.game.baidupush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushApisTest {

    @Test
    public void startStartsPushWorkWithTheAppsKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduPushApis.Start(activity);
        assertSame(activity, BaiduPushApis.context);
        // PushManager here logs its arguments under the BaiduPush tag. The first entry shows the
        // package name, loginType 0 and the key that Start passes.
        assertEquals("startWork com.elmetia.sample loginType=0 apiKey=YOUR_BAIDU_PUSH_API_KEY",
                ShadowLog.getLogsForTag("BaiduPush").get(0).msg);
    }

    @Test
    public void startWithNoContextLogsAndReturns() {
        // context is static and may still hold an activity from another test, so it is cleared
        // first to make the null check meaningful.
        BaiduPushApis.context = null;
        BaiduPushApis.Start(null);
        assertNull(BaiduPushApis.context);
        assertTrue(ShadowLog.getLogsForTag("BaiduPush").isEmpty());
        // The expected warning is the second entry under BaiduPushApis.tag.
        assertEquals("Context 为空!", ShadowLog.getLogsForTag(BaiduPushApis.tag).get(1).msg);
    }
}
