/*
 * Builds and sends the HTTP requests behind the leaderboard API. Every method creates a
 * KTNetRequest for one leaderboard endpoint with the caller's completion listener and attaches its
 * parameters. It then registers a GamePagination of LeaderboardEntry as the success object and
 * returns the int that NetRequests.sendRequest gives back. Two paging schemes coexist,
 * cursor/count and pageindex/pagesize, chosen per endpoint. Optional user id and scope values are
 * added only when present, except in listLastUsersOf, which adds user_id unconditionally.
 */
package com.elmetia.leaderboard.request;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.elmetia.core.ApiUrls;
import com.elmetia.login.LoginManager;
import com.elmetia.model.LeaderboardEntry;
import com.elmetia.network.requests.NetRequests;
import com.elmetia.model.GamePagination;

public class LeaderboardRequests {

	/**
	 * Takes the user id from the caller rather than from LoginManager. Cursor and pagesize are
	 * converted to strings, and pagesize goes out under the count name.
	 */
	public static int listUsers(String user_id, String leaderboard_id, String scope, int cursor, int pagesize, KTNetRequestListener l) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("leaderboard/users/list"), false, l);
		if (user_id != null)
			request.addParameter("user_id", user_id);
		request.addParameter("leaderboard_id", leaderboard_id);
		if (scope != null)
			request.addParameter("type", scope);
		request.addParameter("cursor", "" + cursor);
		request.addParameter("count", "" + pagesize);
		request.setSuccessObject(new GamePagination("", LeaderboardEntry.class));
		return NetRequests.sendRequest(request);
	}

	public static int listLastFriends(String leaderboard_id, int cursor, int count, KTNetRequestListener l) {
		// The second createRequest argument is true here, as in listFriends and submitScore, and
		// false for the plain user lists.
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("leaderboard/friends/list/last"), true, l);
		if(LoginManager.isLoggedIn())request.addParameter("user_id", LoginManager.getCurrentUser().userId);
		request.addParameter("leaderboard_id", leaderboard_id);
		// Ints are handed straight to addParameter here, while listUsers converts them to strings
		// first.
		request.addParameter("cursor", cursor);
		request.addParameter("count", count);
		request.setSuccessObject(new GamePagination("", LeaderboardEntry.class));
		return NetRequests.sendRequest(request);
	}

	@Deprecated
	public static int listLastUsersOf(String user_id, String leaderboard_id, int page_index, int page_size, KTNetRequestListener l)
	{
		// Shares the list/last endpoint with listLastUsers but uses the pageindex/pagesize names
		// instead of cursor/count.
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("leaderboard/users/list/last"), false, l);
		request.addParameter("user_id", user_id);
		request.addParameter("leaderboard_id", leaderboard_id);
		request.addParameter("pageindex", page_index);
		request.addParameter("pagesize", page_size);
		request.setSuccessObject(new GamePagination("", LeaderboardEntry.class));
		return NetRequests.sendRequest(request);
	}

	public static int listLastUsers(String leaderboard_id, int cursor, int pagesize,KTNetRequestListener l){
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("leaderboard/users/list/last"), false, l);
		if(LoginManager.isLoggedIn())request.addParameter("user_id", LoginManager.getCurrentUser().userId);
		request.addParameter("leaderboard_id", leaderboard_id);
		request.addParameter("cursor", cursor);
		request.addParameter("count", pagesize);
		request.setSuccessObject(new GamePagination("", LeaderboardEntry.class));
		return NetRequests.sendRequest(request);
	}

	public static int listFriends(String leaderboard_id, String scope, String pageindex, String pagesize, KTNetRequestListener l) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("leaderboard/friends/list"), true, l);
		if (LoginManager.isLoggedIn()) request.addParameter("user_id", LoginManager.getCurrentUser().userId);
		request.addParameter("leaderboard_id", leaderboard_id);
		if (scope != null)
			request.addParameter("type", scope);
		// Page index and size arrive as strings and are sent under the cursor and count names, so
		// page-number callers reach this endpoint through the cursor names.
		request.addParameter("cursor", pageindex);
		request.addParameter("count", pagesize);
		request.setSuccessObject(new GamePagination("", LeaderboardEntry.class));
		return NetRequests.sendRequest(request);
	}

	@Deprecated
	public static int listUsersPaged(String leaderboard_id, String scope, String pageindex, String pagesize, KTNetRequestListener l) {
		// Same endpoint as listUsers, but with the pageindex/pagesize names and the user id read
		// from LoginManager.
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("leaderboard/users/list"), false, l);
		if (LoginManager.isLoggedIn())
			request.addParameter("user_id", LoginManager.getCurrentUser().userId);
		request.addParameter("leaderboard_id", leaderboard_id);
		if (scope != null)
			request.addParameter("type", scope);
		request.addParameter("pageindex", pageindex);
		request.addParameter("pagesize", pagesize);
		request.setSuccessObject(new GamePagination("", LeaderboardEntry.class));
		return NetRequests.sendRequest(request);
	}

	public static int submitScore(String leaderboard_id, String scores, KTNetRequestListener l) {
		KTNetRequest request = NetRequests.createRequest(ApiUrls.buildUrl("leaderboard/score/submit"), true, l);
		request.addParameter("leaderboard_id", leaderboard_id);
		request.addParameter("scores", scores);
		// Submission is the only request in this class set to POST; the other builders set no
		// method.
		request.setHttpMethod(KTNetRequest.POST);
		request.setSuccessObject(new GamePagination("", LeaderboardEntry.class));
		return NetRequests.sendRequest(request);
	}

}
