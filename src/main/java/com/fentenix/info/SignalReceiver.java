/*
 * Base broadcast receiver that does two jobs. On the first broadcast it receives, it subscribes a
 * SignalStrengthListener to telephony signal-strength updates, so signalLevel tracks the latest
 * 0–4 level. It also forwards connectivity-change broadcasts to the subclass's
 * onConnectivityChanged. The subscription obtains TelephonyManager through SystemInfo, so it
 * succeeds only after SystemInfo.init has supplied a context. Otherwise the listener is cleared
 * and the next broadcast tries again.
 */
package com.fentenix.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Tracks signal strength and reacts to data connectivity changes.
 */
abstract class SignalReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction: the listener is subscribed only on API level 7 (ECLAIR_MR1) or newer.
     */
    private final boolean supportsPhoneState;

    /**
     * Written by the listener callback and read from other threads, hence volatile. It stays -1
     * until the first reading arrives.
     */
    volatile int signalLevel = -1;
    private PhoneStateListener listener;

    SignalReceiver() {
        supportsPhoneState = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    /**
     * Converts signal strengths into a level from 0 to 4, or -1 when none are given.
     */
    static int toSignalLevel(SignalStrength signalStrength) {
        if (signalStrength == null) { // No signal
            return -1;
        } else if (signalStrength.isGsm()) {
            int gsmSignalStrength = signalStrength.getGsmSignalStrength();
            // GSM strength here is an ASU value where 99 means unknown, and 0–2 are also treated
            // as the worst level. For example, ASU 10 fails the 12 test, passes the 8 test and
            // gives level 3.
            boolean unknown = gsmSignalStrength <= 2 || gsmSignalStrength == 99;
            if (unknown) { // Worst signal
                return 0;
            } else if (gsmSignalStrength >= 12) {
                return 4;
            } else if (gsmSignalStrength >= 8) {
                return 3;
            } else if (gsmSignalStrength >= 5) {
                return 2;
            }
            return 1;
        } else {
            /*
			* Take the lower of the CDMA and EVDO levels; a level of 0 on one side yields the other side's level.
			*/
            int cdmaDbm = signalStrength.getCdmaDbm();
            int cdmaEcio = signalStrength.getCdmaEcio();
            int levelDbm, levelEcio;
            if (cdmaDbm >= -75) levelDbm = 4;
            else if (cdmaDbm >= -85) levelDbm = 3;
            else if (cdmaDbm >= -95) levelDbm = 2;
            else if (cdmaDbm >= -100) levelDbm = 1;
            else levelDbm = 0;
            if (cdmaEcio >= -90) levelEcio = 4;
            else if (cdmaEcio >= -110) levelEcio = 3;
            else if (cdmaEcio >= -130) levelEcio = 2;
            else if (cdmaEcio >= -150) levelEcio = 1;
            else levelEcio = 0;
            // The CDMA level is the weaker of its two sub-levels. For example, -80 dBm gives 3 and
            // Ec/Io -120 gives 2, so cdmaLevel is 2.
            int cdmaLevel = (levelDbm < levelEcio) ? levelDbm : levelEcio;
            int levelEvdoDbm, levelEvdoSnr;
            int evdoDbm = signalStrength.getEvdoDbm();
            int evdoSnr = signalStrength.getEvdoSnr();
            if (evdoDbm >= -65) levelEvdoDbm = 4;
            else if (evdoDbm >= -75) levelEvdoDbm = 3;
            else if (evdoDbm >= -90) levelEvdoDbm = 2;
            else if (evdoDbm >= -105) levelEvdoDbm = 1;
            else levelEvdoDbm = 0;
            if (evdoSnr >= 7) levelEvdoSnr = 4;
            else if (evdoSnr >= 5) levelEvdoSnr = 3;
            else if (evdoSnr >= 3) levelEvdoSnr = 2;
            else if (evdoSnr > 0) levelEvdoSnr = 1;
            else levelEvdoSnr = 0;
            // The EVDO level likewise takes the minimum. For example, -70 dBm gives 3 and SNR 4
            // gives 2, so evdo is 2.
            int evdo = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
            // Example: evdo 0 and cdma 2 give 2, and evdo 3 and cdma 2 also give 2, the lower of
            // two non-zero levels.
            return (evdo == 0) ? cdmaLevel : (cdmaLevel == 0) ? evdo : (evdo <= cdmaLevel) ? evdo : cdmaLevel;
        }
    }

    public abstract void onConnectivityChanged();

    public static void onSignalReset() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check is repeated under the lock so that concurrent broadcasts register only one
        // listener.
        if (supportsPhoneState && listener == null) {
            synchronized (this) {
                if (listener == null && supportsPhoneState) {
                    listener = new SignalStrengthListener(this);
                    TelephonyManager telephonyManager = (TelephonyManager) SystemInfo.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } else {
                        // Clearing the listener lets a later broadcast retry once SystemInfo has a
                        // context.
                        listener = null;
                    }
                }
            }
        }
        String action = intent.getAction();
        // Any other action only has the registration side effect above.
        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            onConnectivityChanged();
        }
    }
}
