// Stands in for the Taldelor chat SDK's (com.taldelor.api) notice between users: a group invitation,
// a request to join a group, or the owner's reply to one.
package com.taldelor.api;

public class TaldelorNotify {
    private final TaldelorNotifyType type;
    private final TaldelorUser sender;
    private final String text;
    private final boolean agree;

    TaldelorNotify(TaldelorNotifyType type, TaldelorUser sender, String text, boolean agree) {
        this.type = type;
        this.sender = sender;
        this.text = text;
        this.agree = agree;
    }

    public TaldelorNotifyType getType() {
        return type;
    }

    public TaldelorChatTarget getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public boolean isAgree() {
        return agree;
    }
}
