/*
 * Exposes methods to page JavaScript so a page can start a Facebook, Naver or Kakao login, or open
 * a Base64-encoded link in another app. Each login entry point stores the page's callback name,
 * logs out of that provider, then starts its login flow. Results arrive through asynchronous SDK
 * callbacks and are sent to the page by loading a javascript: URL that calls the stored function
 * with a JSON string holding a code ("0000" on success) and profile fields or an error message.
 * The three providers share mSnsLoginCbn, so the name from the latest call receives any pending
 * result. setActivity and setWebview must be called first, and Naver login casts the activity to
 * MainActivity.
 */
package evtevex.airportrentcar.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import evtevex.airportrentcar.MainActivity;

public class JejuwangcarJavascriptInterface {
    private Activity mActivity;
    private WebView mWebView;

    /**
     * Kept so the Kakao session callback can be removed once the profile request succeeds.
     */
    private SessionCallback mCallback;
    /**
     * Page callback function name; callbackUrl places it verbatim in front of the argument list.
     */
    private String mSnsLoginCbn;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    public void setWebview(WebView webview) {
        mWebView = webview;
    }

    @JavascriptInterface
    public void facebookLogin(String cbn) {
        mSnsLoginCbn = cbn;
        facebookLoginProcess();
    }

    @JavascriptInterface
    public void naverLogin(String cbn) {
        mSnsLoginCbn = cbn;
        naverLoginProcess();
    }

    @JavascriptInterface
    public void kakaotalkLogin(String cbn) {
        mSnsLoginCbn = cbn;
        kakaotalkLoginProcess();
    }

    @JavascriptInterface
    public void openBrowser(String base64) {
        String decode_url = decodeBase64(base64);

        Uri uri = Uri.parse(decode_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    private class SessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            requestKakaotalkMe();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // A null exception sends nothing to the page.
            if (exception != null) {
                String script = "{\"code\": \"1000\", \"msg\": \"" + jsonText(exception.getMessage()) + "\"}";
                mWebView.loadUrl(callbackUrl(script));
            }
        }
    }

    public void facebookLoginProcess() {
        // Logs out first so every call starts a new login; only the email read permission is
        // requested.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("email"));
    }

