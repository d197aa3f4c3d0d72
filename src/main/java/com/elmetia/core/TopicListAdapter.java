package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.elmetia.model.MessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of every list of rows ({@link ListItem}s): each row makes its own view; rows of
 * one class share recycled views. The list of items is the caller's and stays shared with it.
 */
public class TopicListAdapter extends BaseAdapter {
	/** Row classes seen so far: a class's index is its view type. */
	private static final List<Class<?>> viewTypes = new ArrayList<Class<?>>();
	private static final int MAX_VIEW_TYPES = 32;

	private final ViewGroup listView;
	private final ArrayList<ListItem> items;

	public TopicListAdapter(Context context, ViewGroup listView, ArrayList<ListItem> items) {
		this.listView = listView;
		this.items = items == null ? new ArrayList<ListItem>() : items;
		for (ListItem item : this.items) {
			item.bind(this);
		}
	}

	/** The TopicListAdapter a list shows, under its header and footer views if any. */
	public static TopicListAdapter fromListView(AdapterView<?> listView) {
		Object adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof TopicListAdapter ? (TopicListAdapter) adapter : null;
	}

	/** Shows this adapter in its list. */
	@SuppressWarnings("unchecked")
	public void attach() {
		if (listView instanceof AdapterView) {
			((AdapterView<ListAdapter>) listView).setAdapter(this);
		}
	}

	/** Redraws the rows after their models or the list changed. */
	public void refresh() {
		notifyDataSetChanged();
	}

	public void addItem(ListItem item) {
		item.bind(this);
		items.add(item);
	}

	public void addItems(List<ListItem> added) {
		addItems(added, items.size());
	}

	public void addItems(List<ListItem> added, int index) {
		for (ListItem item : added) {
			item.bind(this);
		}
		items.addAll(index, added);
	}

	public void removeItem(ListItem item) {
		if (items.remove(item)) {
			item.release();
		}
	}

	public void clearItems() {
		for (ListItem item : items) {
			item.release();
		}
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPES;
	}

	@Override
	public int getItemViewType(int position) {
		Class<?> type = items.get(position).getClass();
		synchronized (viewTypes) {
			int index = viewTypes.indexOf(type);
			if (index < 0) {
				viewTypes.add(type);
				index = viewTypes.size() - 1;
			}
			return index % MAX_VIEW_TYPES;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView(convertView, true);
	}

	/** The position of the chat row whose message has the record id, or -1. */
	public int indexOfRecord(String recordId) {
		for (int i = 0; recordId != null && i < items.size(); i++) {
			ListItemModel data = items.get(i).getData();
			if (data instanceof MessageData && recordId.equals(((MessageData) data).getMessage().recordId)) {
				return i;
			}
		}
		return -1;
	}

	/** The chat row whose message has the record id, or null. */
	public ListItem findItem(String recordId) {
		int index = indexOfRecord(recordId);
		return index < 0 ? null : items.get(index);
	}

	public void removeByRecordId(String recordId) {
		ListItem item = findItem(recordId);
		if (item != null) {
			removeItem(item);
		}
	}
}
