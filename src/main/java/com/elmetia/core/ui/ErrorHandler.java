package com.elmetia.core.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmetia.core.ListItem;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtils;
import com.elmetia.topicdetail.LoginController;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.BitmapLoadListener;

/** Page helpers shared by the SDK's pages and rows. */
public class ErrorHandler {

	/**
	 * The size {width, height} of an image size pixels wide with the aspect ratio width/height,
	 * narrowed to the screen's width when it is wider.
	 */
	public static int[] getScaledSize(Context context, int size, float ratio) {
		int width = Math.min(size, context.getResources().getDisplayMetrics().widthPixels);
		return new int[] {width, (int) (width / ratio)};
	}

	/** True when someone is logged in; otherwise opens the login page over the page. */
	public static boolean checkLogin(BasePage page) {
		if (LoginManager.isLoggedIn()) {
			return true;
		}
		page.pushPage(page.getContext(), new LoginController(page.getContext()));
		return false;
	}

	/** Whether the page still takes results. */
	public static boolean isAvailable(BasePage page) {
		return page != null && !page.isDetached();
	}

	/** Whether the page may send a request: it is alive and the network is up (else the player is told). */
	public static boolean canRequest(BasePage page) {
		if (!isAvailable(page)) {
			return false;
		}
		if (!SysUtils.isNetworkAvailable(page.getContext())) {
			ToastUtils.show(R.string.elmetia_error_network);
			return false;
		}
		return true;
	}

	/** Shows the player why a call failed. */
	public static void handleError(Object error) {
		if (error instanceof KTError && !TextUtils.isEmpty(((KTError) error).description)) {
			ToastUtils.show(((KTError) error).description);
		}
	}

	/** As handleError, but a call that needs a login opens the login page over the page. */
	public static void handleError(BasePage page, Object error) {
		if (error instanceof KTError && ((KTError) error).code == KTError.NOT_LOGGED_IN) {
			checkLogin(page);
		} else {
			handleError(error);
		}
	}

	/** Posts kt.scrolldown when the finger drags the list's content up, kt.scrollup when it drags it down. */
	public static void attach(ListView listView) {
		listView.setOnTouchListener(new View.OnTouchListener() {
			private float lastY;
			private String posted;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					lastY = event.getY();
					posted = null;
				} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > 10) {
					String name = event.getY() < lastY ? "kt.scrolldown" : "kt.scrollup";
					lastY = event.getY();
					if (!name.equals(posted)) {
						posted = name;
						NotificationCenter.postNotification(name);
					}
				}
				return false;
			}
		});
	}

	/** The list's child view that shows the item, or null when it is not on screen. */
	public static View getItemView(ListView listView, ListItem item) {
		int first = listView.getFirstVisiblePosition();
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (listView.getItemAtPosition(first + i) == item) {
				return listView.getChildAt(i);
			}
		}
		return null;
	}

	/** Tells the media store's observers that the picture at uri changed. */
	public static void notifyMediaScanned(ContentResolver resolver, Uri uri) {
		if (uri != null) {
			resolver.notifyChange(uri, null);
		}
	}

	/** Shows the picture at the local path, else the one at url, on a page over the page. */
	public static void openImage(Context context, String path, String url, BasePage page) {
		Context c = context != null ? context : page.getContext();
		page.pushPage(c, new ImagePage(c, path, url));
	}

	/** Opens the link in the device's browser. */
	public static void openLink(Context context, String title, String url, BasePage page) {
		if (!TextUtils.isEmpty(url)) {
			ToastUtils.openUrl(url);
		}
	}

	/** A picture on its own; a tap closes it. */
	static class ImagePage extends BasePage {
		private final String path;
		private final String url;

		ImagePage(Context context, String path, String url) {
			super(context, null);
			this.path = path;
			this.url = url;
		}

		@Override
		protected int getLayoutId() {
			return R.layout.kt_image_page;
		}

		@Override
		protected int[] getClickableViewIds() {
			return new int[] {R.id.kt_image_view};
		}

		@Override
		protected void onContentViewCreated(Context c, View contentView) {
			super.onContentViewCreated(c, contentView);
			final ImageView image = (ImageView) contentView.findViewById(R.id.kt_image_view);
			if (!TextUtils.isEmpty(path)) {
				image.setImageBitmap(BitmapFactory.decodeFile(path));
			} else if (!TextUtils.isEmpty(url)) {
				showLoading();
				ImageLoaderHolder.getBitmapLoader().load(url, new BitmapLoadListener() {
					@Override
					public void onLoaded(Bitmap bitmap) {
						hideLoading();
						image.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed() {
						hideLoading();
					}
				});
			}
		}

		@Override
		public void onClick(View v) {
			onBackPressed(getContext());
		}

		@Override
		protected boolean isBottomBarShown() {
			return false;
		}
	}
}
