/*
 * Base for the server-backed tests. Before each test it starts SdkServer, clears the chat
 * singleton, sets the application context, points ApiUrls at the server and logs out; after each
 * test it stops the server. waitFor pumps the main looper while it polls a condition. Result keeps
 * the answer of one request or leaderboard call, so a test blocks on it with ok() or failed().
 */
package com.elmetia.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmetia.core.ApiUrls;
import com.elmetia.core.AppContext;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboard;
import com.elmetia.open.KTLeaderboardPaginator;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.taldelor.api.TaldelorAPI;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Starts the stand-in server (and a new chat service) for each test and points the SDK at it, logged out. */
public abstract class ServerTest {
	protected SdkServer server;

	@Before
	public void startServer() throws Exception {
		server = SdkServer.start();
		// The field is static, so it is set with a null receiver.
		Field chat = TaldelorAPI.class.getDeclaredField("instance"); // the chat service starts anew too: ids start again
		chat.setAccessible(true);
		chat.set(null, null);
		AppContext.setContext(RuntimeEnvironment.getApplication());
		ApiUrls.setBaseUrl(server.getBaseUrl());
		// Every test starts logged out and sets its own user.
		LoginManager.setCurrentUser(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Condition condition) throws Exception {
		// Each pass runs the queued main-thread tasks and then sleeps 5 ms so network threads can
		// deliver. The final assertion checks once more, so a condition that turned true on the
		// last pass still passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("timed out", condition.holds());
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** What a request or a leaderboard call answered. */
	public static class Result implements KTNetRequestListener, KTLeaderboard.OnGetLeaderboardListener,
			KTLeaderboard.OnGetFriendsLeaderboardListener, KTLeaderboard.OnGetGameLeaderboardListener,
			KTLeaderboard.OnReportScoreListener {
		/**
		 * done turns true on the first answer; a later answer would overwrite value and error.
		 */
		boolean done;
		boolean success;
		Object value;
		KTError error;

		void set(boolean isSuccess, Object result, Object failure) {
			done = true;
			success = isSuccess;
			value = result;
			// The cast expects the failure object to be a KTError or null.
			error = (KTError) failure;
		}

		public void onNetRequestComplete(KTNetRequest request, boolean isSuccess, Object successObj, Object failureObj) {
			set(isSuccess, successObj, failureObj);
		}

		public void onGetLeaderboardResult(boolean isSuccess, String id, KTLeaderboardPaginator board, KTError e) {
			set(isSuccess, board, e);
		}

		public void onGetFriendsLeaderboardResult(boolean isSuccess, String id, KTLeaderboardPaginator board, KTError e) {
			set(isSuccess, board, e);
		}

		public void onGetGameLeaderboardResult(boolean isSuccess, String id, KTLeaderboardPaginator board, KTError e) {
			set(isSuccess, board, e);
		}

		/**
		 * For a score report the value is the reported score, boxed as a Long.
		 */
		public void onReportScoreResult(boolean isSuccess, String id, long score, KTError e) {
			set(isSuccess, score, e);
		}

		private void await() throws Exception {
			waitFor(new Condition() {
				public boolean holds() {
					return done;
				}
			});
		}

		@SuppressWarnings("unchecked")
		public <T> T ok() throws Exception {
			await();
			assertTrue(error == null ? "failed" : error.code + " " + error.description, success);
			return (T) value;
		}

		/**
		 * The returned error may be null, as for a failure the server answers without one.
		 */
		public KTError failed() throws Exception {
			await();
			assertFalse(success);
			return error;
		}
	}
}
