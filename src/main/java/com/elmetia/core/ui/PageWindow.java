package com.elmetia.core.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elmetia.core.dialog.BaseDialog;
import com.elmetia.res.R;
import com.elmetia.widget.DialogManager;

import java.util.ArrayList;

/**
 * The SDK's window over the game's Activity: a stack of pages, the top one shown. Back closes the top
 * page, and the window closes with its last page. Its root (layout kt_sdk_window) also holds the tab bar
 * (kt_tabhost) and the overlays the chat page shows while the player talks (kt_topbar,
 * kt_handover_content_overlay).
 */
public class PageWindow extends BaseDialog {

	private static PageWindow current;
	private final DialogManager manager;
	private final ArrayList<BasePage> pages = new ArrayList<BasePage>();
	private final View root;
	private final ViewGroup container;

	/** Shows page in the open SDK window, opening one over the Activity first if none is open. */
	public static PageWindow open(Context activity, BasePage page) {
		if (current == null) {
			DialogManager manager = new DialogManager();
			current = new PageWindow(activity, manager);
			manager.showDialog(current);
		}
		current.push(page);
		return current;
	}

	/** The open SDK window, or null. */
	public static PageWindow getCurrent() {
		return current;
	}

	private PageWindow(Context context, DialogManager manager) {
		super(context);
		this.manager = manager;
		root = LayoutInflater.from(context).inflate(R.layout.kt_sdk_window, null);
		container = (ViewGroup) root.findViewById(R.id.kt_page_container);
		ViewGroup tabHost = (ViewGroup) root.findViewById(R.id.kt_tabhost);
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			tabHost.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab();
				}
			});
		}
		setContentView(root);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	public View getRootView() {
		return root;
	}

	public BasePage getTopPage() {
		return pages.isEmpty() ? null : pages.get(pages.size() - 1);
	}

	/** A tab (a view in kt_tabhost) shows the first page again. */
	void selectTab() {
		while (pages.size() > 1) {
			pop(getTopPage());
		}
	}

	public void push(BasePage page) {
		BasePage top = getTopPage();
		if (top != null) {
			top.onPause(top.getContext());
			top.onDetachView(top.getContext());
		}
		page.window = this;
		pages.add(page);
		showTop();
	}

	/** Closes the page; the one under it shows again, or the window closes. */
	public void pop(BasePage page) {
		boolean wasTop = page == getTopPage();
		if (!pages.remove(page)) {
			return;
		}
		release(page);
		if (pages.isEmpty()) {
			closeWindow();
		} else if (wasTop) {
			showTop();
		}
	}

	public void closeWindow() {
		manager.dismissDialog(getContext());
	}

	private void showTop() {
		BasePage page = getTopPage();
		View view = page.buildView();
		container.removeAllViews();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		root.findViewById(R.id.kt_tabhost).setVisibility(page.isBottomBarShown() ? View.VISIBLE : View.GONE);
		page.onAttachView(page.getContext());
		page.onResume(page.getContext());
		page.onShow();
	}

	private static void release(BasePage page) {
		page.onPause(page.getContext());
		page.onDetachView(page.getContext());
		page.onRelease(page.getContext());
		page.window = null;
	}

	@Override
	public void onBackPressed() {
		BasePage top = getTopPage();
		if (top != null) {
			top.onBackPressed(top.getContext());
		} else {
			closeWindow();
		}
	}

	/** Releases every page, top first. */
	@Override
	public void close(Context context) {
		if (current == this) {
			current = null;
		}
		while (!pages.isEmpty()) {
			release(pages.remove(pages.size() - 1));
		}
		super.close(context);
	}
}
