/*
 * Routes WebView navigation: web pages load in place, while dial links, KakaoTalk links,
 * intent-style and other custom-scheme links, and links to a fixed list of social and store hosts
 * are handed to other apps through the activity. Both shouldOverrideUrlLoading overloads forward
 * to handleInipayUri, where returning true means the activity took the URL and false lets the
 * WebView load it. onPageStarted and onPageFinished show and hide the progress bar, and on finish
 * either notify the handler or persist cookies. setActivity and setProgressBar must be called
 * before any page loads, since those fields are used without null checks; the handler is optional.
 */
package evtevex.airportrentcar.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient {
    private Activity mActivity;
    private ProgressBar mProgressBar;
    private Handler mHandler;

    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_END = ";end;";
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The API 24+ overload receives a WebResourceRequest; both overloads pass the plain URL
        // string on, so routing is the same on every API level.
        return handleInipayUri(view, request.getUrl().toString());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        return handleInipayUri(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mProgressBar.setVisibility(View.INVISIBLE);
        // With a handler set, message 1 is sent and no cookie flush happens here; without one,
        // cookies are persisted using CookieManager.flush from API 22 and CookieSyncManager below
        // it.
        if (null != mHandler) {
            mHandler.sendEmptyMessage(1);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Routes intent-style URLs and the host list in the same way as handleInipayUri, but without
     * its dial, KakaoTalk and general custom-scheme handling; a hostless tel: URI is opened with
     * ACTION_VIEW.
     */
    private boolean handleUri(WebView view, String urlNewString) {
        Uri uri = Uri.parse(urlNewString);

        if (uri.toString().startsWith(INTENT_PROTOCOL_START)) {
            int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            int customUrlEndIndex = uri.toString().indexOf(INTENT_PROTOCOL_INTENT);
            // Without the "#Intent;" marker the link cannot be cut out, so false leaves the URL to
            // the WebView.
            if (customUrlEndIndex < 0) {
                return false;
            } else {
                String customUrl = uri.toString().substring(customUrlStartIndex, customUrlEndIndex);

                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the extracted link, so the package part is sent to
                    // a store details page instead.
                    int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                    int packageEndIndex = uri.toString().indexOf(INTENT_PROTOCOL_END);

                    String packageName = uri.toString().substring(packageStartIndex, (packageEndIndex < 0) ? uri.toString().length() : packageEndIndex);
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                }
                return true;
            }
        } else {
            String host = uri.getHost();

            if (host == null && uri.toString().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            } else if (host.startsWith("www.facebook.com")
                || host.startsWith("www.instagram.com")
                || host.startsWith("blog.naver.com")
                || host.startsWith("cafe.naver.com")
                || host.startsWith("story.kakao.com")
                || host.startsWith("plus.kakao.com")
                || host.startsWith("goto.kakao.com")
                || host.startsWith("play.google.com")
                || host.startsWith("itunes.apple.com")
            ) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Tests the URL in a fixed order: dial links, KakaoTalk links, any scheme other than http,
     * https or javascript, and then the host list. The first match starts an activity and returns
     * true; anything unmatched returns false and loads in the WebView.
     */
    private boolean handleInipayUri(WebView view, String urlString) {
        Intent intent = null;

        Uri uri = Uri.parse(urlString);
        String host = uri.getHost();

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        if (urlString.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlString));
            mActivity.startActivity(intent);
            return true;
        }

        // 카카오톡
        if (urlString.startsWith("kakaotalk:")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));

            //마켓이동
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                goToPlayStore("com.kakao.talk");
            }

            return true;
        }

        // Any other non-web scheme, such as intent: or an app's own scheme, is parsed as an intent
        // URI and launched outside the WebView.
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://") && !urlString.startsWith("javascript:")) {

            // 인텐트 URI 형식 처리
            try {
                Log.d("TEST", "intent url : " + urlString);
                // URI_INTENT_SCHEME lets parseUri read the intent: syntax as well as plain scheme
                // links; on a syntax error, false is returned so the WebView tries the URL itself.
                intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                Log.d("TEST", "intent getDataString : " + intent.getDataString());
                Log.d("TEST", "intent getPackage : " + intent.getPackage());

            } catch (URISyntaxException ex) {
                Log.e("<INIPAYMOBILE>", "URI syntax error : " + urlString + ":" + ex.getMessage());
                return false;
            }

            // Only the parsed intent's data URI is kept; a new ACTION_VIEW intent is built from
            // it, so the package, component and extras in the URL are not used for the launch.
            Uri dataUri = intent.getData();

            intent = new Intent(Intent.ACTION_VIEW, dataUri);
            try{
                mActivity.startActivity(intent);

                if (urlString.startsWith("ispmobile://")) {
                }

            } catch (ActivityNotFoundException e) {
                Log.d("TEST", "INIPAYMOBILE, ActivityNotFoundException INPUT >> " + urlString);
                Log.d("TEST", "INIPAYMOBILE, uri.getScheme() >> " + intent.getDataString());

                if(urlString.startsWith("intent://")) {
                    Log.d("TEST", "Custom URL (intent://) 로 인입될시 마켓으로 이동되는 예외 처리: ");
                    try {
                        Intent excepIntent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME);
                        String packageName = excepIntent.getPackage();

                        Log.d("TEST", "excepIntent getPackage : " + excepIntent.getPackage());

                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://search?q=" + packageName));
                        mActivity.startActivity(marketIntent);

                    } catch (URISyntaxException e1) {
                        Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + e1);
                    }
                }
            }
            return true;
        } else if (urlString.startsWith(INTENT_PROTOCOL_START)) {
            int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            int customUrlEndIndex = urlString.indexOf(INTENT_PROTOCOL_INTENT);
            if (customUrlEndIndex < 0) {
                return false;
            } else {
                String customUrl = urlString.substring(customUrlStartIndex, customUrlEndIndex);
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                } catch (ActivityNotFoundException e) {
                    int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                    int packageEndIndex = urlString.indexOf(INTENT_PROTOCOL_END);

                    String packageName = urlString.substring(packageStartIndex, (packageEndIndex < 0) ? urlString.length() : packageEndIndex);
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                }

                return true;
            }
        } else if (host != null && (host.startsWith("www.facebook.com")
            || host.startsWith("www.instagram.com")
            || host.startsWith("www.jejuwang.net")
            || host.startsWith("blog.naver.com")
            || host.startsWith("cafe.naver.com")
            || host.startsWith("story.kakao.com")
            || host.startsWith("plus.kakao.com")
            || host.startsWith("goto.kakao.com")
            || host.startsWith("play.google.com")
            || host.startsWith("itunes.apple.com"))
        ) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        } else {
            // Everything else, including ordinary http and https pages, loads inside the WebView.
            return false;
        }

        return true;
    }

    /**
     * Builds a store details link. An argument starting with com.kakao.talk maps straight to that
     * package, and an intent: string has its package cut out. Example:
     * "intent:x#Intent;package=app.pkg;end;" starts just after "package=" and ends at ";end;",
     * giving "app.pkg".
     */
    public void goToPlayStore(String marketLaunch) {
        Intent marketIntent = null;
        if (marketLaunch.startsWith("com.kakao.talk")) {
            marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(GOOGLE_PLAY_STORE_PREFIX + "com.kakao.talk"));
        } else if(marketLaunch.startsWith(INTENT_PROTOCOL_START)) {
            int startIndex = marketLaunch.indexOf("package=");
            // 8 is the length of "package=", so the index moves past the key to the first
            // character of the package.
            startIndex += 8;

            int endIndex = marketLaunch.indexOf(INTENT_PROTOCOL_END);
            // Without ";end;" the package runs to the end of the string.
            if (endIndex == -1) {
                endIndex = marketLaunch.length();
            }

            String packageName = marketLaunch.substring(startIndex, endIndex);

            marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName));
        }

        mActivity.startActivity(marketIntent);
    }
}
