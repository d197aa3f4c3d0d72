/*
 * Mutable holder for one login flow: its mode and state, the listeners to notify, the page it runs
 * from, caller data, and three flags that start out true.
 */
package com.elmetia.login;

import com.elmetia.core.dialog.DialogListener;
import com.elmetia.core.ui.BasePage;
import com.elmetia.open.KTAccountManager;

public class LoginSession {
    public boolean autoLogin;
    public int loginMode;
    public KTAccountManager.KTLoginListener loginListener;
    public int loginState;
    public DialogListener dialogListener;
    public BasePage viewController;
    public Object userData;
    public boolean enabled = true, allowed = true, active = true;


}
