/*
 * Checks that EventTracker delivers events and session actions to the test server, filed under the
 * primary or the secondary analytics key, and that usage reports are dropped while logging is off.
 * Each test first sets both static keys and turns logging on, and afterwards clears the keys so
 * they cannot carry over into other tests. Results are read back from the server store through
 * rows, which polls until enough rows arrive and then sorts them for an exact string comparison.
 */
package com.elmetia.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elmetia.model.AnalyticsConfig;
import com.elmetia.server.ServerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest extends ServerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void configure() {
		AnalyticsConfig.analyticsKey = "main";
		AnalyticsConfig.secondaryAnalyticsKey = "second";
		EventTracker.setLogEnabled(true);
	}

	@After
	public void unconfigure() {
		AnalyticsConfig.analyticsKey = null;
		AnalyticsConfig.secondaryAnalyticsKey = null;
	}

	/** The rows of the table as "appkey field", sorted, once there are count of them (and a moment later). */
	private String rows(final String table, String field, final int count) throws Exception {
		// Polls until at least count rows have arrived; the short sleep after it gives an extra,
		// unexpected row time to land, so the size assertion below catches it instead of passing
		// too early.
		waitFor(new Condition() {
			public boolean holds() {
				return server.store.table(table).size() >= count;
			}
		});
		Thread.sleep(200);
		// The TreeSet sorts the "appkey field" strings into a fixed order but also merges
		// duplicates, so the exact row count is asserted separately on the full list.
		TreeSet<String> rows = new TreeSet<String>();
		List<JSONObject> all = server.store.table(table);
		for (JSONObject row : all) {
			rows.add(row.getString("appkey") + " " + row.getString(field));
		}
		assertEquals(count, all.size());
		return rows.toString();
	}

	@Test
	public void eventsAndSessionsReachTheAgentUnderTheirKeys() throws Exception {
		EventTracker.startSecondarySession(context);
		EventTracker.reportUsage(context);
		EventTracker.logEvent(context, "buy", Collections.singletonMap("item", "sword"));
		EventTracker.reportUsage(context);
		EventTracker.logSecondaryEvent(context, "level", null);
		EventTracker.stopSecondarySession(context);
		EventTracker.stopSession(context);
		// Three events in total: the two reportUsage calls give a single elmetia_used row under
		// main, and the secondary event is filed under the second key.
		assertEquals("[main buy, main elmetia_used, second level]", rows("events", "event", 3));
		assertEquals("{\"item\":\"sword\"}", server.store.find("events", "event", "buy").getString("parameters"));
		// No main session was started here, so main shows only a stop row, while the secondary
		// session shows both a start and a stop.
		assertEquals("[main stop, second start, second stop]", rows("sessions", "action", 3));
	}

	@Test
	public void usageIsNotLoggedWhileLoggingIsOff() throws Exception {
		EventTracker.setLogEnabled(false);
		EventTracker.reportUsage(context);
		EventTracker.logEventWithoutToggle(context, "open", null);
		EventTracker.reportUsage(context);
		// With logging off, neither reportUsage call sends anything, but logEventWithoutToggle
		// still delivers exactly one event.
		assertEquals("[main open]", rows("events", "event", 1));
	}
}
