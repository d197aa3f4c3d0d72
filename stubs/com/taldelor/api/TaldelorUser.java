// Stands in for the Taldelor chat SDK's (com.taldelor.api) user: a Taldelor user id and whether the
// logged-in user has blocked it.
package com.taldelor.api;

public class TaldelorUser extends TaldelorChatTarget {
    public final String userID;
    public boolean blocked;

    public TaldelorUser(String userID) {
        this.userID = userID;
    }

    @Override
    String key() {
        return "u:" + userID;
    }
}
