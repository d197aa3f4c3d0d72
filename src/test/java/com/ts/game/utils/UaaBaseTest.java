/*
 * Checks UaaBaseFactory's registry of UaaBase instances. doResume and doPause reach each built
 * instance but not one that was already unbuilt. run posts work to the main looper, sendMsgToUnity
 * builds its text from the event target, callback and separator, and doDestroy clears the shared
 * context.
 */
package com.ts.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UaaBaseTest {

    @Test
    public void lifeCycleReachesEveryBuiltInstanceAndMessagesReachUnity() {
        // initUaa sets the static context that doDestroy is later expected to clear.
        UaaBase.initUaa(Robolectric.buildActivity(Activity.class).setup().get());
        final StringBuilder calls = new StringBuilder();
        UaaBase counting = new UaaBase() {
            public void onResume() {
                calls.append("resume ");
            }

            public void onPause() {
                calls.append("pause ");
            }
        };
        UaaBase plain = UaaBaseFactory.build(new UaaBase());
        UaaBaseFactory.build(counting);
        // build and unbuild both return their argument. This instance is removed before any
        // lifecycle call, so "unbuilt " must never appear.
        UaaBase gone = UaaBaseFactory.unbuild(UaaBaseFactory.build(new UaaBase() {
            public void onResume() {
                calls.append("unbuilt ");
            }
        }));

        UaaBaseFactory.doResume();
        UaaBaseFactory.doPause();
        assertEquals("resume pause ", calls.toString());

        plain.run(new Runnable() {
            public void run() {
                calls.append("ran");
            }
        });
        // run does not execute at once; the Runnable waits on the main looper until it is idled.
        assertEquals("resume pause ", calls.toString());
        ShadowLooper.idleMainLooper();
        assertEquals("resume pause ran", calls.toString());

        plain.setEventTarget("Player");
        plain.setEventCallback("OnSdk");
        plain.sendMsgToUnity("hello");
        assertEquals("Player.OnSdk(hello)", lastUnityMessage());
        plain.setDOT("#");
        // _FAIL is sent as Fail and joined to the text by the separator from setDOT.
        plain.sendMsgToUnity(UaaBase._FAIL, "no network");
        assertEquals("Player.OnSdk(Fail#no network)", lastUnityMessage());

        UaaBaseFactory.doDestroy();
        assertNull(UaaBase.context);
        // The factory's methods are static, so each instance is unbuilt to keep it away from later
        // tests. Unbuilding gone a second time must not throw.
        UaaBaseFactory.unbuild(plain);
        UaaBaseFactory.unbuild(counting);
        UaaBaseFactory.unbuild(gone);
    }

    private static String lastUnityMessage() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }
}
