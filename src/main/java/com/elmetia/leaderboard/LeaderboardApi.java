/*
 * Public leaderboard entry points: each method records a usage event, hands the query to a
 * LeaderboardRequests builder, and turns the asynchronous completion into a call on the caller's
 * KTLeaderboard listener. On success the result object is cast to GamePagination and only its
 * paginator is passed on with a null error. On failure the paginator is null and the failure
 * object is cast to KTError. Friends queries check CoreFlags.friendsEnabled first and, when it is
 * off, answer the listener at once without sending a request. Score reporting records usage only
 * after the server reports success.
 */
package com.elmetia.leaderboard;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.elmetia.analytics.EventTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFlags;
import com.elmetia.leaderboard.request.LeaderboardRequests;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboard;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.tools.ToastUtils;
import com.elmetia.model.GamePagination;

public class LeaderboardApi {

	/**
	 * Cursor-based query against the plain users list. The current user's id is attached only when
	 * someone is logged in, and the scope is passed as null so no type parameter is added.
	 */
	public static void getLeaderboard(final String leaderboard_id, final int cursor, int count,final KTLeaderboard.OnGetLeaderboardListener listener){
		EventTracker.reportUsage(AppContext.getContext());
		LeaderboardRequests.listUsers((LoginManager.isLoggedIn() ? LoginManager.getCurrentUser().userId : null), leaderboard_id, null, cursor, count, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
				// The cast below relies on listUsers registering a GamePagination as the request's
				// success object. With a null listener the result is dropped in both branches.
				if(success){
					if(listener!=null){
						GamePagination response=(GamePagination)successObj;
						listener.onGetLeaderboardResult(success, leaderboard_id,response.getPaginator(),null);
					}
					
				}else{
					if(listener!=null){
						listener.onGetLeaderboardResult(success, leaderboard_id, null, (KTError)failureObj);
					}
				}

			}
		});

	}

	/**
	 * Cursor-based friends query: cursor and count go to the builder as ints, and the builder adds
	 * the logged-in user id itself.
	 */
	public static final void getFriendsLeaderboard(final String leaderboard_id, final int cursor, int count,final KTLeaderboard.OnGetFriendsLeaderboardListener listener)
	{
		// With friends turned off, the listener gets false plus a locally built error
		// synchronously, and nothing is tracked or sent.
		if (!CoreFlags.friendsEnabled) {
			if (listener != null) listener.onGetFriendsLeaderboardResult(false,leaderboard_id, null, ToastUtils.createError());
		} else {
			EventTracker.reportUsage(AppContext.getContext());
			LeaderboardRequests.listLastFriends(leaderboard_id, cursor, count, new KTNetRequestListener() {

				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
					if(success){
						if(listener!=null){
							GamePagination response = (GamePagination) successObj;
							listener.onGetFriendsLeaderboardResult(success, leaderboard_id, response.getPaginator(), null);
						}
					}else{
						if(listener!=null){
							listener.onGetFriendsLeaderboardResult(success, leaderboard_id, null, (KTError)failureObj);
						}
					}

				}
			});
		}
	}
	/**
	 * Uses the pageindex/pagesize scheme: cursor goes out as pageindex and count as pagesize. The
	 * user id expression yields null when nobody is logged in, and that null is passed on
	 * unchanged.
	 */
	@Deprecated
	public static final void getGameLeaderboard(final String leaderboard_id, final int cursor, int count,final KTLeaderboard.OnGetGameLeaderboardListener listener)
	{
		EventTracker.reportUsage(AppContext.getContext());
		LeaderboardRequests.listLastUsersOf((LoginManager.isLoggedIn() ? LoginManager.getCurrentUser().userId : null),leaderboard_id, cursor, count, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
				if(success){
					if(listener!=null){
						GamePagination response = (GamePagination) successObj;
						listener.onGetGameLeaderboardResult(success, leaderboard_id, response.getPaginator(), null);
					}
				}else{
					if(listener!=null){
						listener.onGetGameLeaderboardResult(success, leaderboard_id, null, (KTError)failureObj);
					}
				}
			}
		});


	}

	/**
	 * Same listener type as getLeaderboard but hits the list/last endpoint. The builder looks up
	 * the logged-in user id on its own instead of taking it as an argument.
	 */
	public static final void getLeaderboardPage(final String leaderboard_id, final int cursor, int count,final KTLeaderboard.OnGetLeaderboardListener listener){
		EventTracker.reportUsage(AppContext.getContext());
		LeaderboardRequests.listLastUsers(leaderboard_id, cursor, count, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
				if(success){
					if(listener!=null){
						GamePagination response = (GamePagination) successObj;
						listener.onGetLeaderboardResult(success, leaderboard_id,response.getPaginator(),null);
					}
				}else{
					if(listener!=null){
						listener.onGetLeaderboardResult(success, leaderboard_id, null, (KTError)failureObj);
					}
				}
			}
		});
	}

	/**
	 * Page-number variant of the friends query. The ints become strings (pageindex 2 and pagesize
	 * 20 become "2" and "20"), and listFriends sends them under the cursor and count names.
	 */
	public static void getFriendsLeaderboardPage(final String leaderboard_id, final int pageindex, int pagesize,final KTLeaderboard.OnGetFriendsLeaderboardListener listener){
		if (!CoreFlags.friendsEnabled) {
			if (listener != null) listener.onGetFriendsLeaderboardResult(false,leaderboard_id, null, ToastUtils.createError());
		} else {
			EventTracker.reportUsage(AppContext.getContext());
			LeaderboardRequests.listFriends(leaderboard_id,null,""+pageindex,""+pagesize, new KTNetRequestListener() {

				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
					if(success){
						if(listener!=null){
							GamePagination pagination = (GamePagination) successObj;
							KTLeaderboardPaginator paginator=pagination.getPaginator();
							listener.onGetFriendsLeaderboardResult(success, leaderboard_id,paginator,null);
						}
					}else{
						if(listener!=null){
							listener.onGetFriendsLeaderboardResult(success, leaderboard_id,null,(KTError)failureObj);
						}

					}
				}
			});

		}
	}

	/**
	 * Sends pageindex and pagesize names to the plain users list. Success and failure are reported
	 * with literal true and false, which match the success flag in each branch.
	 */
	public static void getGameLeaderboardPage(final String leaderboard_id,int pageindex, int pagesize,final KTLeaderboard.OnGetGameLeaderboardListener listener)
	{
		EventTracker.reportUsage(AppContext.getContext());
		LeaderboardRequests.listUsersPaged(leaderboard_id,null,""+pageindex,""+pagesize, new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
				if(success){
					if(listener!=null){
						GamePagination pagination = (GamePagination) successObj;
						KTLeaderboardPaginator paginator=pagination.getPaginator();
						listener.onGetGameLeaderboardResult(true, leaderboard_id,paginator, null);
					}

				}else{
					if(listener!=null){
						listener.onGetGameLeaderboardResult(false, leaderboard_id,null, (KTError) failureObj);
					}
				}
			}
		});

	}

	/**
	 * The long score is sent as its decimal string, so 1500L becomes "1500". The score is echoed
	 * to the listener in both outcomes so callers can match results to submissions.
	 */
	public static void reportScore(final String leaderboardId,final long score,final KTLeaderboard.OnReportScoreListener listener){
		LeaderboardRequests.submitScore(leaderboardId, String.valueOf(score), new KTNetRequestListener() {

			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj, Object failureObj) {
				if(success){
					// Usage is counted here only after the submit succeeds, whereas the read
					// queries count it before sending.
					EventTracker.reportUsage(AppContext.getContext());
					if(listener!=null) listener.onReportScoreResult(success, leaderboardId, score, null);
				}else{
					if(listener!=null) listener.onReportScoreResult(success, leaderboardId, score, (KTError)failureObj);
				}
			}
		});
	}
}
