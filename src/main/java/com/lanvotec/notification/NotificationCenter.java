/*
 * Keeps static lists of java.util.Observer per notification name and delivers each posted
 * notification to the observers added under its name. A post from the main thread is delivered at
 * once; a post from any other thread is queued on a lazily created main-thread Handler. Each list
 * is copied under the class lock before delivery, and observers are then called outside the lock.
 */
package com.lanvotec.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Delivers notifications by name to the observers added for it, on the main thread.
 */
public class NotificationCenter {
    /**
     * Each name keeps one list without duplicates, guarded by the class lock.
     */
    private static final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>();
    private static Handler handler;

    public static synchronized void addObserver(Observer observer, String name) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(name, list);
        }
        // Adding the same observer twice for a name has no further effect.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public static synchronized void removeObserver(Observer observer, String name) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Removes the observer from every name's list; empty lists stay in the map.
     */
    public static synchronized void removeObserver(Observer observer) {
        for (List<Observer> list : observers.values()) {
            list.remove(observer);
        }
    }

    public static void postNotification(String name) {
        postNotification(new Notification(name));
    }

    public static void postNotification(final Notification notification) {
        // On the main thread the observers run synchronously, before postNotification returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(notification);
            return;
        }
        synchronized (NotificationCenter.class) {
            // Created under the lock, so concurrent first posts share one Handler.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(notification);
            }
        });
    }

    private static void dispatch(Notification notification) {
        List<Observer> targets;
        synchronized (NotificationCenter.class) {
            List<Observer> list = observers.get(notification.name);
            if (list == null) {
                return;
            }
            // The copy lets observers add or remove during delivery without breaking the loop, and
            // keeps the lock from being held while they run.
            targets = new ArrayList<Observer>(list);
        }
        for (Observer observer : targets) {
            // Observers receive null as the Observable and the Notification as the argument.
            observer.update(null, notification);
        }
    }
}
