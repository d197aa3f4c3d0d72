// Stands in for the Taldelor chat SDK (com.taldelor.api.TaldelorAPI), the chat and voice service the
// chat plug-in adapts, with the service itself kept in memory: accounts (a user id, the password of its
// first login, a block list, and the messages and notices waiting for the next login), groups, and the
// uploaded files (under the cache directory). The client keeps the logged-in user's local store:
// records (dbId), unread state, sessions. A call returning REQUEST_SENT answers through the registered
// listeners, later, on the main thread; other codes are errors answered at once.
// The stand-in microphone hears `microphoneLevel` and records it as a tone in an 8 kHz WAV file; the
// stand-in speaker plays a WAV file for its length.
package com.taldelor.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taldelor.api.listener.ChatListener;
import com.taldelor.api.listener.GroupListener;
import com.taldelor.api.listener.LoginListener;
import com.taldelor.api.listener.NotifyListener;
import com.taldelor.api.listener.PlayListener;
import com.taldelor.api.listener.TaldelorListener;
import com.taldelor.api.listener.UserListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class TaldelorAPI {
    public static final int REQUEST_SENT = -1;
    public static final int OK = 0;
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int WRONG_PASSWORD = 3;
    /** A missing app key, or an unknown user, group or message. */
    public static final int INVALID = 4;
    /** Login answer: this user was logged in already. */
    public static final int ALREADY_LOGGED_IN = 5;
    /** Not the group's owner or member, or blocked by the receiver. */
    public static final int NOT_ALLOWED = 7;
    public static final int FILE_ERROR = 9;
    public static final int ALREADY_LOGGED_OUT = 600;
    public static final int BUSY = 801;
    public static final int TALK_TIME_OVER = 807;
    public static final int MEMBER_PAGE_SIZE = 20;
    private static final int SAMPLE_RATE = 8000;

    /** What the stand-in microphone hears: loudness 0..100 (0: silence). */
    public static int microphoneLevel;

    private static TaldelorAPI instance;

    private static class Account {
        final TaldelorUser user;
        String password;
        final LinkedHashSet<String> blocked = new LinkedHashSet<String>();
        /** Messages and notices for the next login. */
        final ArrayList<Object> waiting = new ArrayList<Object>();
        // the user's local store on the client
        final ArrayList<TaldelorMessage> messages = new ArrayList<TaldelorMessage>();
        final ArrayList<TaldelorChatTarget> sessions = new ArrayList<TaldelorChatTarget>();
        final LinkedHashSet<String> pinned = new LinkedHashSet<String>();

        Account(String userID) {
            user = new TaldelorUser(userID);
        }
    }

    // the service
    private final HashMap<String, Account> accounts = new HashMap<String, Account>();
    private final LinkedHashMap<Long, TaldelorGroup> groups = new LinkedHashMap<Long, TaldelorGroup>();
    private long nextId = 1;

    // the client
    private Context context;
    private Handler handler;
    private final ArrayList<TaldelorListener> listeners = new ArrayList<TaldelorListener>();
    private Account me;
    private int readIncrement = 10;
    /** The oldest record loaded, per conversation. */
    private final HashMap<String, Long> windows = new HashMap<String, Long>();
    /** The groups come across (created, joined, listed, looked up) since the last reset. */
    private final LinkedHashMap<Long, TaldelorGroup> searchList = new LinkedHashMap<Long, TaldelorGroup>();
    private TaldelorChatTarget talkTarget;
    private boolean talkRealtime;
    private long talkStart;
    private int talkMax;
    private Runnable talkTimeout;
    private Runnable playEnd;

    public static synchronized TaldelorAPI getInstance() {
        if (instance == null) {
            instance = new TaldelorAPI();
        }
        return instance;
    }

    /** Starts the client of the app; another app (a new process) gets a new client. */
    public synchronized int init(Context context, String appKey) {
        if (context == null || TextUtils.isEmpty(appKey)) {
            return INVALID;
        }
        Context app = context.getApplicationContext();
        if (app != this.context) {
            this.context = app;
            handler = new Handler(Looper.getMainLooper());
            listeners.clear();
            me = null;
            windows.clear();
            searchList.clear();
            talkTarget = null;
            playEnd = null;
        }
        return OK;
    }

    /** How many more records each page of getLocalMessages loads. */
    public synchronized void setMsgReadincrement(int count) {
        readIncrement = count;
    }

    public synchronized void addListener(TaldelorListener listener) {
        listeners.add(listener);
    }

    // ---- login

    public synchronized int login(String userID, String password) {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (me != null && me.user.userID.equals(userID)) {
            answer(LoginListener.class, "onLogin", ALREADY_LOGGED_IN, me.user);
            return REQUEST_SENT;
        }
        if (me != null) {
            logout();
        }
        Account account = account(userID);
        String pass = password == null ? "" : password;
        if (account.password != null && !account.password.equals(pass)) {
            answer(LoginListener.class, "onLogin", WRONG_PASSWORD, new TaldelorUser(userID));
            return REQUEST_SENT;
        }
        account.password = pass;
        me = account;
        answer(LoginListener.class, "onLogin", OK, me.user);
        return REQUEST_SENT;
    }

    public synchronized int logout() {
        if (context == null) {
            return NOT_INITIALIZED;
        }
        if (talkTimeout != null) {
            handler.removeCallbacks(talkTimeout);
        }
        talkTarget = null;
        stopPlay();
        answer(LoginListener.class, "onLogout", me == null ? ALREADY_LOGGED_OUT : OK);
        me = null;
        windows.clear();
        searchList.clear();
        return REQUEST_SENT;
    }

    /** Delivers what waited for the logged-in user: messages, then notices, as they came. */
    public synchronized void beginRcvOfflineMessge() {
        if (me == null) {
            return;
        }
        for (Object waiting : me.waiting) {
            if (waiting instanceof TaldelorNotify) {
                answer(NotifyListener.class, "onReceiveNotify", OK, waiting);
                continue;
            }
            TaldelorMessage m = store((TaldelorMessage) waiting);
            m.status = TaldelorMessage.STATUS_UNREAD;
            if (m.fileUrl != null) {
                m.filePath = new File(dir("files"), m.dbId + "_" + new File(m.fileUrl).getName()).getPath();
            }
            toTop(conversation(m));
            answer(ChatListener.class, "onReceiveMessage", OK, m);
        }
        me.waiting.clear();
    }

    public synchronized TaldelorUser getCurrentLoginUser() {
        return me == null ? null : me.user;
    }

    /** 1 logged in, 0 not. */
    public synchronized int getOnLineState() {
        return me == null ? 0 : 1;
    }

    public synchronized void requestUserInfo(String userID, boolean refresh) {
        TaldelorUser user = new TaldelorUser(userID);
        Account account = accounts.get(userID);
        int code = me == null ? NOT_LOGGED_IN : account == null || account.password == null ? INVALID : OK;
        if (code == OK) {
            user.blocked = me.blocked.contains(userID);
        }
        answer(UserListener.class, "onRequestUserInfo", code, user);
    }

    // ---- block list

    public synchronized int requestAddBlocked(TaldelorUser user) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        int code = user.userID.equals(me.user.userID) ? NOT_ALLOWED : OK;
        if (code == OK) {
            me.blocked.add(user.userID);
        }
        answer(UserListener.class, "onAddBlocked", code, user);
        return REQUEST_SENT;
    }

    public synchronized int removeBolcked(TaldelorUser user) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        answer(UserListener.class, "onRemoveBlocked", me.blocked.remove(user.userID) ? OK : INVALID, user);
        return REQUEST_SENT;
    }

    public synchronized int requestBlockedList() {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        ArrayList<TaldelorUser> list = new ArrayList<TaldelorUser>();
        for (String id : me.blocked) {
            TaldelorUser user = new TaldelorUser(id);
            user.blocked = true;
            list.add(user);
        }
        answer(UserListener.class, "onGetBlockedList", OK, list);
        return REQUEST_SENT;
    }

    // ---- messages

    /** Gives the message its record id at once (or sends the record it names again). */
    public synchronized int sendMessage(TaldelorMessage message) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        TaldelorMessage record = find(message.dbId);
        if (record == null) {
            record = store(message.copy());
        } else {
            record.text = message.text;
            record.extra = message.extra;
        }
        message.dbId = record.dbId;
        record.sender = me.user;
        record.time = System.currentTimeMillis();
        toTop(conversation(record));
        int code = deliver(record);
        record.status = code == OK ? TaldelorMessage.STATUS_SENT : TaldelorMessage.STATUS_FAILED;
        answer(ChatListener.class, "onSendMessage", code, record);
        return REQUEST_SENT;
    }

    private int deliver(TaldelorMessage m) {
        ArrayList<Account> to = new ArrayList<Account>();
        if (m.receiver instanceof TaldelorUser) {
            Account account = account(((TaldelorUser) m.receiver).userID);
            if (account.blocked.contains(me.user.userID)) {
                return NOT_ALLOWED;
            }
            to.add(account);
        } else if (m.receiver instanceof TaldelorGroup) {
            TaldelorGroup g = groups.get(((TaldelorGroup) m.receiver).groupID);
            if (g == null) {
                return INVALID;
            }
            if (!g.members.contains(me.user.userID)) {
                return NOT_ALLOWED;
            }
            m.receiver = g;
            for (String id : g.members) {
                if (!id.equals(me.user.userID)) {
                    to.add(account(id));
                }
            }
        } // a room hears the talk live; nobody keeps it
        if (m.type != TaldelorMessage.TYPE_TEXT) {
            m.fileUrl = upload(m.filePath);
            if (m.fileUrl == null) {
                return FILE_ERROR;
            }
            m.downloaded = true;
        }
        m.msgId = String.valueOf(nextId++);
        for (Account account : to) {
            TaldelorMessage copy = m.copy();
            copy.filePath = null;
            copy.downloaded = false;
            account.waiting.add(copy);
        }
        return OK;
    }

    /** The last records with the target, growing by a page each refresh; oldest first. */
    public synchronized List<TaldelorMessage> getLocalMessages(TaldelorChatTarget target, boolean refresh, boolean unreadOnly) {
        if (me == null) {
            return null;
        }
        ArrayList<TaldelorMessage> all = messagesWith(target);
        Long oldest = windows.get(target.key());
        int start = all.size() - readIncrement;
        if (oldest != null) {
            start = 0;
            while (start < all.size() && all.get(start).dbId < oldest) {
                start++;
            }
            if (refresh) {
                start -= readIncrement;
            }
        }
        ArrayList<TaldelorMessage> page = new ArrayList<TaldelorMessage>(all.subList(Math.max(0, start), all.size()));
        if (!page.isEmpty()) {
            windows.put(target.key(), page.get(0).dbId);
        }
        return page;
    }

    public synchronized TaldelorMessage getLastMessage(TaldelorChatTarget target) {
        ArrayList<TaldelorMessage> all = me == null ? new ArrayList<TaldelorMessage>() : messagesWith(target);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public synchronized int getUnreadMsgcounts(TaldelorChatTarget target) {
        return me == null ? 0 : unread(messagesWith(target)).size();
    }

    public synchronized int getTotalUnreadMsgCount() {
        return me == null ? 0 : unread(me.messages).size();
    }

    public synchronized void markSingleMessageAsRead(TaldelorMessage message) {
        TaldelorMessage m = find(message.dbId);
        if (m != null && m.status == TaldelorMessage.STATUS_UNREAD) {
            m.status = TaldelorMessage.STATUS_READ;
        }
    }

    public synchronized void markMessagesAsRead(TaldelorChatTarget target) {
        if (me != null) {
            for (TaldelorMessage m : unread(messagesWith(target))) {
                m.status = TaldelorMessage.STATUS_READ;
            }
        }
    }

    public synchronized void deleteMessage(TaldelorMessage message) {
        TaldelorMessage m = find(message.dbId);
        if (m != null) {
            me.messages.remove(m);
        }
    }

    public synchronized void clearMessages(TaldelorChatTarget target) {
        if (me != null) {
            me.messages.removeAll(messagesWith(target));
        }
    }

    /** Copies the record's image or audio from the service to its path on this device. */
    public synchronized int downloadMessage(TaldelorMessage message) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        TaldelorMessage m = find(message.dbId);
        if (m == null || m.fileUrl == null) {
            return INVALID;
        }
        m.downloaded = new File(m.filePath).exists() || copy(new File(m.fileUrl), new File(m.filePath));
        answer(ChatListener.class, "onDownloadMessage", m.downloaded ? OK : FILE_ERROR, m);
        return REQUEST_SENT;
    }

    // ---- sessions: the conversations, most recent first, those put on top before the others

    public synchronized List<TaldelorChatTarget> getSessionList() {
        return me == null ? null : new ArrayList<TaldelorChatTarget>(me.sessions);
    }

    public synchronized void markSessionTop(TaldelorChatTarget target, boolean top) {
        if (me != null) {
            if (top) {
                me.pinned.add(target.key());
            } else {
                me.pinned.remove(target.key());
            }
            toTop(target);
        }
    }

    public synchronized void deleteSession(TaldelorChatTarget target, boolean clearMessages) {
        if (me != null) {
            removeSession(target.key());
            me.pinned.remove(target.key());
            if (clearMessages) {
                clearMessages(target);
            }
        }
    }

    /** Opening a session starts its paging afresh, from the latest page. */
    public synchronized void activeSession(TaldelorChatTarget target) {
        windows.remove(target.key());
    }

    /** Closing a session forgets how far back it was paged. */
    public synchronized void deactiveSession(TaldelorChatTarget target) {
        windows.remove(target.key());
    }

    // ---- groups

    public synchronized void createGroup(TaldelorGroup group, String iconPath) {
        int code = me == null ? NOT_LOGGED_IN : OK;
        String icon = code == OK && !TextUtils.isEmpty(iconPath) ? upload(iconPath) : null;
        if (code == OK && !TextUtils.isEmpty(iconPath) && icon == null) {
            code = FILE_ERROR;
        }
        TaldelorGroup g = group;
        if (code == OK) {
            g = new TaldelorGroup(nextId++);
            g.name = group.name;
            g.notice = group.notice;
            g.iconUrl = icon;
            g.owner = me.user;
            g.members.add(me.user.userID);
            groups.put(g.groupID, g);
            searchList.put(g.groupID, g);
        }
        answer(GroupListener.class, "onCreateGroup", code, g);
    }

    public synchronized void requestModifyGroupInfo(TaldelorGroup group, String iconPath) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, true);
        String icon = code == OK && !TextUtils.isEmpty(iconPath) ? upload(iconPath) : null;
        if (code == OK && !TextUtils.isEmpty(iconPath) && icon == null) {
            code = FILE_ERROR;
        }
        if (code == OK) {
            g.name = group.name;
            g.notice = group.notice;
            if (icon != null) {
                g.iconUrl = icon;
            }
        }
        answer(GroupListener.class, "onModifyGroupInfo", code, g == null ? group : g);
    }

    public synchronized void dismissGroup(TaldelorGroup group) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, true);
        if (code == OK) {
            groups.remove(g.groupID);
            searchList.remove(g.groupID);
        }
        answer(GroupListener.class, "onDismissGroup", code, g == null ? group : g);
    }

    public synchronized void requestGroupInfo(long groupID, boolean refresh) {
        TaldelorGroup g = groups.get(groupID);
        int code = me == null ? NOT_LOGGED_IN : g == null ? INVALID : OK;
        if (code == OK) {
            searchList.put(groupID, g);
        }
        answer(GroupListener.class, "onRequestGroupInfo", code, g == null ? new TaldelorGroup(groupID) : g);
    }

    /** The logged-in user's groups. */
    public synchronized void requestGroupList() {
        ArrayList<TaldelorGroup> list = new ArrayList<TaldelorGroup>();
        for (TaldelorGroup g : groups.values()) {
            if (me != null && g.members.contains(me.user.userID)) {
                list.add(g);
                searchList.put(g.groupID, g);
            }
        }
        answer(GroupListener.class, "onGetGroupList", me == null ? NOT_LOGGED_IN : OK, list);
    }

    public synchronized void requestGroupMemberList(TaldelorGroup group, int pageIndex) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, false);
        ArrayList<TaldelorUser> all = new ArrayList<TaldelorUser>();
        ArrayList<TaldelorUser> page = new ArrayList<TaldelorUser>();
        for (int i = 0; code == OK && i < g.members.size() && i < (pageIndex + 1) * MEMBER_PAGE_SIZE; i++) {
            all.add(account(g.members.get(i)).user);
            if (i >= pageIndex * MEMBER_PAGE_SIZE) {
                page.add(account(g.members.get(i)).user);
            }
        }
        answer(GroupListener.class, "onGetGroupMemberList", code, all, page, g == null ? group : g, pageIndex);
    }

    public synchronized void joinGroup(TaldelorGroup group) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = me == null ? NOT_LOGGED_IN : g == null ? INVALID : OK;
        if (code == OK) {
            if (!g.members.contains(me.user.userID)) {
                g.members.add(me.user.userID);
            }
            searchList.put(g.groupID, g);
        }
        answer(GroupListener.class, "onJoinGroup", code, g == null ? group : g);
    }

    /** A member leaves; the owner cannot (hand the group over or dismiss it). */
    public synchronized void leaveGroup(TaldelorGroup group) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, false);
        if (code == OK && g.owner == me.user) {
            code = NOT_ALLOWED;
        }
        if (code == OK) {
            g.members.remove(me.user.userID);
        }
        answer(GroupListener.class, "onLeaveGroup", code, g == null ? group : g);
    }

    public synchronized void kickOutUser(TaldelorGroup group, TaldelorUser user) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, true);
        if (code == OK && (!g.members.contains(user.userID) || user.userID.equals(me.user.userID))) {
            code = INVALID;
        }
        if (code == OK) {
            g.members.remove(user.userID);
        }
        answer(GroupListener.class, "onKickOutUser", code, g == null ? group : g);
    }

    public synchronized void changeGroupowner(TaldelorGroup group, TaldelorUser user) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, true);
        if (code == OK && !g.members.contains(user.userID)) {
            code = INVALID;
        }
        if (code == OK) {
            g.owner = account(user.userID).user;
            g.members.remove(user.userID);
            g.members.add(0, user.userID);
        }
        answer(GroupListener.class, "onChangeGroupOwner", code, g == null ? group : g);
    }

    /** A member invites a user, who gets the notice at the next login. */
    public synchronized void inviteUserToGroup(TaldelorUser user, TaldelorGroup group, String text) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, false);
        notice(code, user.userID, TaldelorNotifyType.GroupInvite, text, false);
    }

    /** Asks the owner, who gets the notice at the next login. */
    public synchronized void requestJoinGroup(TaldelorGroup group, String text) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = me == null ? NOT_LOGGED_IN : g == null ? INVALID : OK;
        notice(code, code == OK ? g.owner.userID : null, TaldelorNotifyType.JoinGroupRequest, text, false);
    }

    /** The owner answers a request to join; agreeing adds the user. */
    public synchronized void replyJoinGroup(TaldelorUser user, TaldelorGroup group, String text, boolean agree) {
        TaldelorGroup g = groups.get(group.groupID);
        int code = check(g, true);
        if (code == OK && agree && !g.members.contains(user.userID)) {
            g.members.add(user.userID);
        }
        notice(code, user.userID, TaldelorNotifyType.JoinGroupReply, text, agree);
    }

    private void notice(int code, String to, TaldelorNotifyType type, String text, boolean agree) {
        TaldelorNotify notify = null;
        if (code == OK) {
            notify = new TaldelorNotify(type, me.user, text, agree);
            account(to).waiting.add(notify);
        }
        answer(GroupListener.class, "onSendNotify", code, notify);
    }

    public synchronized void resetGroupSearch() {
        searchList.clear();
    }

    public synchronized List<TaldelorGroup> getLocalGroupSearchList() {
        return new ArrayList<TaldelorGroup>(searchList.values());
    }

    private int check(TaldelorGroup g, boolean ownerOnly) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (g == null) {
            return INVALID;
        }
        boolean allowed = ownerOnly ? g.owner == me.user : g.members.contains(me.user.userID);
        return allowed ? OK : NOT_ALLOWED;
    }

    // ---- voice

    public synchronized int startTalk(TaldelorUser user, WhineMode mode, int maxDuration) {
        return talk(user, false, maxDuration);
    }

    public synchronized int startTalk(TaldelorGroup group, WhineMode mode, int maxDuration) {
        return talk(group, false, maxDuration);
    }

    public synchronized int startTalk(TaldelorRoom room, WhineMode mode, boolean realtime, int maxDuration) {
        return talk(room, realtime, maxDuration);
    }

    private int talk(TaldelorChatTarget target, boolean realtime, int maxDuration) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        if (talkTarget != null) {
            return BUSY;
        }
        talkTarget = target;
        talkRealtime = realtime;
        talkStart = SystemClock.uptimeMillis();
        talkMax = maxDuration;
        talkTimeout = null;
        if (maxDuration > 0) {
            talkTimeout = new Runnable() {
                @Override
                public void run() {
                    synchronized (TaldelorAPI.this) {
                        if (talkTimeout == this && talkTarget != null) {
                            finishTalk(TALK_TIME_OVER);
                        }
                    }
                }
            };
            handler.postDelayed(talkTimeout, maxDuration);
        }
        answer(ChatListener.class, "onStartTalk", OK, realtime, maxDuration, target);
        return OK;
    }

    /** Ends the talk into an audio message (sent with sendMessage); nothing to stop is no error. */
    public synchronized int stopTalk() {
        if (talkTarget != null) {
            finishTalk(OK);
        }
        return OK;
    }

    private void finishTalk(int code) {
        if (talkTimeout != null) {
            handler.removeCallbacks(talkTimeout);
        }
        long duration = SystemClock.uptimeMillis() - talkStart;
        TaldelorMessage m = new TaldelorMessage();
        m.type = TaldelorMessage.TYPE_AUDIO;
        m.sender = me.user;
        m.receiver = talkTarget;
        m.duration = talkMax > 0 ? Math.min(duration, talkMax) : duration;
        m.time = System.currentTimeMillis();
        m.downloaded = true;
        m.filePath = new File(dir("files"), "talk" + nextId++ + ".wav").getPath();
        talkTarget = null;
        answer(ChatListener.class, "onStopTalk", record(new File(m.filePath), m.duration) ? code : FILE_ERROR, m, talkRealtime);
    }

    /** The loudness heard while talking, 0..100. */
    public synchronized int getTalkingPower() {
        return talkTarget == null ? 0 : microphoneLevel;
    }

    /** Plays the record's audio (or the message's own file) for its length. */
    public synchronized int playMessage(TaldelorMessage message) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        TaldelorMessage m = find(message.dbId);
        long length = length(m == null ? message.filePath : m.filePath);
        if (length < 0) {
            return FILE_ERROR;
        }
        stopPlay();
        playEnd = new Runnable() {
            @Override
            public void run() {
                synchronized (TaldelorAPI.this) {
                    if (playEnd == this) {
                        playEnd = null;
                        answer(PlayListener.class, "onPlayStop", OK);
                    }
                }
            }
        };
        handler.postDelayed(playEnd, length);
        answer(PlayListener.class, "onPlayStart", OK, m == null ? message : m);
        return OK;
    }

    /** Nothing playing is no error. */
    public synchronized int stopPlay() {
        if (playEnd != null) {
            handler.removeCallbacks(playEnd);
            playEnd = null;
            answer(PlayListener.class, "onPlayStop", OK);
        }
        return OK;
    }

    /** A square tone of the microphone's loudness, 8-bit mono. */
    private static boolean record(File file, long ms) {
        int samples = (int) (ms * SAMPLE_RATE / 1000);
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        int swing = microphoneLevel * 127 / 100;
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + ((i / 10) % 2 == 0 ? swing : -swing)));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A WAV file's length in milliseconds, or -1. */
    private static long length(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        byte[] header = new byte[44];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.readFully(header);
        } catch (IOException e) {
            return -1;
        }
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        if (!"RIFF".equals(new String(header, 0, 4)) || b.getInt(28) <= 0) {
            return -1;
        }
        return b.getInt(40) * 1000L / b.getInt(28);
    }

    // ---- helpers

    private Account account(String userID) {
        Account account = accounts.get(userID);
        if (account == null) {
            account = new Account(userID);
            accounts.put(userID, account);
        }
        return account;
    }

    private TaldelorMessage store(TaldelorMessage m) {
        m.dbId = nextId++;
        me.messages.add(m);
        return m;
    }

    private TaldelorMessage find(long dbId) {
        for (TaldelorMessage m : me == null ? new ArrayList<TaldelorMessage>() : me.messages) {
            if (m.dbId == dbId) {
                return m;
            }
        }
        return null;
    }

    /** Who the record's conversation is with. */
    private TaldelorChatTarget conversation(TaldelorMessage m) {
        return m.receiver instanceof TaldelorUser && m.sender != me.user ? m.sender : m.receiver;
    }

    private ArrayList<TaldelorMessage> messagesWith(TaldelorChatTarget target) {
        ArrayList<TaldelorMessage> list = new ArrayList<TaldelorMessage>();
        for (TaldelorMessage m : me.messages) {
            if (conversation(m).key().equals(target.key())) {
                list.add(m);
            }
        }
        return list;
    }

    private static ArrayList<TaldelorMessage> unread(List<TaldelorMessage> messages) {
        ArrayList<TaldelorMessage> list = new ArrayList<TaldelorMessage>();
        for (TaldelorMessage m : messages) {
            if (m.status == TaldelorMessage.STATUS_UNREAD) {
                list.add(m);
            }
        }
        return list;
    }

    private void removeSession(String key) {
        for (int i = 0; i < me.sessions.size(); i++) {
            if (me.sessions.get(i).key().equals(key)) {
                me.sessions.remove(i);
                return;
            }
        }
    }

    /** Puts the session first: among those on top if it is one, else after them. */
    private void toTop(TaldelorChatTarget target) {
        removeSession(target.key());
        int at = 0;
        while (!me.pinned.contains(target.key()) && at < me.sessions.size()
                && me.pinned.contains(me.sessions.get(at).key())) {
            at++;
        }
        me.sessions.add(at, target);
    }

    private File dir(String name) {
        return new File(new File(context.getCacheDir(), "taldelor"), name);
    }

    /** Keeps a copy of the file with the service; its path there is the url. */
    private String upload(String path) {
        if (path == null) {
            return null;
        }
        File to = new File(dir("service"), nextId++ + "_" + new File(path).getName());
        return copy(new File(path), to) ? to.getPath() : null;
    }

    private static boolean copy(File from, File to) {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Calls the method of every listener of the type, later, on the main thread. */
    private void answer(final Class<? extends TaldelorListener> type, String name, final Object... args) {
        if (handler == null) {
            return;
        }
        Method method = null;
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name)) {
                method = m;
            }
        }
        final Method call = method;
        final ArrayList<TaldelorListener> to = new ArrayList<TaldelorListener>(listeners);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TaldelorListener listener : to) {
                    if (type.isInstance(listener)) {
                        try {
                            call.invoke(listener, args);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }
}
