/*
 * Lists a menu's visible items in a titleless dialog, one bold row for the current choice. A click
 * closes the dialog and lets a MenuItemImpl act through invoke(); only when that returns false, or
 * the item is not a MenuItemImpl, does the listener hear onItemClick. Every close, by click, touch
 * outside or back, reaches the listener's onDismiss. show(anchor, ...) places the window below an
 * anchor view, or centres it when there is none.
 */
package com.elmetia.widget.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/** A menu's visible items as a list in a small window; a click picks an item and closes it. */
public class ItemDialog extends Dialog {

	public interface ItemClickListener {
		void onItemClick(ItemDialog dialog, MenuItem item);

		void onDismiss(ItemDialog dialog);
	}

	private final ListView listView;

	/** selectedIndex marks the current choice (-1 for none); listener may be null. */
	public ItemDialog(Context context, ItemMenu menu, final int selectedIndex, final ItemClickListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The visible items are read once, here: showing, hiding or adding items in the menu later
		// does not change the rows.
		final List<MenuItem> items = menu.getVisibleItems();
		// 12 dp in pixels, e.g. 24 px at density 2; used both around the text and between the icon
		// and the text.
		final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		listView = new ListView(context);
		// Resource 0 is never inflated, because getView builds its own TextView.
		listView.setAdapter(new ArrayAdapter<MenuItem>(context, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row keeps the last item's icon, enabled state and typeface, so each
				// of them is set again for every position.
				TextView view = convertView == null ? new TextView(getContext()) : (TextView) convertView;
				MenuItem item = items.get(position);
				view.setPadding(padding, padding, padding, padding);
				view.setCompoundDrawablePadding(padding);
				view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
				view.setText(item.getTitle());
				view.setEnabled(item.isEnabled());
				// selectedIndex counts visible items only; -1 matches no row.
				view.setTypeface(null, position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				// Disabled items get no click, so onItemClick below never sees them.
				return items.get(position).isEnabled();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (items.get(position) instanceof MenuItemImpl && ((MenuItemImpl) items.get(position)).invoke()) {
					return;
				}
				if (listener != null) {
					listener.onItemClick(ItemDialog.this, items.get(position));
				}
			}
		});
		setContentView(listView);
		setCanceledOnTouchOutside(true);
		// Runs for every close, so a click calls both onItemClick and onDismiss.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss(ItemDialog.this);
				}
			}
		});
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Shows the list below anchor (or centred without one), aligned to the anchor's left or right
	 * edge or centre as gravity says, moved by the offsets.
	 */
	public void show(View anchor, int gravity, int xOffset, int yOffset) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (anchor == null) {
			// Gravity 0 means centred.
			params.gravity = gravity == 0 ? Gravity.CENTER : gravity;
		} else {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
			// With an anchor, only the horizontal bits of gravity count; any value other than
			// RIGHT or CENTER_HORIZONTAL (START too) falls to the left case.
			int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
			params.gravity = Gravity.TOP | (horizontal == Gravity.RIGHT ? Gravity.RIGHT
					: horizontal == Gravity.CENTER_HORIZONTAL ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
			if (horizontal == Gravity.RIGHT) {
				// With RIGHT gravity, x counts from the screen's right edge: width 1080, anchor at
				// 900 and 100 wide gives x = 80, so the list's right edge meets the anchor's.
				params.x = screenWidth - location[0] - anchor.getWidth() - xOffset;
			} else if (horizontal == Gravity.CENTER_HORIZONTAL) {
				// Counted from the screen's centre: an anchor at 400 and 100 wide on a 1080 screen
				// gives 450 - 540 = -90.
				params.x = location[0] + anchor.getWidth() / 2 - screenWidth / 2 + xOffset;
			} else {
				params.x = location[0] + xOffset;
			}
			params.y = location[1] + anchor.getHeight() + yOffset;
		}
		getWindow().setAttributes(params);
		show();
	}
}
