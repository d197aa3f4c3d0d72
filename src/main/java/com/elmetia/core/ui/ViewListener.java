package com.elmetia.core.ui;

import com.elmetia.core.ListItem;

/** The page that owns a list: told what a row's user did (the action codes are the row's). */
public interface ViewListener {
	void onItemAction(ListItem item, int action, Object obj);
}
