package com.elmetia.open;

import android.app.Activity;

import com.elmetia.core.dialog.BaseDialog;
import com.elmetia.core.dialog.DialogListener;
import com.elmetia.login.AccountDialog;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSession;
import com.elmetia.model.UserModel;
import com.elmetia.topicdetail.LoginController;
import com.elmetia.widget.DialogManager;

/** The game's way to have a player log in to the SDK. */
public class KTAccountManager {

	public interface KTLoginListener {
		/** success false, user null: the player closed the login window. */
		void onLoginResult(boolean success, UserModel user);
	}

	/** Shows the login page in its own window over the Activity; the listener hears how the login ended. */
	public static LoginSession showLoginView(Activity activity, KTLoginListener listener) {
		final LoginSession session = new LoginSession();
		session.loginListener = listener;
		session.dialogListener = new DialogListener() {
			@Override
			public void onDialogClosed(BaseDialog dialog) {
				session.viewController.onRelease(dialog.getContext());
				if (session.loginState == 0 && session.loginListener != null) {
					session.loginListener.onLoginResult(false, null);
				}
			}
		};
		DialogManager manager = new DialogManager();
		manager.setDialogListener(session.dialogListener);
		LoginController page = new LoginController(activity, session);
		AccountDialog dialog = new AccountDialog(activity, manager);
		dialog.setContentView(page.buildView());
		LoginManager.currentDialog = dialog;
		manager.showDialog(dialog);
		return session;
	}
}
