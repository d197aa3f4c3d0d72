// Stands in for the Taldelor chat SDK's (com.taldelor.api) group: id (0 for one not yet created),
// name, notice, icon, owner and members.
package com.taldelor.api;

import java.util.ArrayList;

public class TaldelorGroup extends TaldelorChatTarget {
    public long groupID;
    public String name;
    public String notice;
    public String iconUrl;
    public TaldelorUser owner;
    /** The members' user ids, owner first; kept by the service. */
    final ArrayList<String> members = new ArrayList<String>();

    public TaldelorGroup(long groupID) {
        this.groupID = groupID;
    }

    public int getMemberCount() {
        return members.size();
    }

    @Override
    String key() {
        return "g:" + groupID;
    }
}
