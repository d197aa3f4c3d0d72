/*
 * Drives the KTChat facade end to end: login and logout, one-to-one messages with paging and
 * unread counts, blocking, groups, voice talks and playback, and the failure notifications. Every
 * outcome arrives as a "kt.chat." notification on the main looper. A single observer collects
 * these notifications into seen, so each check idles the looper and then searches that list by
 * name. Actions without a typed KTChat method go through the plugin executor by name, using a map
 * of parameters. Users get a running numeric suffix, because the chat service's state carries over
 * from one test to the next.
 */
package com.elmetia.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.chat.taldelor.TaldelorDataConverter;
import com.taldelor.api.TaldelorAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class KTChatTest {
    /**
     * Space-separated notification names, each registered with the "kt.chat." prefix in setUp; a
     * name that is missing here is never recorded, and expect on it would always fail.
     */
    private static final String NAMES = "blocklist.get.failed blocklist.get.success group.changeowner.failed"
            + " group.changeowner.success group.creat.failed group.creat.success group.dismiss.failed"
            + " group.dismiss.success group.join.failed group.join.success group.kickout.failed"
            + " group.kickout.success group.leave.failed group.leave.success group.receive.joingroup.invite"
            + " group.receive.joingroup.invite.agree group.receive.joingroup.invite.refuse"
            + " group.receive.joingroup.request groupinfo.modify.failed groupinfo.modify.success"
            + " groupinfo.request.failed groupinfo.request.success grouplist.get.success groupmemberlist.get.failed"
            + " groupmemberlist.get.success groups.search.failed groups.search.success init.failed init.success"
            + " message.markasread.success message.play.failed message.play.started message.play.stopped"
            + " message.receive_success message.send.failed message.send.success messages.download.failed"
            + " messages.download.success messages.load.failed messages.load.success sessionlist.get.success"
            + " talk.start.failed talk.started talk.stop.time.over talk.stopped user.block.failed"
            + " user.block.success user.login.failed user.login.success user.logout.success"
            + " user.unblock.failed user.unblock.success userinfo.get.failed userinfo.get.success";
    /** The stand-in chat service outlives a test: each test has users of its own. */
    private static int nextUser;

    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<Notification> seen = new ArrayList<Notification>();
    /**
     * Records every notification in arrival order; tearDown removes it, so a later test's observer
     * does not fill this list.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object notification) {
            seen.add((Notification) notification);
        }
    };

    @Before
    public void setUp() {
        for (String name : NAMES.split(" ")) {
            NotificationCenter.addObserver(observer, "kt.chat." + name);
        }
        // The looper is idled after init so that init.success is already in seen when a test
        // starts.
        KTChat.init(context);
        idle();
    }

    @After
    public void tearDown() {
        NotificationCenter.removeObserver(observer);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idles the looper first, so notifications that were posted but not yet delivered are counted.
     */
    private List<Notification> all(String name) {
        idle();
        ArrayList<Notification> found = new ArrayList<Notification>();
        for (Notification n : seen) {
            if (n.isName("kt.chat." + name)) {
                found.add(n);
            }
        }
        return found;
    }

    /** The latest notification of the name, which must have come since the last clear. */
    private Notification expect(String name) {
        // Uses the last match, so an older notification of the same name is ignored if a newer one
        // has come; seen is cleared before the action to make sure the match is fresh.
        List<Notification> found = all(name);
        assertFalse(name, found.isEmpty());
        return found.get(found.size() - 1);
    }

    private Object got(String name) {
        return expect(name).object;
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
     * keysAndValues[i + 1].
     */
    private Object run(String action, Object... keysAndValues) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Calls the plugin action by name and then idles, so its notifications are in seen when
        // run returns.
        Object result = KTPluginExecutor.execute(context, KTPluginExecutor.pluginNamed(context, "taldelor"),
                action, params, null);
        idle();
        return result;
    }

    /**
     * Renames the given array in place with a counter shared across tests: with nextUser at 4,
     * users("alice", "bob") returns alice5 and bob6.
     */
    private String[] users(String... names) {
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i] + (++nextUser);
        }
        return names;
    }

    /**
     * Clears seen first, so expect only matches notifications from this login, including messages
     * that were waiting for the user.
     */
    private void login(String id) {
        seen.clear();
        KTChat.login(context, id, "pw");
        idle();
    }

    private static KTChatUser user(String id) {
        KTChatUser user = new KTChatUser();
        user.userId = id;
        return user;
    }

    private KTChatMessage text(KTChatTarget to, String text) {
        KTChatMessage message = new KTChatMessage();
        message.sender = KTChat.currentLoginUser(context);
        message.receiver = to;
        message.text = text;
        return message;
    }

    /**
     * Clears seen so that got returns this request's page and not an earlier one.
     */
    private ArrayList<KTChatMessage> load(KTChatTarget target, boolean refresh) {
        seen.clear();
        KTChat.requestMessages(context, target, refresh);
        return (ArrayList<KTChatMessage>) got("messages.load.success");
    }

    private List<String> ids(Object targets) {
        ArrayList<String> ids = new ArrayList<String>();
        for (KTChatTarget target : (List<KTChatTarget>) targets) {
            ids.add(target.getId());
        }
        return ids;
    }

    /**
     * Creates the group as the current login and returns the service's copy from
     * group.creat.success; that copy, not the local object, carries the id and owner.
     */
    private KTChatGroup group(String name) {
        KTChatGroup group = new KTChatGroup();
        group.name = name;
        run("createGroup", "group", group);
        return (KTChatGroup) got("group.creat.success");
    }

    @Test
    public void initStartsWithTheConfiguredKeyAndRefusesAMissingOrUndecryptableOne() throws Exception {
        assertTrue(KTChat.isAvailable(context));
        assertNotNull(expect("init.success"));
        assertEquals("taldelor-elmetia-demo", TaldelorDataConverter.decrypt(context.getString(
                com.elmetia.res.R.string.kt_chat_app_key)));
        // Each of the two keys must produce init.failed and must not produce init.success.
        for (String key : new String[]{"", "not-a-key"}) {
            seen.clear();
            KTChatConfig config = new KTChatConfig();
            config.appKey = key;
            run("initWithConfig", "config", config);
            assertNotNull(expect("init.failed"));
            assertTrue(all("init.success").isEmpty());
        }
    }

    @Test
    public void logsInAndOutWithTheCurrentUserItsStatusAndUserInfo() {
        String[] u = users("alice", "bob");
        // Logging in as bob first registers that user; the second login as alice then replaces the
        // session with no logout in between.
        login(u[1]);
        KTChat.login(context, u[0], "secret");
        assertEquals(u[0], ((KTChatUser) got("user.login.success")).userId);
        // loginStatus is 1 while a user is logged in, and drops to 0 after logout below.
        assertEquals(1, KTChat.loginStatus(context));
        assertEquals(u[0], KTChat.currentLoginUser(context).userId);

        KTChat.requestUserInfo(context, user(u[1]));
        KTChatUser bob = (KTChatUser) got("userinfo.get.success");
        assertEquals(u[1], bob.userId);
        assertFalse(bob.isBlocked);

        KTChat.logout(context);
        // Code 0 on the first logout, in contrast to 600 when already logged out in
        // whileLoggedOutOrWithAWrongPasswordCallsFail.
        assertEquals(0, expect("user.logout.success").code);
        assertEquals(0, KTChat.loginStatus(context));
        assertNull(KTChat.currentLoginUser(context));
    }

    @Test
    public void messagesWaitForTheReceiverWhoPagesReadsDownloadsAndDeletesThem() throws Exception {
        String[] u = users("alice", "bob", "carol");
        login(u[0]);
        for (int i = 1; i <= 12; i++) {
            KTChatMessage message = text(user(u[1]), "hi " + i);
            KTChat.sendMessage(context, message);
            // recordId is set on the caller's object during sendMessage itself, before any idle.
            assertNotNull(message.recordId);
        }
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg".getBytes());
        KTChatMessage image = text(user(u[1]), null);
        image.type = 2;
        image.media = new KTChatMedia();
        image.media.path = photo.getPath();
        KTChat.sendMessage(context, image);
        List<Notification> sent = all("message.send.success");
        // Twelve texts plus one image give 13 success notifications; index 12 is the image, whose
        // returned copy has status 4 and a server messageId.
        assertEquals(13, sent.size());
        KTChatMessage last = (KTChatMessage) sent.get(12).object;
        assertEquals(image.recordId, last.recordId);
        assertEquals(4, last.status);
        assertNotNull(last.messageId);

        // Messages sent to bob while he was offline are delivered as receive notifications during
        // this login.
        login(u[1]); // what waited arrives with the login
        List<Notification> received = all("message.receive_success");
        assertEquals(13, received.size());
        KTChatUser alice = user(u[0]);
        assertEquals(u[0], ((KTChatMessage) received.get(0).object).sender.getId());
        assertEquals(13, KTChat.unreadMessageCount(context, alice));
        assertEquals(13, run("totalUnreadMessageCount"));

        KTChatMessage photoMessage = (KTChatMessage) received.get(12).object;
        assertEquals(KTChatMedia.STATUS_DOWNLOAD_DEFAULT, photoMessage.media.status);
        // The received copy points to a local path that does not exist until downloadMessage
        // fetches the bytes.
        assertFalse(new File(photoMessage.media.path).exists());
        KTChat.downloadMessage(context, photoMessage);
        KTChatMessage downloaded = (KTChatMessage) got("messages.download.success");
        assertArrayEquals("jpeg".getBytes(), Files.readAllBytes(new File(downloaded.media.path).toPath()));

        // pages of 10, an older page on each refresh; opening or closing the session starts again
        assertEquals(10, load(alice, false).size());
        // The first load returns the newest 10; a refresh prepends the older 3, giving 13 with "hi
        // 1" first.
        ArrayList<KTChatMessage> messages = load(alice, true);
        assertEquals(13, messages.size());
        assertEquals("hi 1", messages.get(0).text);
        // Activating or deactivating the session resets paging, so the next non-refresh load is
        // back to 10.
        run("activateSession", "target", alice);
        assertEquals(10, load(alice, false).size());
        assertEquals(13, load(alice, true).size());
        KTChat.deactivateSession(context, alice);
        assertEquals(10, load(alice, false).size());

        KTChat.markMessageAsRead(context, messages.get(0));
        assertSame(messages.get(0), got("message.markasread.success"));
        // Reading one message takes the unread count from 13 to 12; markMessagesAsRead clears the
        // rest.
        assertEquals(12, KTChat.unreadMessageCount(context, alice));
        KTChat.markMessagesAsRead(context, alice);
        assertEquals(0, KTChat.unreadMessageCount(context, alice));
        KTChat.deleteMessage(context, messages.get(12));
        // messages.get(12) is the image, the newest message, so after deleting it "hi 12" is the
        // last.
        assertEquals("hi 12", ((KTChatMessage) run("lastMessage", "target", alice)).text);

        // sessions: latest first, or put on top
        KTChat.sendMessage(context, text(user(u[2]), "hello"));
        run("requestSessionList");
        // The session to carol was touched last, so it comes first until moveSessionToTop lifts
        // alice's session.
        assertEquals(Arrays.asList(u[2], u[0]), ids(got("sessionlist.get.success")));
        run("moveSessionToTop", "target", alice);
        run("requestSessionList");
        assertEquals(Arrays.asList(u[0], u[2]), ids(got("sessionlist.get.success")));
        run("deleteSession", "target", user(u[2]), "removeMessages", true);
        run("deleteMessages", "target", alice);
        seen.clear();
        KTChat.requestMessages(context, alice, false);
        // Once all of alice's messages are deleted, loading her session fails rather than
        // returning an empty page.
        assertNotNull(expect("messages.load.failed"));
        run("requestSessionList");
        // Deleting carol's session with removeMessages leaves only alice's session in the list.
        assertEquals(Arrays.asList(u[0]), ids(got("sessionlist.get.success")));
    }

    @Test
    public void aBlockedUserCannotWriteUntilUnblocked() {
        String[] u = users("alice", "bob");
        login(u[1]);
        login(u[0]);
        // Blocking takes effect in alice's session, and the blocked flag then shows in
        // userinfo.get.success.
        KTChat.blockUser(context, user(u[1]));
        assertEquals(u[1], ((KTChatUser) got("user.block.success")).userId);
        KTChat.requestUserInfo(context, user(u[1]));
        assertTrue(((KTChatUser) got("userinfo.get.success")).isBlocked);
        run("requestBlockedList");
        assertEquals(Arrays.asList(u[1]), ids(got("blocklist.get.success")));

        login(u[1]);
        KTChat.sendMessage(context, text(user(u[0]), "hey"));
        // Status 5 marks a failed send; alice's next login below brings no message from bob.
        assertEquals(5, ((KTChatMessage) got("message.send.failed")).status);
        login(u[0]);
        assertTrue(all("message.receive_success").isEmpty());

        run("unblockUser", "user", user(u[1]));
        assertNotNull(expect("user.unblock.success"));
        run("requestBlockedList");
        assertNotNull(expect("blocklist.get.failed")); // an empty list is reported as a failure
        // A second unblock of the same user fails, because the user is no longer on the block
        // list.
        run("unblockUser", "user", user(u[1]));
        assertNotNull(expect("user.unblock.failed"));
    }

    @Test
    public void groupsAreCreatedJoinedByInviteOrRequestHandedOverAndDismissed() {
        String[] u = users("alice", "bob", "carol");
        login(u[2]);
        login(u[0]);
        KTChatGroup group = group("Raid");
        assertEquals(u[0], group.owner.userId);
        // The second argument is passed as true; the assertion only checks the stored name.
        KTChat.requestGroupInfo(context, group.getId(), true);
        assertEquals("Raid", ((KTChatGroup) got("groupinfo.request.success")).name);
        group.name = "Night raid";
        run("requestModifyGroupInfo", "group", group);
        assertEquals("Night raid", ((KTChatGroup) got("groupinfo.modify.success")).displayName());
        run("inviteUserToGroup", "group", group, "user", user(u[1]), "inviteMessage", "join us");

        login(u[1]);
        // The invite notification carries an array of the inviting user and the invite text.
        Object[] invite = (Object[]) got("group.receive.joingroup.invite");
        assertEquals(u[0], ((KTChatUser) invite[0]).userId);
        assertEquals("join us", invite[1]);
        run("joinGroup", "group", group);
        // memberCount counts the owner, so the owner plus bob gives 2.
        assertEquals(2, ((KTChatGroup) got("group.join.success")).memberCount);

        login(u[2]);
        run("requestJoinGroup", "group", group, "reqMessage", "let me in");
        login(u[0]);
        // Carol's request waits until alice, the owner, logs in; agreeing adds her as the third
        // member.
        assertEquals("let me in", ((Object[]) got("group.receive.joingroup.request"))[1]);
        run("replyJoinGroup", "group", group, "user", user(u[2]), "agreeMsg", "welcome", "isAgree", true);
        run("requestGroupMemberList", "group", group, "pageIndex", 0);
        assertEquals(Arrays.asList(u[0], u[1], u[2]), ids(got("groupmemberlist.get.success")));
        run("requestGroupMemberList", "group", group, "pageIndex", 1);
        // Page 0 holds all three members, so page 1 fails, and its notification's arg is 1.
        assertEquals(1, expect("groupmemberlist.get.failed").arg);

        run("kickoutUser", "group", group, "user", user(u[2]));
        // The count goes from 3 to 2 after the kick, and to 1 after alice, no longer the owner,
        // leaves below.
        assertEquals(2, ((KTChatGroup) got("group.kickout.success")).memberCount);
        run("changeGroupOwner", "group", group, "user", user(u[1]));
        assertEquals(u[1], ((KTChatGroup) got("group.changeowner.success")).owner.userId);
        run("requestGroupList");
        assertEquals(Arrays.asList(group.getId()), ids(got("grouplist.get.success")));
        run("getLocalGroupSearchList");
        assertEquals(Arrays.asList(group.getId()), ids(got("groups.search.success")));
        run("resetGroupSearch");
        // After resetGroupSearch the local search list is empty, and an empty list is reported as
        // failure.
        run("getLocalGroupSearchList");
        assertNotNull(expect("groups.search.failed"));
        run("leaveGroup", "group", group);
        assertEquals(1, ((KTChatGroup) got("group.leave.success")).memberCount);

        login(u[2]);
        // Carol learns of the agreement, with the owner and the agree message, only when she next
        // logs in.
        Object[] reply = (Object[]) got("group.receive.joingroup.invite.agree");
        assertEquals(u[0], ((KTChatUser) reply[0]).userId);
        assertEquals("welcome", reply[1]);
        login(u[1]);
        run("dismissGroup", "group", group);
        assertNotNull(expect("group.dismiss.success"));
        KTChat.requestGroupInfo(context, group.getId(), true);
        // After the dismissal, the group's info can no longer be requested.
        assertNotNull(expect("groupinfo.request.failed"));
    }

    @Test
    public void aJoinRequestIsNoInviteAndARefusalNoAgreement() {
        String[] u = users("alice", "carol");
        login(u[0]);
        KTChatGroup group = group("Raid");
        login(u[1]);
        run("requestJoinGroup", "group", group, "reqMessage", "let me in");
        login(u[0]);
        assertEquals("let me in", ((Object[]) got("group.receive.joingroup.request"))[1]);
        // A join request must not also show up as an invite to the owner.
        assertTrue(all("group.receive.joingroup.invite").isEmpty());
        run("replyJoinGroup", "group", group, "user", user(u[1]), "agreeMsg", "full", "isAgree", false);
        login(u[1]);
        // The refusal arrives as invite.refuse carrying the reply text, and no agree notification
        // is sent.
        assertEquals("full", ((Object[]) got("group.receive.joingroup.invite.refuse"))[1]);
        assertTrue(all("group.receive.joingroup.invite.agree").isEmpty());
    }

    @Test
    public void talksBecomeAudioMessagesAsLongAsTheTalkThatArePlayedForTheirLength() {
        String[] u = users("alice", "bob");
        // The static microphone level is what talkingPower reports while a talk runs; the value
        // stays set after the test.
        TaldelorAPI.microphoneLevel = 40;
        login(u[0]);
        KTChat.startTalk(context, user(u[1]), 0, false, 60000);
        assertEquals(u[1], ((KTChatTarget) got("talk.started")).getId());
        assertEquals(40, KTChat.talkingPower(context));
        // Idling the looper by 1500 ms of its clock becomes the voice message's duration of 1500.
        idleFor(1500);
        KTChat.stopTalk(context);
        KTChatMessage voice = (KTChatMessage) got("talk.stopped");
        assertEquals(1, voice.type);
        assertEquals(1500, voice.media.duration);
        // talkingPower drops back to 0 once the talk has stopped.
        assertEquals(0, KTChat.talkingPower(context));
        KTChat.sendMessage(context, voice);
        assertEquals(voice.recordId, ((KTChatMessage) got("message.send.success")).recordId);

        // a group talk and a room talk stop by themselves when their time is over
        KTChatGroup group = group("Squad");
        KTChat.startTalk(context, group, 0, false, 60000);
        // The talk.started object keeps the target's concrete class, here KTChatGroup.
        assertSame(KTChatGroup.class, got("talk.started").getClass());
        KTChat.stopTalk(context);
        KTChatTarget room = new KTChatTarget();
        room.id = "lobby";
        // A room talk with a 2000 ms limit that is idled for 2500 ms ends by itself, and the
        // resulting message is capped at 2000.
        KTChat.startTalk(context, room, 0, true, 2000);
        assertEquals("lobby", ((KTChatTarget) got("talk.started")).getId());
        idleFor(2500);
        assertEquals(2000, ((KTChatMessage) got("talk.stop.time.over")).media.duration);

        login(u[1]);
        KTChatMessage heard = (KTChatMessage) got("message.receive_success");
        assertEquals(1500, heard.media.duration);
        KTChat.downloadMessage(context, heard);
        heard = (KTChatMessage) got("messages.download.success");
        KTChat.playMessage(context, heard);
        assertEquals(heard.recordId, ((KTChatMessage) got("message.play.started")).recordId);
        // Playback of the 1500 ms message has not stopped at 1400 ms and has stopped after another
        // 100 ms.
        idleFor(1400);
        assertTrue(all("message.play.stopped").isEmpty());
        idleFor(100);
        assertNotNull(expect("message.play.stopped"));
        seen.clear();
        KTChat.playMessage(context, heard);
        // stopPlay ends playback at once, with the same stopped notification.
        KTChat.stopPlay(context);
        assertNotNull(expect("message.play.stopped"));
    }

    @Test
    public void whileLoggedOutOrWithAWrongPasswordCallsFail() {
        String[] u = users("alice", "bob");
        login(u[0]);
        KTChat.logout(context);
        KTChat.logout(context);
        // The second logout, made while already logged out, still reports success but with code
        // 600.
        assertEquals(600, expect("user.logout.success").code); // logged out already
        KTChat.login(context, u[0], "wrong");
        // A wrong password fails with code 3 and leaves the status at logged out.
        assertEquals(3, expect("user.login.failed").code);
        assertEquals(0, KTChat.loginStatus(context));

        KTChatMessage message = text(user(u[1]), "hi");
        KTChat.sendMessage(context, message);
        // The failed notification carries the very object that was passed in, with its status set
        // to 5.
        assertSame(message, got("message.send.failed"));
        assertEquals(5, message.status);
        KTChat.blockUser(context, user(u[1]));
        KTChat.startTalk(context, user(u[1]), 0, false, 60000);
        KTChat.requestUserInfo(context, user(u[1]));
        run("requestBlockedList");
        run("createGroup", "group", new KTChatGroup());
        for (String name : new String[]{"user.block.failed", "talk.start.failed", "userinfo.get.failed",
                "blocklist.get.failed", "group.creat.failed"}) {
            assertNotNull(expect(name));
        }
    }

    @Test
    public void groupsRefuseStrangersAndTheOwnerCannotLeave() throws Exception {
        String[] u = users("alice", "bob");
        login(u[0]);
        KTChatGroup group = group("Raid");
        run("leaveGroup", "group", group);
        // The creator is the owner, and the owner's leave request fails.
        assertNotNull(expect("group.leave.failed"));
        KTChatGroup unknown = new KTChatGroup();
        // The id is stored in the converter's encrypted form, as group ids are; the number matches
        // no group here.
        unknown.id = TaldelorDataConverter.encrypt("987654321");
        run("joinGroup", "group", unknown);
        assertNotNull(expect("group.join.failed"));

        login(u[1]);
        KTChat.requestUserInfo(context, user("nobody" + u[1]));
        assertNotNull(expect("userinfo.get.failed"));
        // Bob is not a member, so sending to the group and each owner action on it fail.
        KTChat.sendMessage(context, text(group, "hi all"));
        run("requestModifyGroupInfo", "group", group);
        run("kickoutUser", "group", group, "user", user(u[0]));
        run("changeGroupOwner", "group", group, "user", user(u[1]));
        run("dismissGroup", "group", group);
        for (String name : new String[]{"message.send.failed", "groupinfo.modify.failed", "group.kickout.failed",
                "group.changeowner.failed", "group.dismiss.failed"}) {
            assertNotNull(expect(name));
        }
    }

    @Test
    public void mediaWithoutFilesAndASecondTalkFail() {
        String[] u = users("alice", "bob");
        login(u[0]);
        KTChatMessage image = text(user(u[1]), null);
        image.type = 2;
        image.media = new KTChatMedia();
        image.media.path = new File(context.getCacheDir(), "gone.jpg").getPath();
        KTChat.sendMessage(context, image);
        // A media path with no file behind it makes the send fail with status 5, and playing it
        // fails as well.
        assertEquals(5, ((KTChatMessage) got("message.send.failed")).status);
        KTChat.playMessage(context, image);
        assertNotNull(expect("message.play.failed"));
        KTChatMessage text = text(user(u[1]), "hi");
        KTChat.sendMessage(context, text);
        // A plain text message has nothing to download, so downloading it fails.
        KTChat.downloadMessage(context, text);
        assertNotNull(expect("messages.download.failed"));

        KTChat.startTalk(context, user(u[1]), 0, false, 60000);
        KTChat.startTalk(context, user(u[1]), 0, false, 60000);
        // A second talk while one is running fails with the API's BUSY code.
        assertEquals(TaldelorAPI.BUSY, expect("talk.start.failed").code);
    }
}
