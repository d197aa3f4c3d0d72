package com.elmetia.core.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmetia.widget.menu.ItemDialog;
import com.elmetia.widget.menu.ItemMenu;

/** Menus shown in an {@link ItemDialog} by an anchor view: the one way the pages show a menu. */
public class PopupOptions {

	public static class MenuOptions {
		/** The items: an {@link ItemMenu}, or null to inflate menuRes. */
		public Menu menu;
		public int menuRes;
		public View anchorView;
		/** Which edge of the anchor the list lines up with (Gravity.LEFT, RIGHT or CENTER_HORIZONTAL). */
		public int gravity;
		public int xOffset;
		public int yOffset;
		/** The item marked as chosen, -1 for none. */
		public int selectedIndex = -1;
		public ItemDialog.ItemClickListener itemClickListener;
		/** The list's width in pixels (0: as wide as its items). */
		public int width;
		/** What the menu is for, 0 a plain menu, 1 the share menu (its targets' icons). */
		public int menuType;
	}

	public static ItemDialog show(Context context, MenuOptions options) {
		ItemMenu menu = (ItemMenu) options.menu;
		if (menu == null) {
			menu = new ItemMenu(context);
			new MenuInflater(context).inflate(options.menuRes, menu);
		}
		ItemDialog dialog = new ItemDialog(context, menu, options.selectedIndex, options.itemClickListener);
		dialog.show(options.anchorView, options.gravity, options.xOffset, options.yOffset);
		if (options.width > 0) {
			dialog.getWindow().setLayout(options.width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return dialog;
	}
}
