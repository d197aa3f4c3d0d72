package com.fentenix.info;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Writes each update into the owning receiver's signalLevel; a null strength stores -1.
 */
final class SignalStrengthListener extends PhoneStateListener {

    final SignalReceiver receiver;

    SignalStrengthListener(SignalReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * Stores the level computed from the new signal strengths on the receiver.
     */
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrengths) {
        receiver.signalLevel = SignalReceiver.toSignalLevel(signalStrengths);
        super.onSignalStrengthsChanged(signalStrengths);
    }
}
