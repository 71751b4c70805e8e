package com.zalrelor.uac.android.plug.view;

/**
 * The login screen as the account plug-in registers it. LocalClient prefers this class when it
 * is present; it shows the same screen as the SDK's own login activity.
 */
public class LoginActivity extends com.zalrelor.uac.android.api.view.LoginActivity {
}
