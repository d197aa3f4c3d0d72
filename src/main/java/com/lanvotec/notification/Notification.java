/*
 * Carries a name plus an optional code, argument and object between a poster and
 * NotificationCenter's observers.
 */
package com.lanvotec.notification;

public class Notification {
    public String name;
    public int code;
    public int arg;
    public Object object;

    public Notification(String name) {
        this.name = name;
    }

    public Notification(String name, int code, int arg, Object object) {
        this.name = name;
        this.code = code;
        this.arg = arg;
        this.object = object;
    }

    public boolean isName(String name) {
        // A notification with a null name matches no name, not even null.
        return this.name != null && this.name.equals(name);
    }
}
