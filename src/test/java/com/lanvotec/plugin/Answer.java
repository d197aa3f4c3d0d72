package com.lanvotec.plugin;

import android.os.Looper;

/** Records what a plug-in action answers, and whether it came on the main thread. */
public class Answer implements KTPluginExecutor.Callback {
    public Object result;
    public KTPluginError error;
    public boolean onMainThread;

    @Override
    public void onExecutionSuccess(Object result) {
        this.result = result;
        // Set in both callbacks, so a test can tell which thread delivered the answer.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onExecutionFailure(KTPluginError error) {
        this.error = error;
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }
}
