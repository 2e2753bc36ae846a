// Stand-in for the Naver login SDK's error codes.
package com.nhn.android.naverlogin;

public enum OAuthErrorCode {
    NONE(""),
    CLIENT_USER_CANCEL("user_cancel");

    private final String mCode;

    OAuthErrorCode(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
