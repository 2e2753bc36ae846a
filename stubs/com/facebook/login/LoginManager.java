// Stand-in for the Facebook SDK's login manager: no network; the login screen's answer carries the account
// (extras "access_token" and "email"), and anything else is a cancelled login.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager sInstance = new LoginManager();

    private CallbackManager mCallbackManager;
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        mCallback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Ignores permissions and starts a bare login intent; the SDK requests those permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callbackManager != mCallbackManager) {
            return false;
        }
        // Every unsuccessful answer becomes onCancel here; the SDK reports errors through onError.
        if (resultCode == Activity.RESULT_OK && null != data && data.hasExtra("access_token") && data.hasExtra("email")) {
            AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"), data.getExtras());
            AccessToken.setCurrentAccessToken(accessToken);
            mCallback.onSuccess(new LoginResult(accessToken));
        } else {
            mCallback.onCancel();
        }
        return true;
    }
}
