/*
 * Bridges the host plugin framework to the Taldelor chat SDK. Each action method takes a Context,
 * a parameter map and a deferred callback; it reads named entries from the map, converts host chat
 * types to SDK types through TaldelorDataConverter and calls the TaldelorAPI singleton. Results go
 * back as named notifications through postNotification, and no method uses the deferred callback.
 * For many requests a return of -1 is treated as accepted, with the real outcome delivered later
 * to the listeners registered in initListeners, while other returns are posted at once as
 * failures. initWithConfig has to succeed first, because it initializes the SDK and only then
 * attaches those listeners; a few query methods return their values directly instead of posting.
 */
package com.lanvotec.plugin.chat.taldelor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorNotifyType;
import com.taldelor.api.TaldelorRoom;
import com.taldelor.api.TaldelorUser;
import com.taldelor.api.WhineMode;
import com.taldelor.api.listener.ChatListener;
import com.taldelor.api.listener.GroupListener;
import com.taldelor.api.listener.LoginListener;
import com.taldelor.api.listener.NotifyListener;
import com.taldelor.api.listener.PlayListener;
import com.taldelor.api.listener.UserListener;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.chat.taldelor.res.ResourceIds;
import com.lanvotec.util.KTLog;
import com.elmetia.chat.KTChatConfig;
import com.elmetia.chat.KTChatGroup;
import com.elmetia.chat.KTChatMessage;
import com.elmetia.chat.KTChatTarget;
import com.elmetia.chat.KTChatUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; all chat state lives in the TaldelorAPI singleton, so every method
 * reaches it through getInstance() instead of a stored field.
 */
public class KTPluginTaldelor extends KTPlugin{

	/**
	 * When true, sendMessage logs every outgoing converted message before handing it to the SDK.
	 */
	public static final boolean VERBOSE=true;

	public KTPluginTaldelor(){

	}
	
	@Override
	public void onCreate(Context context){
		// Resource ids must be loaded here before any getter below reads values from ResourceIds.
		ResourceIds.loadIds(context);
	}
	
	
	@Override
	public String getName(Context context) {
		return context.getString(ResourceIds.Strings.propName);
	}

	@Override
	public String getCategory(Context context) {
		return context.getString(ResourceIds.Strings.propCategory);
	}

	@Override
	public int getPriority(Context context) {
		// Priority is read from an integer resource, so it can change without touching code.
		return context.getResources().getInteger(ResourceIds.Integers.taldelorPropPriority);
	}

	@Override
	public String getVersion(Context context) {
		return context.getString(ResourceIds.Strings.propVersion);
	}

	@Override
	public Object property(Context context, String propertyName) {
		// No properties are exposed; every property name yields null.
		return null;
	}