    public void naverLoginProcess() {
        final MainActivity mainActivity = (MainActivity)mActivity;

        // Runs when the Naver login activity finishes: on success it fetches the profile in a
        // background task, and on failure it sends the last error code and description to the
        // page.
        final OAuthLoginHandler oAuthLoginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (success) {
                    mainActivity.getNaverManager().getAccessToken(mActivity);
                    new RequestApiTask().execute();
                } else {
                    String errorCode = mainActivity.getNaverManager().getLastErrorCode(mActivity).getCode();
                    String errorDesc = mainActivity.getNaverManager().getLastErrorDesc(mActivity);
                    loginFailNaverMe(errorCode, errorDesc);
                }
            }
        };

        // 이미 로그인한 상태일경우 - LOGOUT
        mainActivity.getNaverManager().logout(mActivity);

        // 로그인 요청
        mainActivity.getNaverManager().startOauthLoginActivity(mActivity, oAuthLoginHandler);
    }

    public void kakaotalkLoginProcess() {
        // The Kakao session callback is registered only after logout completes, so
        // requestKakaotalkMe runs when the new session opens.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                mCallback = new SessionCallback();
                Session.getCurrentSession().addCallback(mCallback);
                Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, mActivity);
            }
        });
    }

    public void requestFacebookMe(final String accessToken) {
        Bundle parameters = new Bundle();
        // Only the email field is requested; if the response lacks it, an empty string is sent.
        parameters.putString("fields", "email");

        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            // When the response carries no JSON object, the page gets no callback
                            // at all.
                            if (null == jsonObject)
                                return;

                            String email = "";
                            if (jsonObject.has("email"))
                                email = jsonObject.getString("email");

                            // The token passed in is echoed to the page, while the request itself
                            // uses AccessToken.getCurrentAccessToken.
                            String script = "{\"code\": \"0000\", \"msg\": \"success\", \"accessToken\":\"" + jsonText(accessToken) + "\", \"email\": \"" + jsonText(email) + "\"}";
                            mWebView.loadUrl(callbackUrl(script));
                        } catch (JSONException ex) {
                            loginFailFacebookMe(ex.getMessage());
                        }
                    }
                }
        );
        graphRequest.executeAsync();
    }

    public void loginFailFacebookMe(String msg) {
        String script = "{\"code\": \"1000\", \"msg\": \"" + jsonText(msg) + "\"}";
        mWebView.loadUrl(callbackUrl(script));
    }

    public void loginFailNaverMe(String code, String desc) {
        String script = "{\"code\": \"" + jsonText(code) + "\", \"msg\": \"" + jsonText(desc) + "\"}";
        mWebView.loadUrl(callbackUrl(script));
    }

    /**
     * doInBackground reads the stored Naver token and calls the profile endpoint off the main
     * thread, returning the raw body; onPostExecute runs on the main thread, where the WebView may
     * be driven.
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {
            MainActivity mainActivity = (MainActivity)mActivity;

            String accessToken = mainActivity.getNaverManager().getAccessToken(mActivity);
            String url = "https://openapi.naver.com/v1/nid/me";
            return mainActivity.getNaverManager().requestApi(mActivity, accessToken, url);
        }

        @Override
        protected void onPostExecute(String content) {
            // A null body, or one without a "response" object, gives no page callback; malformed
            // JSON is reported with code 1000 through loginFailFacebookMe.
            if (null != content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.has("response")) {
                        JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");

                        String id = "";
                        if (jsonObjectResponse.has("id"))
                            id = jsonObjectResponse.getString("id");
                        String email = "";
                        if (jsonObjectResponse.has("email"))
                            email = jsonObjectResponse.getString("email");
                        String name = "";
                        if (jsonObjectResponse.has("name"))
                            name = jsonObjectResponse.getString("name");

                        String script = "{\"code\": \"0000\", \"msg\": \"success\", \"id\":\"" + jsonText(id) + "\", \"email\": \"" + jsonText(email) + "\", \"name\": \"" + jsonText(name) + "\"}";
                        mWebView.loadUrl(callbackUrl(script));
                    }
                } catch (JSONException ex) {
                    loginFailFacebookMe(ex.getMessage());
                }
            }

            Log.d("TEST", "NAVER[" + content + "]");
        }
    }

    protected void requestKakaotalkMe() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String script = "{\"code\": \"" + jsonText(errorResult.getErrorCode()) + "\", \"msg\": \"" + jsonText(errorResult.getErrorMessage()) + "\"}";
                mWebView.loadUrl(callbackUrl(script));
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {

            }

            @Override
            public void onSuccess(MeV2Response userProfile) {
                // Removing the callback stops later session openings from requesting the profile
                // again.
                Session.getCurrentSession().removeCallback(mCallback);

                String nickname = userProfile.getNickname();
                String email = userProfile.getKakaoAccount().getEmail();

                // Without a stored callback name there is no function to call, so nothing is sent.
                if (null != mSnsLoginCbn) {
                    String script = "{\"code\": \"0000\", \"msg\": \"success\", \"nickname\":\"" + jsonText(nickname) + "\", \"email\": \"" + jsonText(email) + "\"}";
                    mWebView.loadUrl(callbackUrl(script));
                }
            }
        });
    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters and adds surrounding
     * double quotes; cutting off the first and last character leaves text that fits between quotes
     * in the hand-built JSON. A null becomes the text "null" through String.valueOf.
     */
    private static String jsonText(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    private static String jsStringLiteral(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '%': sb.append("\\u0025"); break;
                default: sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Example: with the callback onLogin and the script {"code": "1000"}, the result is
     * javascript:onLogin('{"code": "1000"}').
     */
    private String callbackUrl(String script) {
        return "javascript:" + mSnsLoginCbn + "(" + jsStringLiteral(script) + ")";
    }

    /**
     * If the UTF-8 conversion throws, msg stays empty and an empty string is returned; the decoded
     * bytes are turned back into text with the platform default charset.
     */
    private String decodeBase64(String base_string) {
        byte[] msg = new byte[0];
        try {
            msg = Base64.decode(base_string.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {}

        return new String(msg);
    }
}
