package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elmetia.core.ListItem;
import com.elmetia.network.requests.NetRequests;
import com.elmetia.res.R;
import com.elmetia.widget.PullRefreshView;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One screen of the SDK, shown in a {@link PageWindow} over the game's Activity (or in another window
 * that takes its {@link #buildView()}). Its views are its top bar ({@link #createTopView}) over its
 * layout ({@link #getLayoutId}), built once when it is first shown. It observes notifications, has a
 * handler on the main thread, keeps the requests it sent (their listeners are not told after
 * {@link #onRelease}), and counts pages of a paged list from 0.
 */
public abstract class BasePage implements Observer, Handler.Callback, View.OnClickListener, ViewListener,
		PullRefreshView.OnRefreshListener {
	private final Context context;
	private final Intent intent;
	private final Handler handler;
	private final ArrayList<Integer> requestIds = new ArrayList<Integer>();
	private FrameLayout rootView;
	private LinearLayout frame;
	private View contentView;
	private View toolbar;
	private View loadingView;
	private boolean released;
	private int currentPage;
	/** The window showing the page, null while it is in none. */
	PageWindow window;

	public BasePage(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		handler = new Handler(Looper.getMainLooper(), this);
	}

	public Context getContext() {
		return context;
	}

	public Intent getIntent() {
		return intent;
	}

	/** The page's views, built on the first call: createContentView, the clickable views, onContentViewCreated. */
	public View buildView() {
		if (rootView == null) {
			createContentView(context);
			int[] ids = getClickableViewIds();
			for (int i = 0; ids != null && i < ids.length; i++) {
				View v = rootView.findViewById(ids[i]);
				if (v != null) {
					v.setOnClickListener(this);
				}
			}
			onContentViewCreated(context, contentView);
		}
		return rootView;
	}

	/** The root: the top view (if any) over the inflated layout, under the loading indicator. */
	protected View createContentView(Context c) {
		rootView = new FrameLayout(c);
		frame = new LinearLayout(c);
		frame.setOrientation(LinearLayout.VERTICAL);
		toolbar = createTopView(c);
		if (toolbar != null) {
			frame.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		contentView = LayoutInflater.from(c).inflate(getLayoutId(), frame, false);
		frame.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		rootView.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	protected abstract int getLayoutId();

	protected View createTopView(Context c) {
		return null;
	}

	/** Views (found in the root; ids it lacks are skipped) whose clicks go to onClick. */
	protected int[] getClickableViewIds() {
		return null;
	}

	/** The views exist; a pull on the page's refresh view goes to onRefresh. */
	protected void onContentViewCreated(Context c, View contentView) {
		PullRefreshView refresh = getRefreshLayout();
		if (refresh != null) {
			refresh.setOnRefreshListener(this);
		}
	}

	public void onClick(View v) {
	}

	protected boolean isTitleBarShown() {
		return true;
	}

	/** Whether the window's tab bar shows under the page while it is on top. */
	protected boolean isBottomBarShown() {
		return true;
	}

	protected boolean isSelfProfile() {
		return false;
	}

	protected List<Integer> getVisibleViewIds() {
		return null;
	}

	protected void loadGameList() {
	}

	/** The page has become the top page of its window. */
	protected void onShow() {
	}

	public View getRootView() {
		return rootView;
	}

	public View getContentView() {
		return contentView;
	}

	/** What createTopView made. */
	public View getToolbar() {
		return toolbar;
	}

	public PullRefreshView getRefreshLayout() {
		return rootView == null ? null : (PullRefreshView) rootView.findViewById(R.id.elmetia_pull_refresh_view);
	}

	/** Makes the top view anew with createTopView and puts it in place of the old one. */
	protected void refreshView() {
		if (frame == null) {
			return;
		}
		View bar = createTopView(context);
		if (toolbar != null) {
			frame.removeView(toolbar);
		}
		toolbar = bar;
		if (bar != null) {
			frame.addView(bar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void onAttachView(Context c) {
	}

	public void onDetachView(Context c) {
	}

	public void onResume(Context c) {
	}

	public void onPause(Context c) {
	}

	public void onStop(Context c) {
	}

	/** Closes the page: its window shows the page under it (or closes with its last page). */
	public void onBackPressed(Context c) {
		if (window != null) {
			window.pop(this);
		} else {
			onRelease(c);
		}
	}

	/** The page is done: no more notifications, messages or answers to its requests. */
	public void onRelease(Context c) {
		released = true;
		NotificationCenter.removeObserver(this);
		handler.removeCallbacksAndMessages(null);
		hideLoading();
		for (Integer id : requestIds) {
			NetRequests.cancel(id);
		}
		requestIds.clear();
	}

	/** True once the page is released (not when it is merely covered by another page). */
	public boolean isDetached() {
		return released;
	}

	/** Shows next over this page: in this page's window, else in the SDK window. */
	public void pushPage(Context c, BasePage next) {
		if (window != null) {
			window.push(next);
		} else {
			PageWindow.open(c, next);
		}
	}

	public void showMenu(PopupOptions.MenuOptions options) {
		PopupOptions.show(getContext(), options);
	}

	public void showLoading() {
		if (rootView == null || released) {
			return;
		}
		if (loadingView == null) {
			loadingView = new ProgressBar(context);
			rootView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public boolean isLoading() {
		return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
	}

	protected void onLoadComplete() {
		hideLoading();
		PullRefreshView refresh = getRefreshLayout();
		if (refresh != null) {
			refresh.finishRefresh();
		}
	}

	protected void onLoadFailed() {
		onLoadComplete();
	}

	protected void trackRequest(int requestId) {
		requestIds.add(requestId);
	}

	protected int getCurrentPage() {
		return currentPage;
	}

	protected void setCurrentPage(int page) {
		currentPage = page;
	}

	protected boolean isFirstPage(int page) {
		return page == 0;
	}

	protected void resetPaging() {
		currentPage = 0;
	}

	/** The user pulled to refresh: paging starts again (subclasses load after this). */
	public void onRefresh() {
		resetPaging();
	}

	/** Loads the page again from its first page. */
	public void reload() {
		resetPaging();
		onContentViewCreated(getContext(), getContentView());
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean handleMessage(Message msg) {
		return false;
	}

	public void update(Observable o, Object arg) {
		if (arg instanceof Notification) {
			onNotification((Notification) arg);
		}
	}

	protected void onNotification(Notification notification) {
	}

	public void onItemAction(ListItem item, int action, Object arg) {
	}
}
