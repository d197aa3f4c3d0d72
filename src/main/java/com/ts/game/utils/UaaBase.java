/*
 * Shared base for SDK bridges: initUaa stores the activity and a handler in static fields that
 * every instance shares, run posts work to that handler's thread, and sendMsgToUnity delivers
 * results to a Unity object and method that each instance can retarget.
 */
package com.ts.game.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Sdk中的公用方法
 */
public class UaaBase implements UaaBaseFactory.UaaActionInterface {

    public static final String TAG = "AiBeiSDK";
    /**
     * Static, so one activity serves all instances; onDestroy on any instance clears it for all of
     * them.
     */
    public static Activity context;
    public static Handler handler;

    public static final String _EventTypeLogin = "Login";
    public static final String _EventTypeLoginOut = "LoginOut";
    public static final String _EventTypePay = "Pay";
    public static final String _EventTypeInit = "Init";

    public static final String _SUCCESSFUL = "Successful";
    public static final String _FAIL = "Fail";

    /**
     * Separator placed between status and message text when both are sent to Unity.
     */
    public String DOT = "|";
    private String eventTarget = "GameUIRoot";
    private String callbackMethod = "CallBackAndSDK";

    public static boolean isInitOk = false;

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        context = null;
    }


    /**
     * Must be called before run(), because handler stays null until then; new Handler() binds to
     * the Looper of the calling thread.
     */
    public static void initUaa(Activity _context) {
        context = _context;
        handler = new Handler();
    }

    public void run(Runnable run) {
        handler.post(run); // 交给 handler 所在线程执行
    }

    public void setEventCallback(String methodName) {
        callbackMethod = methodName;
        Log.d("MiSDK", "SDK中Unity3d 中的消息回调对象的方法是:" + callbackMethod);
    }

    public void setEventTarget(String target) {
        eventTarget = target;
        Log.d("MiSDK", "SDK中Unity3d 中的消息回调对象是:" + eventTarget);
    }

    public void sendMsgToUnity(String msg) {
        Log.d("MiSDK", "像Unity 发送消息 目标:" + eventTarget + ",方法名:" + callbackMethod + ",发送内容:" + msg);
        UnityPlayer.UnitySendMessage(eventTarget, callbackMethod, msg);
    }

    /**
     * Joins status and message with DOT, so status "Successful" and message "ok" arrive as
     * "Successful|ok" unless setDOT changed the separator.
     */
    public void sendMsgToUnity(String status, String msg) {
        Log.d("MiSDK", "像Unity 发送消息 目标:" + eventTarget + ",方法名:" + callbackMethod + ",发送内容:" + status + DOT + msg);
        UnityPlayer.UnitySendMessage(eventTarget, callbackMethod, status + DOT + msg);
    }


    public void setDOT(String DOT) {
        this.DOT = DOT;
    }

}
