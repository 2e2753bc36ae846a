// Stand-in for the Kakao SDK's logout callback.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
