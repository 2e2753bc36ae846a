/*
 * Robolectric tests of how the CustomWebViewClient that MainActivity attaches routes URLs. A true
 * result from shouldOverrideUrlLoading plus a started intent means the link left the WebView, and
 * false with no intent means the WebView loads it itself. Because startActivity fails when no app
 * matches, install registers a fake app for each URL scheme, and market is always installed so
 * store fallbacks can open.
 */
package evtevex.airportrentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewClientTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets a freshly created
     * activity and client.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final ShadowActivity shadowActivity = shadowOf(activity);
    private final WebView webView = activity.findViewById(R.id.webview);
    private final WebViewClient client = shadowOf(webView).getWebViewClient();

    @Before
    public void missingAppsThrow() throws Exception {
        // With this on, Robolectric's startActivity throws ActivityNotFoundException when no
        // installed activity resolves the intent, and that is how the client's fallbacks for
        // missing apps are reached.
        shadowOf(activity.getApplication()).checkActivities(true);
        install("market");
    }

    private void install(String scheme) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Main");
        packageManager.addActivityIfNotPresent(app);
        // VIEW and DIAL share one filter, and CATEGORY_DEFAULT is needed for implicit intents
        // started with startActivity to resolve to it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(app, filter);
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private String opened() {
        // Takes the oldest started intent; when nothing was started this throws
        // NullPointerException instead of returning null.
        return shadowActivity.getNextStartedActivity().getDataString();
    }

    @Test
    public void dialerAndListedHostsOpenOutsideOtherWebLinksStay() throws Exception {
        install("tel");
        install("https");
        // Phone links must start ACTION_DIAL, not ACTION_VIEW, and keep the URL as the intent's
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0647001234"));
        Intent dial = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0647001234", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://play.google.com/store")));
        assertEquals("https://play.google.com/store", opened());

        // A web link that is not opened outside returns false and starts nothing, so the WebView
        // loads it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://m.jejuwang.net/reserve"));
        assertNull(shadowActivity.getNextStartedActivity());
    }

    @Test
    public void kakaotalkOpensTheAppOrItsPlayStorePage() throws Exception {
        assertTrue(client.shouldOverrideUrlLoading(webView, "kakaotalk://inappbrowser"));
        // With no kakaotalk app installed, the link falls back to the market details page for
        // com.kakao.talk.
        assertEquals("market://details?id=com.kakao.talk", opened());

        install("kakaotalk");
        assertTrue(client.shouldOverrideUrlLoading(webView, "kakaotalk://inappbrowser"));
        assertEquals("kakaotalk://inappbrowser", opened());
    }

    @Test
    public void appLinksOpenTheirDataOrAMarketSearch() throws Exception {
        String link = "intent://pay?order=7#Intent;scheme=cardpay;package=com.example.cardpay;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        // Without the cardpay app, the fallback searches the market for the package named in the
        // link.
        assertEquals("market://search?q=com.example.cardpay", opened());
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:#Intent;package=com.example.cardpay;end"));
        // With no data before #Intent, the link is still consumed but nothing starts, not even a
        // market search.
        assertNull(shadowActivity.getNextStartedActivity());

        install("cardpay");
        install("ispmobile");
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertEquals("cardpay://pay?order=7", opened());
        assertTrue(client.shouldOverrideUrlLoading(webView, "ispmobile://TID=1"));
        assertEquals("ispmobile://TID=1", opened());
    }
}
