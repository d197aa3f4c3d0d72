/*
 * Checks that SystemInfo, DeviceInfo, ConfigManager and SignalReceiver take device facts from what
 * Robolectric's shadows report. Each test sets telephony, settings or connectivity state through
 * shadows, calls SystemInfo.init and reads the values back. A connectivity change goes through a
 * broadcast, and the address is refreshed only after the main clock moves forward. Signal levels
 * are fed SignalStrength subclasses whose overridden getters return fixed numbers.
 */
package com.fentenix.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.fentenix.DeviceInfo;
import com.fentenix.info.util.HashUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
    /**
     * The Robolectric application, fetched again before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // deviceId and uniqueId are static and would carry values from an earlier test in this
        // class, so they are nulled before each one.
        SystemInfo.deviceId = null;
        SystemInfo.uniqueId = null;
        // No active network at the start, so the addresses read "" until a test connects one.
        setActiveNetwork(null);
    }

    private void setActiveNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * A connected, available NetworkInfo of the given type with subtype 0.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void deviceFactsComeFromTheDeviceAndTheAppSettings() {
        // With the phone-state permission granted and a device id set, init can read the device
        // id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        SystemInfo.init(app);

        assertEquals("Android " + android.os.Build.VERSION.RELEASE, SystemInfo.getOsVersion());
        assertEquals(android.os.Build.MODEL, SystemInfo.getModel());
        assertTrue(SystemInfo.getScreenResolution().matches("\\d+\\*\\d+"));
        assertEquals("860001", SystemInfo.getDeviceId());
        // The unique id is the hash of the device id followed by the Android id: "860001" + "a1b2"
        // gives "860001a1b2".
        assertEquals(HashUtil.hash("860001a1b2"), SystemInfo.getUniqueId());
        // The app id, channel and app key are the values the test app is configured with.
        assertEquals("elmetia-sample", SystemInfo.getAppId());
        assertEquals("sample", SystemInfo.getChannel());
        assertTrue(SystemInfo.getDiskSpace().has("innernal"));

        // DeviceInfo needs a context before the Android id can be read from it.
        DeviceInfo.getInstance().setContext(app);
        assertEquals("sample-app-key", DeviceInfo.getAppKey());
        assertEquals("a1b2", DeviceInfo.getInstance().getAndroidId());
        assertFalse(DeviceInfo.getSdkVersion().isEmpty());
    }

    @Test
    public void deviceIdIsNotAvailableWhenTelephonyRefuses() {
        // With the phone-state permission refused by telephony, the device id falls back to "N/A".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        SystemInfo.init(app);
        assertEquals("N/A", SystemInfo.getDeviceId());
    }

    @Test
    public void connectivityChangeRefreshesTheAddressAfterADelay() {
        SystemInfo.init(app);
        // No network yet, so both address readers give "".
        assertEquals("", SystemInfo.getIpAddress());
        assertEquals("", DeviceInfo.getInstance().getNetworkAddress());

        setActiveNetwork(network(ConnectivityManager.TYPE_MOBILE));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running only what is due now delivers the broadcast, but ConfigManager does not yet
        // report a connection.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConfigManager.INSTANCE.isConnected());

        // Moving the clock one second runs the delayed refresh; the type is now mobile and
        // SystemInfo reports the address ConfigManager holds.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(ConfigManager.INSTANCE.isMobile());
        assertEquals(ConfigManager.INSTANCE.networkInfo.getAddress(), SystemInfo.getIpAddress());

        setActiveNetwork(network(ConnectivityManager.TYPE_WIFI));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second change to Wi-Fi also lands one second later: connected and no longer mobile.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(ConfigManager.INSTANCE.isConnected());
        assertFalse(ConfigManager.INSTANCE.isMobile());
    }

    /**
     * A GSM reading that reports the given asu value.
     */
    private static SignalStrength gsm(final int asu) {
        return new SignalStrength() {
            @Override
            public boolean isGsm() {
                return true;
            }

            @Override
            public int getGsmSignalStrength() {
                return asu;
            }
        };
    }

    /**
     * A CDMA reading with its CDMA and EVDO values.
     */
    private static SignalStrength cdma(final int dbm, final int ecio, final int evdoDbm, final int evdoSnr) {
        return new SignalStrength() {
            @Override
            public boolean isGsm() {
                return false;
            }

            @Override
            public int getCdmaDbm() {
                return dbm;
            }

            @Override
            public int getCdmaEcio() {
                return ecio;
            }

            @Override
            public int getEvdoDbm() {
                return evdoDbm;
            }

            @Override
            public int getEvdoSnr() {
                return evdoSnr;
            }
        };
    }

    @Test
    public void signalLevelsFollowGsmCdmaAndEvdoRules() {
        // Worked mapping: null gives -1; asu 99 and 2 give 0, 4 gives 1, 5 gives 2, 8 gives 3, 12
        // gives 4.
        assertEquals(-1, SignalReceiver.toSignalLevel(null));
        assertEquals(0, SignalReceiver.toSignalLevel(gsm(99)));
        assertEquals(0, SignalReceiver.toSignalLevel(gsm(2)));
        assertEquals(1, SignalReceiver.toSignalLevel(gsm(4)));
        assertEquals(2, SignalReceiver.toSignalLevel(gsm(5)));
        assertEquals(3, SignalReceiver.toSignalLevel(gsm(8)));
        assertEquals(4, SignalReceiver.toSignalLevel(gsm(12)));
        // the lower of dbm and ecio; no EVDO gives the CDMA level
        assertEquals(2, SignalReceiver.toSignalLevel(cdma(-70, -120, -200, 0)));
        // no CDMA gives the EVDO level
        assertEquals(3, SignalReceiver.toSignalLevel(cdma(-200, -200, -70, 5)));
        // both present: the lower one
        assertEquals(1, SignalReceiver.toSignalLevel(cdma(-70, -80, -100, 7)));
    }

    @Test
    public void listenerKeepsTheComputedLevel() {
        // onConnectivityChanged is left empty so the receiver can be built on its own.
        SignalReceiver receiver = new SignalReceiver() {
            @Override
            public void onConnectivityChanged() {
            }
        };
        // asu 9 gives level 3, like asu 8 above, and the listener stores it in the receiver's
        // signalLevel.
        new SignalStrengthListener(receiver).onSignalStrengthsChanged(gsm(9));
        assertEquals(3, receiver.signalLevel);
    }
}
