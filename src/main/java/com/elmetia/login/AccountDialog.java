/*
 * Base dialog for account screens that clears LoginManager.currentDialog whenever it goes away and
 * can be closed from elsewhere by posting a kt.dismiss notification. It observes
 * NotificationCenter from onCreate until it is detached or handles that notification. On detach it
 * posts kt.login.dismiss.
 */
package com.elmetia.login;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.DialogUtils;
import com.elmetia.core.dialog.BaseDialog;
import com.elmetia.widget.DialogManager;

import java.util.Observable;
import java.util.Observer;

public class AccountDialog extends BaseDialog implements Observer{
	private DialogManager manager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens in onCreate, so kt.dismiss has effect only after creation;
		// onDetachedFromWindow removes the observer again.
		NotificationCenter.addObserver(this, "kt.dismiss");
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				LoginManager.currentDialog=null;
			}
		});
	}

	public AccountDialog(Context context,DialogManager manager) {
		super(context);
		this.manager=manager;
	}

	@Override
	public void onBackPressed() {
		// Back presses are routed through the DialogManager rather than dismissing the dialog
		// directly.
		manager.dismissDialog(this.getContext());
	}

	@Override
	public void close(Context context) {
		DialogUtils.dismiss(this);
		LoginManager.currentDialog=null;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationCenter.removeObserver(this);
		LoginManager.currentDialog=null;
		NotificationCenter.postNotification("kt.login.dismiss");
	}

	@Override
	public void update(Observable observable, Object data) {
		if(data!=null && data instanceof Notification){
			// Other notifications are ignored. On kt.dismiss the observer is removed before
			// closing so it gets no further updates during teardown.
			if(((Notification) data).isName("kt.dismiss")){
				NotificationCenter.removeObserver(this);
				this.close(null);
			}
		}
	}

}
