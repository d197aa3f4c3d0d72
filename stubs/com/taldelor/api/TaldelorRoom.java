// Stands in for the Taldelor chat SDK's (com.taldelor.api) voice room, named by its id.
package com.taldelor.api;

public class TaldelorRoom extends TaldelorChatTarget {
    public final String roomID;

    public TaldelorRoom(String roomID) {
        this.roomID = roomID;
    }

    @Override
    String key() {
        return "r:" + roomID;
    }
}
