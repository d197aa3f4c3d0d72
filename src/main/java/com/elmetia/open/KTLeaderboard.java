/*
 * Callbacks through which a game hears leaderboard results: three report a page of a board, one
 * the outcome of reporting a score. Each gets a success flag, the board's id and a KTError.
 */
package com.elmetia.open;

/** What a game is told about its leaderboards. */
public class KTLeaderboard {

	public interface OnGetLeaderboardListener {
		void onGetLeaderboardResult(boolean isSuccess, String leaderboardId, KTLeaderboardPaginator leaderboard, KTError error);
	}

	public interface OnGetFriendsLeaderboardListener {
		void onGetFriendsLeaderboardResult(boolean isSuccess, String leaderboardId, KTLeaderboardPaginator leaderboard, KTError error);
	}

	public interface OnGetGameLeaderboardListener {
		void onGetGameLeaderboardResult(boolean isSuccess, String leaderboardId, KTLeaderboardPaginator leaderboard, KTError error);
	}

	public interface OnReportScoreListener {
		void onReportScoreResult(boolean isSuccess, String leaderboardId, long score, KTError error);
	}
}
