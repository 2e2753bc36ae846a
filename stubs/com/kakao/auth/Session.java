// Stand-in for the Kakao SDK's session: no network; the login screen's answer carries the account
// (extras "nickname" and "email"), and anything else fails to open the session.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final int REQUEST_CODE = 0x6b61;
    private static final Session sCurrentSession = new Session();

    private final List<ISessionCallback> mCallbacks = new ArrayList<>();
    private Bundle mAccount;

    public static Session getCurrentSession() {
        return sCurrentSession;
    }

    public void addCallback(ISessionCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * authType is ignored here; the Kakao SDK uses it to choose the login method.
     */
    public void open(AuthType authType, Activity activity) {
        activity.startActivityForResult(new Intent("com.kakao.auth.LOGIN"), REQUEST_CODE);
    }

    public void close() {
        mAccount = null;
    }

    public Bundle getAccount() {
        return mAccount;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        boolean opened = resultCode == Activity.RESULT_OK && null != data && data.hasExtra("nickname") && data.hasExtra("email");
        if (opened) {
            mAccount = data.getExtras();
        }
        for (ISessionCallback callback : new ArrayList<>(mCallbacks)) {
            if (opened) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("login failed, result " + resultCode));
            }
        }
        return true;
    }
}
