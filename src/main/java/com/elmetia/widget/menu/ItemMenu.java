/*
 * Keeps MenuItemImpl items in the order they are added, so an ItemDialog can list the visible
 * ones. The add methods build items carrying a group, id, order and title. The group setters and
 * removeGroup act on every item of a group; findItem and removeItem act on the first item with an
 * id. Sub-menus, intent options and shortcuts do nothing.
 */
package com.elmetia.widget.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * A flat menu of {@link MenuItemImpl}s, filled by hand or by a MenuInflater, that an
 * {@link ItemDialog} lists (sub-menus are not kept).
 */
public class ItemMenu implements Menu {
	private final Context context;
	/**
	 * Kept in insertion order; an item's order value is stored but never used to sort.
	 */
	private final ArrayList<MenuItemImpl> items = new ArrayList<MenuItemImpl>();

	public ItemMenu(Context context) {
		this.context = context;
	}

	public void addItem(MenuItemImpl item) {
		items.add(item);
	}

	/** The items shown, in order. */
	public ArrayList<MenuItem> getVisibleItems() {
		ArrayList<MenuItem> visible = new ArrayList<MenuItem>();
		for (MenuItemImpl item : items) {
			if (item.isVisible()) {
				visible.add(item);
			}
		}
		return visible;
	}

	@Override
	public MenuItem add(CharSequence title) {
		// Group, id and order are NONE (0), so every item added by title alone shares id 0, and
		// findItem(0) returns the first of them.
		return add(NONE, NONE, NONE, title);
	}

	@Override
	public MenuItem add(int titleRes) {
		return add(NONE, NONE, NONE, context.getString(titleRes));
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		MenuItemImpl item = new MenuItemImpl(context);
		item.setGroupId(groupId);
		item.setItemId(itemId);
		item.setOrder(order);
		item.setTitle(title);
		// Ids may repeat; nothing checks them.
		items.add(item);
		return item;
	}

	@Override
	public MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return add(groupId, itemId, order, context.getString(titleRes));
	}

	@Override
	public SubMenu addSubMenu(CharSequence title) {
		// Sub-menus are not supported: the caller gets null and nothing is added.
		return null;
	}

	@Override
	public SubMenu addSubMenu(int titleRes) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		return null;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		return null;
	}

	@Override
	public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems) {
		return 0;
	}

	@Override
	public void removeItem(int id) {
		// Only the first item with that id goes.
		MenuItem item = findItem(id);
		if (item != null) {
			items.remove(item);
		}
	}

	@Override
	public void removeGroup(int groupId) {
		// Walks backwards so that a removal does not shift the next item past the index: for
		// groups [1, 1, 2], removing group 1 from the front would skip the second item.
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i).getGroupId() == groupId) {
				items.remove(i);
			}
		}
	}

	@Override
	public void clear() {
		items.clear();
	}

	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		// The exclusive flag is ignored.
		for (MenuItemImpl item : items) {
			if (item.getGroupId() == group) {
				item.setCheckable(checkable);
			}
		}
	}

	@Override
	public void setGroupVisible(int group, boolean visible) {
		for (MenuItemImpl item : items) {
			if (item.getGroupId() == group) {
				item.setVisible(visible);
			}
		}
	}

	@Override
	public void setGroupEnabled(int group, boolean enabled) {
		for (MenuItemImpl item : items) {
			if (item.getGroupId() == group) {
				item.setEnabled(enabled);
			}
		}
	}

	@Override
	public boolean hasVisibleItems() {
		return !getVisibleItems().isEmpty();
	}

	@Override
	public MenuItem findItem(int id) {
		for (MenuItemImpl item : items) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}

	@Override
	public int size() {
		// Counts hidden items too, so getItem's index can differ from a position in
		// getVisibleItems or ItemDialog's rows.
		return items.size();
	}

	@Override
	public MenuItem getItem(int index) {
		return items.get(index);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return false;
	}

	@Override
	public boolean isShortcutKey(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean performIdentifierAction(int id, int flags) {
		return false;
	}

	@Override
	public void setQwertyMode(boolean isQwerty) {
	}
}
