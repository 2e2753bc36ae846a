// Stand-in for the Naver login SDK's login handler.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
