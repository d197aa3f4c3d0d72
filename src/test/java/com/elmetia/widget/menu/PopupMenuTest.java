/*
 * Checks the ItemDialog that PopupOptions.show builds from three sources: an ItemMenu filled with
 * MenuItemImpls, a menu resource inflated into an ItemMenu, and a menuRes id. recorder appends
 * each ItemClickListener callback to told, so a test can assert their order: the item's own
 * listener, then onItemClick, then onDismiss. Rows are read by asking the adapter for a new view,
 * which must be a TextView.
 */
package com.elmetia.widget.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.ui.PopupOptions;
import com.elmetia.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Menus shown through PopupOptions: an ItemMenu of MenuItemImpls, and one inflated from a menu resource. */
@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
	private Activity activity;
	/**
	 * Collects callbacks in order; told.toString() gives the checked form, for example "[own 11,
	 * click 11 News, dismiss]".
	 */
	private final List<String> told = new ArrayList<String>();
	private final ItemDialog.ItemClickListener recorder = new ItemDialog.ItemClickListener() {
		@Override
		public void onItemClick(ItemDialog dialog, MenuItem item) {
			told.add("click " + item.getItemId() + " " + item.getTitle());
		}

		@Override
		public void onDismiss(ItemDialog dialog) {
			told.add("dismiss");
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a new row view with no view to reuse and reads its text.
	 */
	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	@Test
	public void aClickReachesOnItemClickWithTheItemAndTheDialogCloses() {
		ItemMenu menu = new ItemMenu(activity);
		String[] titles = {"All", "News", "Guides"};
		for (int i = 0; i < titles.length; i++) {
			MenuItemImpl item = new MenuItemImpl(activity);
			// Ids run from 10, so the item at position 1 ("News") has id 11.
			item.setItemId(10 + i);
			item.setTitle(titles[i]);
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					told.add("own " + item.getItemId());
					// The item's own listener returns false, and the dialog's listener still gets
					// the click afterwards, as the assert below shows.
					return false;
				}
			});
			menu.addItem(item);
		}
		PopupOptions.MenuOptions options = new PopupOptions.MenuOptions();
		options.menu = menu;
		options.anchorView = new View(activity);
		options.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		options.selectedIndex = 0;
		options.itemClickListener = recorder;
		ItemDialog dialog = PopupOptions.show(activity, options);
		assertTrue(dialog.isShowing());
		ListView list = dialog.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("News", row(list, 1));

		// Position and id 1 pick "News", the item with id 11.
		list.performItemClick(null, 1, 1);
		// Runs callbacks posted to the main looper, the dismissal among them, before the asserts.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals("[own 11, click 11 News, dismiss]", told.toString());
		// Looking up by position and by id gives the same item instance.
		assertSame(menu.getItem(1), menu.findItem(11));
	}

	@Test
	public void menusInflatedFromAResourceListTheirItemsAndCancelOnlyDismisses() {
		Menu inflated = new ItemMenu(activity);
		activity.getMenuInflater().inflate(R.menu.kt_chat_item_menu, inflated);
		// Removing the resend item leaves one row, Delete.
		inflated.removeItem(R.id.kt_chat_item_menu_resend);
		PopupOptions.MenuOptions options = new PopupOptions.MenuOptions();
		options.menu = inflated;
		options.itemClickListener = recorder;
		ListView list = PopupOptions.show(activity, options).getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Delete", row(list, 0));

		options = new PopupOptions.MenuOptions();
		// Given menuRes instead of a menu, the dialog inflates the whole resource: Resend at row
		// 0, Delete at row 1.
		options.menuRes = R.menu.kt_chat_item_menu;
		options.itemClickListener = recorder;
		ItemDialog dialog = PopupOptions.show(activity, options);
		list = dialog.getListView();
		assertEquals("Resend", row(list, 0));
		list.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		// Only the first entry is checked; it carries the delete item's resource id and title.
		assertEquals("click " + R.id.kt_chat_item_menu_delete + " Delete", told.get(0));

		told.clear();
		dialog = PopupOptions.show(activity, options);
		// Cancelling calls only onDismiss, with no click.
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals("[dismiss]", told.toString());
	}
}
