/*
 * Tests LeaderboardApi against the ServerTest server. Each player is registered, logged in and
 * reports scores under board "lb". Ranks, totals and the caller's rank and score are then compared
 * across the global, game and friends queries, their paged forms and the failure paths. The names
 * helper turns a paginator into a compact string so each ordering is checked in one assertion.
 */
package com.elmetia.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.CoreFlags;
import com.elmetia.login.LoginManager;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.server.ServerTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardApiTest extends ServerTest {
	/**
	 * A fresh Result is assigned before every call, so ok() or failed() reads only that call's
	 * outcome.
	 */
	private Result r;

	@Before
	public void enableFriends() {
		CoreFlags.friendsEnabled = true;
	}

	/**
	 * Leaves the new user as the current user, so later calls act as the last player made unless
	 * the test switches users.
	 */
	private UserModel player(String name, long... scores) throws Exception {
		AccountApi.registerByNickname(name, "pw", r = new Result());
		UserModel user = r.ok();
		LoginManager.setCurrentUser(user);
		for (long score : scores) {
			LeaderboardApi.reportScore("lb", score, r = new Result());
			// The reply echoes the reported score rather than the best one; for example, ann
			// reporting 100 after 300 gets 100 back.
			assertEquals(score, (long) (Long) r.ok());
		}
		return user;
	}

	/**
	 * Rank, nickname and score are run together and entries are joined by spaces, e.g. rank 1,
	 * "cat", 900 gives "1cat900".
	 */
	private static String names(KTLeaderboardPaginator board) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < board.users.size(); i++) {
			names.append(board.users.get(i).rank).append(board.users.get(i).nickname).append(board.users.get(i).score).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void scoresRankOnEveryPage() throws Exception {
		UserModel ann = player("ann", 300);
		UserModel bob = player("bob", 500);
		player("cat", 900);
		// The friendship is written straight into the store with ann as user_id and bob as
		// friend_id, and the friends queries run as bob.
		server.store.insert("friends", new JSONObject().put("user_id", ann.userId).put("friend_id", bob.userId));
		LoginManager.setCurrentUser(bob);

		LeaderboardApi.getLeaderboard("lb", 0, 10, r = new Result());
		KTLeaderboardPaginator global = r.ok();
		assertEquals("1cat900 2bob500 3ann300", names(global));
		assertEquals(2, global.myRank);
		assertEquals(500, global.myScore);
		// Page 1 of size 2 skips the first two of three entries and leaves only ann, who keeps her
		// global rank 3.
		LeaderboardApi.getGameLeaderboardPage("lb", 1, 2, r = new Result());
		KTLeaderboardPaginator game = r.ok();
		assertEquals("3ann300", names(game));
		assertEquals(3, game.total);
		// Page 1 of size 1 is the second entry, bob at rank 2.
		LeaderboardApi.getLeaderboardPage("lb", 1, 1, r = new Result());
		assertEquals("2bob500", names((KTLeaderboardPaginator) r.ok()));
		LeaderboardApi.getFriendsLeaderboard("lb", 0, 10, r = new Result());
		assertEquals("1bob500 2ann300", names((KTLeaderboardPaginator) r.ok()));
		LeaderboardApi.getFriendsLeaderboardPage("lb", 0, 10, r = new Result());
		assertEquals(1, ((KTLeaderboardPaginator) r.ok()).myRank);
	}

	@Test
	public void bestScoreCountsAndTiesKeepOrder() throws Exception {
		player("ann", 300, 100, 400);
		player("bob", 400);
		LeaderboardApi.getLeaderboard("lb", 0, 10, r = new Result());
		// Ann's best of 400 counts, not her last 100, and in the tie with bob she stays first
		// because her 400 was reported first.
		assertEquals("1ann400 2bob400", names((KTLeaderboardPaginator) r.ok()));
		LoginManager.setCurrentUser(null);
		LeaderboardApi.getLeaderboard("lb", 0, 10, r = new Result());
		// With nobody logged in, myRank is 0.
		assertEquals(0, ((KTLeaderboardPaginator) r.ok()).myRank);
		LeaderboardApi.getGameLeaderboard("lb", 0, 10, r = new Result());
		assertEquals("1ann400 2bob400", names((KTLeaderboardPaginator) r.ok()));
	}

	@Test
	public void friendsPagesFailWhileTheFlagIsOff() throws Exception {
		player("ann");
		CoreFlags.friendsEnabled = false;
		LeaderboardApi.getFriendsLeaderboard("lb", 0, 10, r = new Result());
		assertEquals(KTError.FEATURE_DISABLED, r.failed().code);
		LeaderboardApi.getFriendsLeaderboardPage("lb", 0, 10, r = new Result());
		assertEquals(KTError.FEATURE_DISABLED, r.failed().code);
	}

	@Test
	public void reportingScoresNeedsALogin() throws Exception {
		LeaderboardApi.reportScore("lb", 10, r = new Result());
		assertEquals(KTError.NOT_LOGGED_IN, r.failed().code);
		// The failed report must leave the scores table empty.
		assertTrue(server.store.table("scores").isEmpty());
	}
}
