// Stand-in for the Facebook SDK's access token: the token of the account that the login screen answered with.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    final Bundle mAccount;

    public AccessToken(String token, Bundle account) {
        mToken = token;
        mAccount = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }
}
