/*
 * Checks MainActivity's wiring after onCreate, the progress bar handling of its
 * CustomWebViewClient, and a string round trip through PreferenceUtil.
 */
package evtevex.airportrentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.nhn.android.naverlogin.OAuthLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evtevex.airportrentcar.util.PreferenceUtil;
import evtevex.airportrentcar.webview.CustomWebViewClient;
import evtevex.airportrentcar.webview.JejuwangcarJavascriptInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final WebView webView = activity.findViewById(R.id.webview);

    @Test
    public void startLoadsHomePageWithClientAndInterface() {
        // The only load so far is the one onCreate made, so the last URL loaded must be home_url.
        assertEquals(activity.getString(R.string.home_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof CustomWebViewClient);
        assertTrue(shadowOf(webView).getJavascriptInterface("jejuwangcar") instanceof JejuwangcarJavascriptInterface);
        // getNaverManager must return the SDK's single shared instance, not a new one.
        assertSame(OAuthLogin.getInstance(), activity.getNaverManager());
    }

    @Test
    public void progressBarShowsWhileThePageLoads() {
        View progressBar = activity.findViewById(R.id.progressBar);
        CustomWebViewClient client = (CustomWebViewClient) shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, "https://m.jejuwang.net/", null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        client.onPageFinished(webView, "https://m.jejuwang.net/");
        // Finishing the page hides the bar as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, progressBar.getVisibility());

        Handler handler = new Handler(Looper.getMainLooper());
        // With a handler set, onPageFinished also sends it a message with what 1; the main looper
        // is not run here, so the message is still queued.
        client.setHandler(handler);
        client.onPageFinished(webView, "https://m.jejuwang.net/");
        assertTrue(handler.hasMessages(1));
    }

    @Test
    public void preferencesStoreReadAndRemoveAString() {
        PreferenceUtil preferences = PreferenceUtil.getInstance();
        preferences.setString("token", "abc");
        assertEquals("abc", preferences.getString("token"));
        assertEquals("abc", preferences.getContextString("token"));
        preferences.remove("token");
        // A removed key reads back as null.
        assertNull(preferences.getString("token"));
    }
}