	@Override
	public ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> infos) {
		// Reports no integration errors and returns null rather than an empty list.
		return null;
	}

	@Override
	public String localizedName(Context context) {
		// Uses the same string resource as getName, so the localized name and the plain name are
		// identical.
		return context.getString(ResourceIds.Strings.propName);
	}

	/**
	 * Initializes the SDK with the app key from the "config" entry and reports the outcome only
	 * through kt.chat.init.success or kt.chat.init.failed; nothing is returned to the caller.
	 */
	public void initWithConfig(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatConfig chatConfig = (KTChatConfig) methodParams.get("config");
		// A missing config or a blank key fails before any decryption is attempted.
		if (chatConfig == null||TextUtils.isEmpty(chatConfig.appKey)) {
			postNotification("kt.chat.init.failed",0,0,null);
			return;
		}
		String appKey = null;
		// If decrypt throws, appKey stays null and the emptiness check below posts the failure
		// instead.
		try {
			appKey = TaldelorDataConverter.decrypt(chatConfig.appKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(TextUtils.isEmpty(appKey)){
			postNotification("kt.chat.init.failed",0,0,null);
			return;
		}
		
		// A separate final copy is needed because appKey is reassigned inside the try block, so
		// the anonymous callback cannot capture it directly.
		final String finalAppKey = appKey;
		// Posting to a Handler on the main looper makes init run on the main thread, and always
		// after this method has returned, even when it is called from the main thread.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				TaldelorAPI api = TaldelorAPI.getInstance();
				int initCode = api.init(context, finalAppKey);
				// Only a zero init code leads to setMsgReadincrement and listener registration, so
				// callbacks are never attached to an SDK whose init returned non-zero.
				if(initCode==0){
					api.setMsgReadincrement(10);
					initListeners();
					postNotification("kt.chat.init.success",0,0,null);
				}else {
					postNotification("kt.chat.init.failed",0,0,null);
				}
				// Returning false lets the Handler's own handleMessage run too; for a plain
				// Handler that does nothing.
				return false;
			}
		});
		handler.sendEmptyMessage(0);
	}

	/**
	 * Registers one listener of each SDK kind: login, user, chat, play, notify and group. Each
	 * callback turns an SDK event into a host notification, usually choosing the success or failed
	 * name by whether the code is zero and converting the payload with TaldelorDataConverter.
	 * Callbacks with empty bodies post nothing.
	 */
	private void initListeners() {
		TaldelorAPI api = TaldelorAPI.getInstance();
		api.addListener(new LoginListener() {
			
			@Override
			public void onReconnecting(int code, TaldelorUser arg1) {
				
			}
			
			@Override
			public void onLogout(int code) {
				// Codes 0 and 600 both count as a successful logout; any other code posts logout
				// failed, with the code in the first integer slot.
				boolean logoutSuccess = code==0||code==600;
				postNotification(logoutSuccess?"kt.chat.user.logout.success":"kt.chat.user.logout.failed", code, 0, null);
			}
			
			@Override
			public void onLogin(int code, TaldelorUser user) {
				// Codes 0, 5 and 6 are all treated as success, so a login reporting 5 still posts
				// success and starts offline message retrieval.
				boolean loginSuccess = code==0||code==5||code==6;
				if(loginSuccess){
					postNotification("kt.chat.user.login.success", code, 0, TaldelorDataConverter.toKTUser(user));
					// Offline message retrieval starts only after the success notification has
					// been posted.
					api.beginRcvOfflineMessge();
				}else{
					postNotification("kt.chat.user.login.failed", code, 0, TaldelorDataConverter.toKTUser(user));
				}
			}
		});
		api.addListener(new UserListener() {
			
			@Override
			public void onSearchUserList(int arg0, List<TaldelorUser> arg1, int arg2) {
				
			}
			
			@Override
			public void onRequestUserInfo(int code, TaldelorUser taldelorUser) {
				boolean success=code==0;
				// The user is converted for both outcomes, so the failed notification also carries
				// a payload.
				postNotification(success?"kt.chat.userinfo.get.success":"kt.chat.userinfo.get.failed", code, 0, TaldelorDataConverter.toKTUser(taldelorUser));
			}
			
			@Override
			public void onRemoveFriend(int arg0, TaldelorUser arg1) {
				
			}
			
			@Override
			public void onRemoveBlocked(int code, TaldelorUser user) {
				boolean success = code==0;
				postNotification(success?"kt.chat.user.unblock.success":"kt.chat.user.unblock.failed", code, 0, TaldelorDataConverter.toKTUser(user));
			}
			
			@Override
			public void onModifyUserInfo(int arg0, TaldelorUser arg1) {
				
			}
			
			@Override
			public void onGetProfile(int arg0, TaldelorUser arg1) {
				
			}
			
			@Override
			public void onGetFriendList(int arg0, List<TaldelorUser> arg1) {
				
			}
			
			@Override
			public void onGetBlockedList(int code, List<TaldelorUser> list) {
				boolean success = code==0;
				if(success){
					// A zero code with a null or empty list is still posted as failed, so
					// consumers never receive an empty success list.
					if(list!=null&&!list.isEmpty()){
						ArrayList<KTChatUser> ret = new ArrayList<KTChatUser>();
						for (TaldelorUser user : list) {
							ret.add(TaldelorDataConverter.toKTUser(user));
						}
						postNotification("kt.chat.blocklist.get.success", code, 0, ret);
					}else{
						postNotification("kt.chat.blocklist.get.failed", code, 0, null);
					}
				}else{
					postNotification("kt.chat.blocklist.get.failed", code, 0, null);
				}
			}
			
			@Override
			public void onAddFriend(int arg0, TaldelorUser arg1) {
				
			}
			
			@Override
			public void onAddBlocked(int code, TaldelorUser user) {
				boolean success = code==0;
				postNotification(success?"kt.chat.user.block.success":"kt.chat.user.block.failed", code, 0, TaldelorDataConverter.toKTUser(user));
			}
		});
		api.addListener(new ChatListener() {
			
			@Override
			public void onSendMessage(int code, TaldelorMessage message) {
				boolean success = code==0;
				// Both outcomes carry the converted message, so a consumer can match the result to
				// the message it sent.
				postNotification(success?"kt.chat.message.send.success":"kt.chat.message.send.failed", code, 0, TaldelorDataConverter.toKTMessage(message));
			}
			
			@Override
			public void onReport(int arg0, TaldelorMessage arg1) {
				
			}
			
			@Override
			public void onReleaseMessage(int arg0) {
				
			}
			
			@Override
			public void onReceiveMessage(int code, TaldelorMessage message) {
				boolean success = code==0;
				// These names use underscores ("receive_success", "receive_failed") where most
				// others use dots; subscribers must use them exactly.
				postNotification(success?"kt.chat.message.receive_success":"kt.chat.message.receive_failed", code, 0, TaldelorDataConverter.toKTMessage(message));
			}
			
			@Override
			public void onGetMessageList(int code, int size) {
				boolean success = code==0;
				if(success){
					// The message count goes in the second integer slot only on success; failure
					// posts 0 there.
					postNotification("kt.chat.messages.get.success", code, size, null);
				}else{
					postNotification("kt.chat.messages.get.failed", code, 0, null);
				}
			}
			
			@Override
			public void onGetCustomerService(int arg0, TaldelorUser arg1, int arg2,
					String arg3) {
				
			}
			
			@Override
			public void onDownloadMessage(int code, TaldelorMessage message) {
				boolean success = code==0;
				postNotification(success?"kt.chat.messages.download.success":"kt.chat.messages.download.failed", code, 0, TaldelorDataConverter.toKTMessage(message));
			}
			
			@Override
			public void onDecodeMessage(int arg0, TaldelorMessage arg1) {
			}

			@Override
			public void onStopTalk(int code, TaldelorMessage message, boolean flag) {
				// Code 0 posts stopped, 807 posts time over, and every other code posts stop
				// failed; all three carry the converted message.
				switch (code) {
				case 0: {
					postNotification("kt.chat.talk.stopped", code, 0, TaldelorDataConverter.toKTMessage(message));
				}
					break;
				case 807:{
					postNotification("kt.chat.talk.stop.time.over", code, 0, TaldelorDataConverter.toKTMessage(message));
				}
					break;
				default:{
					postNotification("kt.chat.talk.stop.failed", code, 0, TaldelorDataConverter.toKTMessage(message));
				}
					break;
				}
			}

			@Override
			public void onStartTalk(int code, boolean flag, int ms, TaldelorChatTarget chatTarget) {
				boolean success = code==0;
				// The payload is the converted chat target rather than a message, so consumers
				// learn which target the talk was started for.
				postNotification(success?"kt.chat.talk.started":"kt.chat.talk.start.failed", code, 0, TaldelorDataConverter.toKTTarget(chatTarget));
			}

			@Override
			public void onOutputAudioData(byte[] arg0) {
			}
		});
		api.addListener(new PlayListener() {
			
			@Override
			public void onPlayStop(int code) {
				boolean success = code==0;
				// Neither outcome carries a payload; only the code tells failures apart.
				postNotification(success?"kt.chat.message.play.stopped":"kt.chat.message.play.stop.failed", code, 0, null);
			}
			
			@Override
			public void onPlayStartReal(int arg0, long arg1, String arg2) {
				
			}
			
			@Override
			public void onPlayStart(int code, TaldelorMessage message) {
				boolean success = code==0;
				// Both outcomes carry the converted message so the consumer can tell which message
				// started or failed to play.
				postNotification(success?"kt.chat.message.play.started":"kt.chat.message.play.failed", code, 0, TaldelorDataConverter.toKTMessage(message));
			}
			
			@Override
			public void onPlaying(int arg0, int arg1) {
				
			}
			
		});
		api.addListener(new NotifyListener() {
			
			@Override
			public void onSendMessage(int arg0, TaldelorMessage arg1) {
				
			}
			
			@Override
			public void onRemoveFriend(int arg0, TaldelorUser arg1) {
				
			}
			
			@Override
			public void onReceiveNotify(int arg0, TaldelorNotify message) {
				// The sender target is cast to TaldelorUser before conversion. Notify types other
				// than the three checked below post nothing.
				TaldelorNotifyType notifyType = message.getType();
				TaldelorChatTarget fromTarget = message.getSender();
				String description = message.getText();
				KTChatUser fromUser = TaldelorDataConverter.toKTUser((TaldelorUser)fromTarget);
				if (notifyType.equals(TaldelorNotifyType.GroupInvite)) {
					// Each payload is a two-element Object array holding the sender user and the
					// notify text, in that order.
					postNotification("kt.chat.group.receive.joingroup.invite", 0, 0, new Object[] {fromUser, description });
				} else if (notifyType.equals(TaldelorNotifyType.JoinGroupRequest)) {
					postNotification("kt.chat.group.receive.joingroup.request", 0, 0, new Object[] {fromUser, description });
				} else if (notifyType.equals(TaldelorNotifyType.JoinGroupReply)) {
					// Join replies are split by isAgree into separate agree and refuse
					// notifications.
					if (message.isAgree()) {
						postNotification("kt.chat.group.receive.joingroup.invite.agree", 0, 0, new Object[] {fromUser, description });
					} else {
						postNotification("kt.chat.group.receive.joingroup.invite.refuse", 0, 0, new Object[] {fromUser, description });
					}
				}
			}
			
			@Override
			public void onReceiveMessage(int arg0, TaldelorMessage arg1,
					boolean arg2) {
				
			}
			
			@Override
			public void onNotifyStateChanged() {
				
			}
			
			@Override
			public void onAddFriend(int arg0, TaldelorUser arg1) {
				
			}
		});
		api.addListener(new GroupListener() {
			
			@Override
			public void onUserLeaveGroup(TaldelorGroup group, TaldelorUser user) {
				// Events with a null group or user are dropped with no notification; otherwise the
				// payload is [group, user].
				boolean success = group!=null&&user!=null;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					KTChatUser chatUser = TaldelorDataConverter.toKTUser(user);
					postNotification("kt.chat.group.leave.other", 0, 0, new KTChatTarget[] {chatGroup,chatUser});
				}
			}
			
			@Override
			public void onUserKickdFromGroup(TaldelorGroup group, TaldelorUser user, TaldelorUser manager) {
				// Only the group and the kicked user are checked; the manager is converted as
				// given and placed third in [group, kicked user, manager].
				boolean success = group!=null&&user!=null;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					KTChatUser kickedUser = TaldelorDataConverter.toKTUser(user);
					KTChatUser groupManager = TaldelorDataConverter.toKTUser(manager);
					postNotification("kt.chat.group.kickuser.groupmanager", 0, 0, new KTChatTarget[] {chatGroup,kickedUser,groupManager});
				}
			}
			
			@Override
			public void onUserJoinGroup(TaldelorGroup group, TaldelorUser user) {
				boolean success = group!=null&&user!=null;
				if(success){
					KTChatUser chatUser = TaldelorDataConverter.toKTUser(user);
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					postNotification("kt.chat.group.join.other", 0, 0, new KTChatTarget[]{chatGroup,chatUser});
				}
			}
			
			@Override
			public void onUserDismissGroup(TaldelorGroup group, TaldelorUser user) {
				boolean success = group!=null&&user!=null;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					KTChatUser chatUser = TaldelorDataConverter.toKTUser(user);
					// This payload is built as Object[], while the leave, kick and join events
					// build KTChatTarget[]; a consumer that casts the array has to match the type
					// used for each event.
					postNotification("kt.chat.group.dismiss.groupmanager", 0, 0, new Object[] {chatGroup,chatUser});
				}
			}
			
			@Override
			public void onSendNotify(int arg0, TaldelorNotify arg1) {
				
			}
			
			@Override
			public void onSearchGroupList(int arg0, List<TaldelorGroup> arg1, List<TaldelorGroup> arg2, int arg3) {
				
			}
			
			@Override
			public void onRequestGroupInfo(int code, TaldelorGroup group) {
				boolean success = code==0;
				// The group is converted before the code is checked, so the failure notification
				// carries it too, unlike the other group callbacks, which post null on failure.
				KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
				if(success){
					postNotification("kt.chat.groupinfo.request.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.groupinfo.request.failed", code, 0, chatGroup);
				}
			}
			
			@Override
			public void onReceiveRequestJoinGroup(int arg0, TaldelorGroup arg1, TaldelorUser arg2, String arg3) {
				
			}
			
			@Override
			public void onReceiveReplayJoinGroup(int arg0, TaldelorGroup arg1, TaldelorUser arg2, String arg3, boolean arg4) {
				
			}
			
			@Override
			public void onReceiveGroupInvite(int arg0, TaldelorGroup arg1, TaldelorUser arg2, String arg3) {
				
			}
			
			@Override
			public void onModifyGroupInfo(int code, TaldelorGroup group) {
				// On success the converted group is the payload; on failure the payload is null
				// and only the code is passed.
				boolean success = code==0;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					postNotification("kt.chat.groupinfo.modify.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.groupinfo.modify.failed", code, 0, null);
				}
			}
			
			@Override
			public void onLeaveGroup(int code, TaldelorGroup group) {
				boolean success = code==0;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					postNotification("kt.chat.group.leave.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.group.leave.failed", code, 0, null);
				}
			}
			
			@Override
			public void onKickOutUser(int code, TaldelorGroup group) {
				boolean success = code==0;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					postNotification("kt.chat.group.kickout.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.group.kickout.failed", code, 0, null);
				}
			}
			
			@Override
			public void onJoinGroup(int code, TaldelorGroup group) {
				boolean success = code==0;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					postNotification("kt.chat.group.join.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.group.join.failed", code, 0, null);
				}
			}
			
			@Override
			public void onGetOfflineMessageList(int code, List<TaldelorMessage> arg1) {
				
			}
			
			@Override
			public void onGetGroupMemberList(int code, List<TaldelorUser> arg1, List<TaldelorUser> cur, TaldelorGroup group, int pagerIndex) {
				// Success also needs the cur list to be non-empty, and arg1 is not read.
				// pagerIndex goes in the second integer slot on both outcomes, so consumers can
				// tell which page a result belongs to.
				boolean success = code==0&&cur!=null&&!cur.isEmpty();
				if(success){
					ArrayList<KTChatUser> ret = new ArrayList<KTChatUser>(cur.size());
					for (TaldelorUser user : cur) {
						KTChatUser ktChatUser = TaldelorDataConverter.toKTUser(user);
						ret.add(ktChatUser);
					}
					postNotification("kt.chat.groupmemberlist.get.success", code, pagerIndex, ret);
				}else{
					postNotification("kt.chat.groupmemberlist.get.failed", code, pagerIndex, null);
				}
			}
			
			@Override
			public void onGetGroupList(int code, List<TaldelorGroup> data) {
				// A zero code with a null or empty list is posted as failed.
				boolean success = code==0&&data!=null&&!data.isEmpty();
				if(success){
					ArrayList<KTChatGroup> ret = new ArrayList<KTChatGroup>(data.size());
					for (TaldelorGroup group : data) {
						KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
						ret.add(chatGroup);
					}
					postNotification("kt.chat.grouplist.get.success", code, 0, ret);
				}else{
					postNotification("kt.chat.grouplist.get.failed", code, 0, null);
				}
			}
			
			@Override
			public void onDismissGroup(int code, TaldelorGroup group) {
				boolean success = code==0;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					postNotification("kt.chat.group.dismiss.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.group.dismiss.failed", code, 0, null);
				}
			}
			
			@Override
			public void onCreateGroup(int code, TaldelorGroup group) {
				boolean success = code==0;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					// The names here are spelled "creat"; subscribers must use them exactly as
					// written.
					postNotification("kt.chat.group.creat.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.group.creat.failed", code, 0, null);
				}
			}
			
			@Override
			public void onChangeGroupOwner(int code, TaldelorGroup group) {
				boolean success = code==0;
				if(success){
					KTChatGroup chatGroup = TaldelorDataConverter.toKTGroup(group);
					postNotification("kt.chat.group.changeowner.success", code, 0, chatGroup);
				}else{
					postNotification("kt.chat.group.changeowner.failed", code, 0, null);
				}
			}
		});
	}
	
	/**
	 * Logs in with the "username" and "password" entries. The username is encrypted before it
	 * reaches the SDK, while the password is passed as given.
	 */
	public void login(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		String username = (String) methodParams.get("username");
		String password = (String) methodParams.get("password");
		KTLog.d("KTPluginTaldelor", "[chat]login...,username="+username);
		// An empty username returns at once and posts no notification.
		if(TextUtils.isEmpty(username)){
			return;
		}
		try {
			String encryptedUsername = TaldelorDataConverter.encrypt(username);
			KTLog.d("KTPluginTaldelor", "[chat]login...,username.encrypted="+encryptedUsername);
			int ret = TaldelorAPI.getInstance().login(encryptedUsername, password);
			// Only -1 waits for onLogin; any other return posts login failed immediately with that
			// code. An exception from encrypt or login is logged and posts nothing.
			if(ret!=-1){
				postNotification("kt.chat.user.login.failed",ret,0,null);
			}
		} catch (Exception e) {
			KTLog.d("KTPluginTaldelor", "",e);
		}
		
	}

	public void logout(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTLog.d("KTPluginTaldelor", "[chat]logout...");
		// Same rule: -1 leaves the outcome to onLogout, and any other value posts logout failed at
		// once.
		int ret = TaldelorAPI.getInstance().logout();
		if(ret!=-1){
			postNotification("kt.chat.user.logout.failed",ret,0,null);
		}
	
	}

	public KTChatUser currentLoginUser(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		// The current user is converted and returned directly instead of being posted.
		return TaldelorDataConverter.toKTUser(TaldelorAPI.getInstance().getCurrentLoginUser());
	}

	public void sendMessage(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		// The caller's message object is updated in place: its status and recordId change during
		// this call.
		KTChatMessage chatMessage = (KTChatMessage)methodParams.get("message");
		if(chatMessage==null){
			return ;
		}
		// Status 3 is set before conversion, so the SDK message is built from the updated object;
		// after an immediate failure it becomes 5.
		chatMessage.status = 3;
		TaldelorMessage taldelorMessage = TaldelorDataConverter.toTaldelorMessage(chatMessage);
		if(VERBOSE){
			KTLog.d("KTPluginTaldelor", taldelorMessage.toString());
		}
		int ret = TaldelorAPI.getInstance().sendMessage(taldelorMessage);
		// The id is read from the SDK message after sendMessage and written back to the caller's
		// object as a decimal string, whether or not the send was accepted.
		long recordId = taldelorMessage.getDbId();
		chatMessage.recordId = String.valueOf(recordId);
		// Only -1 leaves the outcome to onSendMessage; any other return sets status 5 and posts
		// send failed with this message.
		if(ret!=-1){
			chatMessage.status = 5;
			postNotification("kt.chat.message.send.failed",ret,0,chatMessage);
		}
	}

	public void deleteMessages(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget target = (KTChatTarget) methodParams.get("target");
		if(target!=null){
			// With no target nothing happens; otherwise all stored messages for that target are
			// cleared.
			TaldelorAPI.getInstance().clearMessages(TaldelorDataConverter.toTaldelorTarget(target));
		}
	}

	public void deleteMessage(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatMessage chatMessage = (KTChatMessage)methodParams.get("message");
		if(chatMessage!=null){
			TaldelorMessage message = TaldelorDataConverter.toTaldelorMessage(chatMessage);
			TaldelorAPI.getInstance().deleteMessage(message);
		}
	}

	public void deleteSession(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget chatTarget = (KTChatTarget) methodParams.get("target");
		if(chatTarget!=null){
			// The same flag is passed to deleteSession, and when it is true clearMessages is also
			// called on the same converted target right afterwards.
			boolean clearMessage = (Boolean) methodParams.get("removeMessages");
			TaldelorChatTarget target = TaldelorDataConverter.toTaldelorTarget(chatTarget);
			TaldelorAPI.getInstance().deleteSession(target, clearMessage);
			if(clearMessage){
				TaldelorAPI.getInstance().clearMessages(target);
			}
		}

	}

	public void requestMessages(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget target = (KTChatTarget) methodParams.get("target");
		if(target!=null){
			boolean refresh = (Boolean) methodParams.get("refresh");
			TaldelorChatTarget taldelorChatTarget = TaldelorDataConverter.toTaldelorTarget(target);
			// Reads from local storage and posts the result at once, without waiting for a
			// listener; refresh comes from the map and the third argument is always false.
			List<TaldelorMessage> messageList = TaldelorAPI.getInstance().getLocalMessages(taldelorChatTarget, refresh, false);
			// A null or empty list posts load failed, so an empty conversation is reported as a
			// failure.
			if(messageList!=null&&!messageList.isEmpty()){
				ArrayList<KTChatMessage> ret = new ArrayList<KTChatMessage>();
				for (TaldelorMessage msg : messageList) {
					ret.add(TaldelorDataConverter.toKTMessage(msg));
				}
				postNotification("kt.chat.messages.load.success",0,0,ret);
			}else{
				postNotification("kt.chat.messages.load.failed",0,0,null);
			}
		}
	}

	public int totalUnreadMessageCount(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		return TaldelorAPI.getInstance().getTotalUnreadMsgCount();
	}

	public int unreadMessageCount(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget target = (KTChatTarget) methodParams.get("target");
		if(target!=null){
			return TaldelorAPI.getInstance().getUnreadMsgcounts(TaldelorDataConverter.toTaldelorTarget(target));
		}
		// A missing target yields 0 rather than the total unread count.
		return 0;
	}

	public KTChatMessage lastMessage(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget target = (KTChatTarget) methodParams.get("target");
		if(target!=null){
			TaldelorMessage taldelorMessage = TaldelorAPI.getInstance().getLastMessage(TaldelorDataConverter.toTaldelorTarget(target));
			if(taldelorMessage!=null){
				return TaldelorDataConverter.toKTMessage(taldelorMessage);
			}
		}
		// Returns null when no target was given or the SDK has no last message for it.
		return null;
	}

	public void requestSessionList(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		List<TaldelorChatTarget> list = TaldelorAPI.getInstance().getSessionList();
		// An empty session list still posts success with an empty list; only a null list posts
		// failed.
		if(list!=null){
			ArrayList<KTChatTarget> ret = new ArrayList<KTChatTarget>();
			for (TaldelorChatTarget target : list) {
				ret.add(TaldelorDataConverter.toKTTarget(target));
			}
			postNotification("kt.chat.sessionlist.get.success", 0, 0, ret);
		}else{
			postNotification("kt.chat.sessionlist.get.failed", 0, 0, null);
		}
	}

	public void markMessageAsRead(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatMessage chatMessage = (KTChatMessage) methodParams.get("message");
		if(chatMessage!=null){
			TaldelorAPI.getInstance().markSingleMessageAsRead(TaldelorDataConverter.toTaldelorMessage(chatMessage));
			// Success is posted right after the SDK call, with the caller's original message as
			// payload; no return value is read.
			postNotification("kt.chat.message.markasread.success", 0, 0, chatMessage);
		}
	}

	public void markMessagesAsRead(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget chatTarget = (KTChatTarget) methodParams.get("target");
		if(chatTarget!=null){
			TaldelorAPI.getInstance().markMessagesAsRead(TaldelorDataConverter.toTaldelorTarget(chatTarget));
			// Likewise posts success immediately, with the original target as payload.
			postNotification("kt.chat.messages.markasread.success", 0, 0, chatTarget);
		}
	}

	public void moveSessionToTop(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget chatTarget = (KTChatTarget) methodParams.get("target");
		if(chatTarget!=null){
			// Always passes true, so this method pins a session and never unpins it.
			TaldelorAPI.getInstance().markSessionTop(TaldelorDataConverter.toTaldelorTarget(chatTarget), true);
		}
	}

	public void unblockUser(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatUser user = (KTChatUser) methodParams.get("user");
		if(user!=null){
			// -1 leaves the outcome to onRemoveBlocked; any other value posts unblock failed with
			// the caller's original user.
			int ret=TaldelorAPI.getInstance().removeBolcked(TaldelorDataConverter.toTaldelorUser(user));
			if(ret!=-1){
				postNotification("kt.chat.user.unblock.failed",ret,0,user);
			}
		}
	}

	public void blockUser(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatUser user = (KTChatUser) methodParams.get("user");
		if(user!=null){
			// Same pattern: -1 waits for onAddBlocked, and any other value posts block failed with
			// the original user.
			int ret=TaldelorAPI.getInstance().requestAddBlocked(TaldelorDataConverter.toTaldelorUser(user));
			if(ret!=-1){
				postNotification("kt.chat.user.block.failed",ret,0,user);
			}
		}
	}

	public void requestBlockedList(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		// Any return other than -1 posts block list failed; the list itself arrives through
		// onGetBlockedList.
		int ret = TaldelorAPI.getInstance().requestBlockedList();
		if(ret!=-1){
			postNotification("kt.chat.blocklist.get.failed",ret,0,null);
		}
	}

	public void downloadMessage(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatMessage chatMessage = (KTChatMessage) methodParams.get("message");
		if(chatMessage!=null){
			TaldelorMessage message = TaldelorDataConverter.toTaldelorMessage(chatMessage);
			// -1 leaves the outcome to onDownloadMessage; any other value posts download failed
			// with the caller's original message.
			int ret = TaldelorAPI.getInstance().downloadMessage(message);
			if(ret!=-1){
				postNotification("kt.chat.messages.download.failed",ret,0,chatMessage);
			}
		}
	}

	public void requestUserInfo(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatUser chatUser = (KTChatUser) methodParams.get("user");
		if(chatUser!=null){
			try {
				// The userId is encrypted before the request and the second argument is always
				// true. An exception is logged and posts nothing; the result comes through
				// onRequestUserInfo.
				TaldelorAPI.getInstance().requestUserInfo(TaldelorDataConverter.encrypt(chatUser.userId), true);
			} catch (Exception e) {
				KTLog.d("KTPluginTaldelor", "",e);
			}
		}
	}

	public int loginStatus(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		// Returns the SDK online state unchanged, without mapping it to host values.
		return TaldelorAPI.getInstance().getOnLineState();
	}

	public final void activateSession(Context context,
			HashMap methodParams, KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget chatTarget = (KTChatTarget) methodParams.get("target");
		if(chatTarget!=null){
			// A null target does nothing.
			TaldelorAPI.getInstance().activeSession(TaldelorDataConverter.toTaldelorTarget(chatTarget));
		}
	}

	public static final void deactivateSession(Context context,
			HashMap methodParams, KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget chatTarget = (KTChatTarget) methodParams.get("target");
		if(chatTarget!=null){
			TaldelorAPI.getInstance().deactiveSession(TaldelorDataConverter.toTaldelorTarget(chatTarget));
		}
	}

	public void startTalk(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatTarget chatTarget = (KTChatTarget) methodParams.get("target");
		if(chatTarget!=null){
			// whineMode, realtime and maxDuration are unboxed here, so all three entries must be
			// present once a target is given.
			int whineMode = (Integer) methodParams.get("whineMode");
			boolean isRealTime = (Boolean) methodParams.get("realtime");
			int maxDuration = (Integer) methodParams.get("maxDuration");
			
			WhineMode mode = WhineMode.DEFAULT;
			int ret = 0;
			TaldelorChatTarget target = TaldelorDataConverter.toTaldelorTarget(chatTarget);
			// The target's runtime type picks the SDK overload, and only rooms take the real-time
			// flag. If the converted target is none of the three types, ret stays 0 and nothing is
			// posted.
			if(target instanceof TaldelorRoom){
				ret = TaldelorAPI.getInstance().startTalk((TaldelorRoom)target, mode, isRealTime, maxDuration);
			}else if(target instanceof TaldelorGroup){
				ret = TaldelorAPI.getInstance().startTalk((TaldelorGroup)target, mode, maxDuration);
			}else if(target instanceof TaldelorUser){
				ret = TaldelorAPI.getInstance().startTalk((TaldelorUser)target, mode, maxDuration);
			}
			// Here both 0 and -1 count as accepted; any other value posts start failed with the
			// original target, and the final outcome comes through onStartTalk.
			if(ret!=0&&ret!=-1){
				postNotification("kt.chat.talk.start.failed",ret,0,chatTarget);
			}
		}
	}

	public void stopTalk(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		int ret = TaldelorAPI.getInstance().stopTalk();
		// Same 0 and -1 rule; any other value posts stop failed with no payload, and the normal
		// outcome arrives through onStopTalk.
		if(ret!=0&&ret!=-1){
			postNotification("kt.chat.talk.stop.failed",ret,0,null);
		}
	}

	public void playMessage(Context context, HashMap methodparams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatMessage chatMessage = (KTChatMessage)methodparams.get("message");
		if(chatMessage!=null){
			TaldelorMessage message = TaldelorDataConverter.toTaldelorMessage(chatMessage);
			int ret =TaldelorAPI.getInstance().playMessage(message);
			// Same 0 and -1 rule; on failure the payload is the caller's original message, not a
			// converted copy.
			if(ret!=0&&ret!=-1){
				postNotification("kt.chat.message.play.failed",ret,0,chatMessage);
			}
		}
	}

	public void stopPlay(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		int ret = TaldelorAPI.getInstance().stopPlay();
		if(ret!=0&&ret!=-1){
			postNotification("kt.chat.message.play.stop.failed",ret,0,null);
		}
	}

	public int talkingPower(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		// Returns the SDK value unchanged.
		return TaldelorAPI.getInstance().getTalkingPower();
	}

	public final void resetGroupSearch(Context context,
			HashMap methodParams, KTPluginExecutor.Callback deferredCallback) {
		TaldelorAPI.getInstance().resetGroupSearch();
	}

	public void getLocalGroupSearchList(Context context,
			HashMap methodParams, KTPluginExecutor.Callback deferredCallback) {
		// Reads the search results already held by the SDK and posts them synchronously; a null or
		// empty list posts search failed.
		List<TaldelorGroup> list = TaldelorAPI.getInstance().getLocalGroupSearchList();
		if(list!=null&&!list.isEmpty()){
			ArrayList<KTChatGroup> ret = new ArrayList<KTChatGroup>(list.size());
			for (TaldelorGroup group : list) {
				ret.add(TaldelorDataConverter.toKTGroup(group));
			}
			postNotification("kt.chat.groups.search.success",0,0,ret);
		}else{
			postNotification("kt.chat.groups.search.failed",0,0,null);
		}
	}

	public void requestGroupList(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		// Posts nothing here; the list arrives through onGetGroupList.
		TaldelorAPI.getInstance().requestGroupList();
	}

	public void requestGroupMemberList(Context context,
			HashMap methodParams, KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		// pageIndex is unboxed before the group check, so it must be in the map even when no group
		// is given.
		int pageIndex = (Integer) methodParams.get("pageIndex");
		if(chatGroup!=null){
			TaldelorAPI.getInstance().requestGroupMemberList(TaldelorDataConverter.toTaldelorGroup(chatGroup), pageIndex);
		}
	}

	public void createGroup(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		if(chatGroup!=null){
			// The icon path is passed beside the converted group; the outcome arrives through
			// onCreateGroup.
			TaldelorAPI.getInstance().createGroup(TaldelorDataConverter.toTaldelorGroup(chatGroup), chatGroup.getGroupIconPath());
		}
	}

	public void dismissGroup(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		if(chatGroup!=null){
			// The outcome arrives through onDismissGroup; the SDK return value is not read.
			TaldelorAPI.getInstance().dismissGroup(TaldelorDataConverter.toTaldelorGroup(chatGroup));
		}
	}

	public void requestModifyGroupInfo(Context context,
			HashMap methodParams, KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		if(chatGroup!=null){
			// Like createGroup, the icon path is passed separately; the outcome arrives through
			// onModifyGroupInfo.
			TaldelorAPI.getInstance().requestModifyGroupInfo(TaldelorDataConverter.toTaldelorGroup(chatGroup), chatGroup.getGroupIconPath());
		}
	}

	public void joinGroup(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		if(chatGroup!=null){
			// The outcome arrives through onJoinGroup; nothing is posted here.
			TaldelorAPI.getInstance().joinGroup(TaldelorDataConverter.toTaldelorGroup(chatGroup));
		}
	}

	public void leaveGroup(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		if(chatGroup!=null){
			// The outcome arrives through onLeaveGroup; nothing is posted here.
			TaldelorAPI.getInstance().leaveGroup(TaldelorDataConverter.toTaldelorGroup(chatGroup));
		}
	}

	public void kickoutUser(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		KTChatUser chatUser = (KTChatUser) methodParams.get("user");
		if(chatGroup!=null&&chatUser!=null){
			// Both group and user must be present. The outcome arrives through onKickOutUser.
			TaldelorAPI.getInstance().kickOutUser(TaldelorDataConverter.toTaldelorGroup(chatGroup), TaldelorDataConverter.toTaldelorUser(chatUser));
		}
	}

	public void changeGroupOwner(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		KTChatUser chatUser = (KTChatUser) methodParams.get("user");
		if(chatGroup!=null&&chatUser!=null){
			// Both group and user must be present. The outcome arrives through onChangeGroupOwner.
			TaldelorAPI.getInstance().changeGroupowner(TaldelorDataConverter.toTaldelorGroup(chatGroup), TaldelorDataConverter.toTaldelorUser(chatUser));
		}
	}

	public void inviteUserToGroup(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		KTChatUser chatUser = (KTChatUser) methodParams.get("user");
		String inviteMessage = (String) methodParams.get("inviteMessage");
		if(chatGroup!=null&&chatUser!=null){
			// The SDK takes the user before the group here, the reverse of kickOutUser and
			// changeGroupowner; inviteMessage is passed as found and may be null.
			TaldelorAPI.getInstance().inviteUserToGroup(TaldelorDataConverter.toTaldelorUser(chatUser),TaldelorDataConverter.toTaldelorGroup(chatGroup),inviteMessage);
		}
	}

	public void requestJoinGroup(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		String requestMessage = (String) methodParams.get("reqMessage");
		if(chatGroup!=null){
			// requestMessage is passed as found and may be null; nothing is posted here.
			TaldelorAPI.getInstance().requestJoinGroup(TaldelorDataConverter.toTaldelorGroup(chatGroup),requestMessage);
		}
	}

	public void replyJoinGroup(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		KTChatUser chatUser = (KTChatUser) methodParams.get("user");
		KTChatGroup chatGroup = (KTChatGroup) methodParams.get("group");
		String agreeMsg = (String) methodParams.get("agreeMsg");
		// isAgree is unboxed before the null checks, so it must be in the map even when user or
		// group is missing.
		boolean isAgree = (Boolean) methodParams.get("isAgree");
		if(chatUser!=null&&chatGroup!=null){
			TaldelorGroup group = TaldelorDataConverter.toTaldelorGroup(chatGroup);
			TaldelorUser user = TaldelorDataConverter.toTaldelorUser(chatUser);
			TaldelorAPI.getInstance().replyJoinGroup(user, group, agreeMsg, isAgree);
		}
	}

	public void requestGroupInfo(Context context, HashMap methodParams,
			KTPluginExecutor.Callback deferredCallback) {
		String groupID = (String) methodParams.get("groupID");
		boolean forceRequest = (Boolean) methodParams.get("forceRequest");
		if(groupID!=null){
			try {
				// groupID is decrypted and parsed as a long; a decrypt failure or a non-numeric
				// result throws, is logged, and no request is sent. The outcome otherwise arrives
				// through onRequestGroupInfo.
				long decodedID = Long.parseLong(TaldelorDataConverter.decrypt(groupID));
				TaldelorAPI.getInstance().requestGroupInfo(decodedID, forceRequest);
			} catch (Exception e) {
				KTLog.d("KTPluginTaldelor", "",e);
			}
		}
	}
}
