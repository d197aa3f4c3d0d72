package com.elmetia.open;

import com.elmetia.model.LeaderboardEntry;

import java.util.ArrayList;

/** One page of a leaderboard: its entries in rank order, how many it ranks, and the current user's place. */
public class KTLeaderboardPaginator {
	public String leaderboardId;
	public int total;
	/** 0 when the current user has no score on the board. */
	public int myRank;
	public long myScore;
	public ArrayList<LeaderboardEntry> users = new ArrayList<LeaderboardEntry>();
}
