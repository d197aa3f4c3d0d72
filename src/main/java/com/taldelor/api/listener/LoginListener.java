/*
 * Callbacks for session events: login and reconnect receive the user, while logout receives only a
 * result code.
 */
package com.taldelor.api.listener;

import com.taldelor.api.TaldelorUser;

public interface LoginListener extends TaldelorListener {

	void onLogin(int code, TaldelorUser loginUser);

	void onLogout(int code);

	void onReconnecting(int code, TaldelorUser loginUser);

}
