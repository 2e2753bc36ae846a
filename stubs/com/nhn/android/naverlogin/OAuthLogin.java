// Stand-in for the Naver login SDK: no network; signs in only the account that setAccount gave it.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OAuthLogin {
    private static final String PROFILE_URL = "https://openapi.naver.com/v1/nid/me";
    private static final OAuthLogin sInstance = new OAuthLogin();

    private Map<String, Object> mAccount;
    private String mAccessToken;
    private OAuthErrorCode mLastErrorCode = OAuthErrorCode.NONE;
    private String mLastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return sInstance;
    }

    /**
     * Stub-only: sets the account that a later sign-in returns.
     */
    public void setAccount(String id, String email, String name) {
        mAccount = null;
        if (null != id) {
            mAccount = new HashMap<>();
            mAccount.put("id", id);
            mAccount.put("email", email);
            mAccount.put("name", name);
        }
    }

    public void logout(Context context) {
        mAccessToken = null;
    }

    /**
     * Calls the handler at once instead of showing the SDK's login screen.
     */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (null == mAccount) {
            mLastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
            mLastErrorDesc = "no account to sign in";
        } else {
            mAccessToken = UUID.randomUUID().toString();
        }
        handler.run(null != mAccessToken);
    }

    public String getAccessToken(Context context) {
        return mAccessToken;
    }

    /**
     * Makes no HTTP request, unlike the SDK; only the profile URL with the current token succeeds.
     */
    public String requestApi(Context context, String accessToken, String url) {
        Map<String, Object> answer = new HashMap<>();
        if (null != accessToken && accessToken.equals(mAccessToken) && PROFILE_URL.equals(url)) {
            answer.put("resultcode", "00");
            answer.put("message", "success");
            answer.put("response", new JSONObject(mAccount));
        } else {
            answer.put("resultcode", "024");
            answer.put("message", "Authentication failed");
        }
        return new JSONObject(answer).toString();
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return mLastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return mLastErrorDesc;
    }
}
