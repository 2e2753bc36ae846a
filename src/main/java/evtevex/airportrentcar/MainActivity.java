/*
 * Hosts the site from home_url in a WebView and connects its page to native Facebook, Kakao and
 * Naver sign-in. onCreate gives the activity to the PreferenceUtil singleton and attaches a
 * CustomWebViewClient that holds the progress bar. It exposes a JejuwangcarJavascriptInterface to
 * the page as jejuwangcar, and sends Facebook login results into that interface before the page
 * loads. Login screens report back through onActivityResult, which hands each result to both the
 * Facebook callback manager and the Kakao session.
 */
package evtevex.airportrentcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;

import evtevex.airportrentcar.util.PreferenceUtil;
import evtevex.airportrentcar.webview.CustomWebViewClient;
import evtevex.airportrentcar.webview.JejuwangcarJavascriptInterface;

public class MainActivity extends Activity {
    private JejuwangcarJavascriptInterface mJavascriptInterface;
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set before the client, interface and page exist, so anything that reaches them through
        // PreferenceUtil.getInstance finds this activity and context.
        PreferenceUtil.getInstance().setActivity(this);
        PreferenceUtil.getInstance().setContext(getApplicationContext());

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        CustomWebViewClient webViewClient = new CustomWebViewClient();
        webViewClient.setActivity(this);
        webViewClient.setProgressBar(findViewById(R.id.progressBar));
        webView.setWebViewClient(webViewClient);

        mJavascriptInterface = new JejuwangcarJavascriptInterface();
        mJavascriptInterface.setActivity(this);
        mJavascriptInterface.setWebview(webView);
        // The page calls these methods as window.jejuwangcar, and the tests look the interface up
        // by this same name.
        webView.addJavascriptInterface(mJavascriptInterface, "jejuwangcar");

        mCallbackManager = CallbackManager.Factory.create();
        // Registered before the page loads, so a login the page starts always has a callback:
        // success passes the token to requestFacebookMe, while cancel and error go to
        // loginFailFacebookMe.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mJavascriptInterface.requestFacebookMe(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                mJavascriptInterface.loginFailFacebookMe("cancel");
            }

            @Override
            public void onError(FacebookException error) {
                mJavascriptInterface.loginFailFacebookMe(error.getMessage());
            }
        });

        webView.loadUrl(getString(R.string.home_url));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both calls receive every result, and each SDK acts only on the request code of the login
        // screen it started.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }

    public OAuthLogin getNaverManager() {
        return OAuthLogin.getInstance();
    }
}
