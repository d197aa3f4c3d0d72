// Stands in for the Taldelor chat SDK's (com.taldelor.api) message: a record of the local store
// (dbId) that the service gives an id (msgId) when it is sent.
package com.taldelor.api;

public class TaldelorMessage {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 3;
    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_READ = 2;
    public static final int STATUS_SENT = 4;
    public static final int STATUS_FAILED = 5;

    public long dbId;
    public String msgId;
    public int type = TYPE_TEXT;
    public int status;
    public long time;
    public String text;
    public TaldelorChatTarget sender;
    public TaldelorChatTarget receiver;
    /** Where the image or audio is (or will be, once downloaded) on this device. */
    public String filePath;
    /** Where the service keeps the image or audio. */
    public String fileUrl;
    /** Audio length in milliseconds. */
    public long duration;
    public boolean downloaded;
    public byte[] extra;

    public long getDbId() {
        return dbId;
    }

    TaldelorMessage copy() {
        TaldelorMessage m = new TaldelorMessage();
        m.msgId = msgId;
        m.type = type;
        m.status = status;
        m.time = time;
        m.text = text;
        m.sender = sender;
        m.receiver = receiver;
        m.filePath = filePath;
        m.fileUrl = fileUrl;
        m.duration = duration;
        m.downloaded = downloaded;
        m.extra = extra;
        return m;
    }

    @Override
    public String toString() {
        return "TaldelorMessage{dbId=" + dbId + ", msgId=" + msgId + ", type=" + type + ", status=" + status
                + ", to=" + (receiver == null ? null : receiver.key()) + ", text=" + text + ", file=" + filePath + "}";
    }
}
