// Stands in for the Taldelor chat SDK's (com.taldelor.api) chat target: who a message or talk goes
// to, a user, a group or a voice room.
package com.taldelor.api;

public abstract class TaldelorChatTarget {

    /** Names the conversation with this target in the SDK's local store. */
    abstract String key();
}
