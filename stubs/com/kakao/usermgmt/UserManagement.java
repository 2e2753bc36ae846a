// Stand-in for the Kakao SDK's user management: no network; answers with the open session's account.
package com.kakao.usermgmt;

import android.os.Bundle;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
    private static final UserManagement sInstance = new UserManagement();

    public static UserManagement getInstance() {
        return sInstance;
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }

    /**
     * Answers at once from the session's stored extras and never calls onFailure; the SDK queries
     * the server.
     */
    public void me(MeV2ResponseCallback callback) {
        Bundle account = Session.getCurrentSession().getAccount();
        if (null == account) {
            callback.onSessionClosed(new ErrorResult(-401, "session closed"));
        } else {
            callback.onSuccess(new MeV2Response(account.getString("nickname"), account.getString("email")));
        }
    }
}
