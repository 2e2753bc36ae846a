/*
 * Tests the page bridge by calling its methods as the page's JavaScript would, answering the login
 * screens that the SDK stubs start, and decoding what the bridge sends back. Each answer arrives
 * as a javascript:cb('...') URL loaded into the WebView, and its single-quoted string holds a JSON
 * object that pageAnswer rebuilds. Success carries code 0000, Facebook and Kakao failures carry
 * 1000, and a Naver failure carries that SDK's last error code and description.
 */
package evtevex.airportrentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.nhn.android.naverlogin.OAuthLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import evtevex.airportrentcar.webview.JejuwangcarJavascriptInterface;

@RunWith(RobolectricTestRunner.class)
public class JejuwangcarJavascriptInterfaceTest {
    /**
     * Holds a double quote, a single quote, a backslash, a percent sign and a newline, and each of
     * these must be escaped for the JavaScript string and the JSON to survive the round trip.
     */
    private static final String NAME = "Kim \"O'Neil\" \\ 100%\nJeju";

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final ShadowActivity shadowActivity = shadowOf(activity);
    private final WebView webView = activity.findViewById(R.id.webview);
    private final JejuwangcarJavascriptInterface page =
            (JejuwangcarJavascriptInterface) shadowOf(webView).getJavascriptInterface("jejuwangcar");

    /** Answers the login screen that the sign-in started, as the activity's result. */
    private void answerLogin(int resultCode, Intent account) {
        // Delivers the result under the request code the bridge started the screen with, so
        // MainActivity.onActivityResult reaches the matching SDK stub.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, resultCode, account);
    }

    /** The JSON that the page's function cb got, read back from the JavaScript string of the last loaded URL. */
    private JSONObject pageAnswer() throws Exception {
        // Runs anything queued on the main looper, so an answer posted there is loaded before the
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:cb('") && url.endsWith("')"));
        String literal = url.substring("javascript:cb('".length(), url.length() - 2);
        StringBuilder script = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\\') {
                c = literal.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 'r') {
                    c = '\r';
                }
            }
            script.append(c);
        }
        // org.json would accept unquoted keys, so this checks the raw text for a quoted key
        // followed by the msg field.
        assertTrue("keys quoted, as JSON.parse wants: " + script, script.indexOf("\"msg\": \"") > 0);
        return new JSONObject(script.toString());
    }

    @Test
    public void openBrowserOpensTheDecodedAddress() {
        // The bridge takes the address Base64-encoded, and the trailing newline that
        // Base64.DEFAULT adds is part of its input.
        page.openBrowser(Base64.encodeToString("https://m.jejuwang.net/event?id=3".getBytes(), Base64.DEFAULT));
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.jejuwang.net/event?id=3", intent.getDataString());
    }

    @Test
    public void facebookLoginAnswersTokenAndEmailOrFailure() throws Exception {
        page.facebookLogin("cb");
        // The LoginManager stub treats these two extras as a signed-in account, and the
        // GraphRequest stub reads the email back from them.
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token").putExtra("email", "kim@example.com"));
        JSONObject answer = pageAnswer();
        assertEquals("0000", answer.getString("code"));
        assertEquals("fb-token", answer.getString("accessToken"));
        assertEquals("kim@example.com", answer.getString("email"));

        page.facebookLogin("cb");
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals("1000", pageAnswer().getString("code"));
    }

    @Test
    public void naverLoginAnswersProfileOrLastError() throws Exception {
        // Makes AsyncTasks run on the calling thread, so any background work of the Naver login
        // finishes before pageAnswer reads the result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        OAuthLogin.getInstance().setAccount("naver-7", "kim@example.com", NAME);
        page.naverLogin("cb");
        JSONObject answer = pageAnswer();
        assertEquals("0000", answer.getString("code"));
        assertEquals("naver-7", answer.getString("id"));
        assertEquals("kim@example.com", answer.getString("email"));
        assertEquals(NAME, answer.getString("name"));

        // A null id clears the stub's account, so sign-in fails with user_cancel and a last error
        // description that the answer must repeat.
        OAuthLogin.getInstance().setAccount(null, null, null);
        page.naverLogin("cb");
        answer = pageAnswer();
        assertEquals(OAuthLogin.getInstance().getLastErrorCode(activity).getCode(), answer.getString("code"));
        assertEquals(OAuthLogin.getInstance().getLastErrorDesc(activity), answer.getString("msg"));
    }

    @Test
    public void kakaotalkLoginAnswersProfileOrFailure() throws Exception {
        page.kakaotalkLogin("cb");
        // The Kakao Session stub opens on these extras, and UserManagement.me then returns them as
        // the profile.
        answerLogin(Activity.RESULT_OK, new Intent().putExtra("nickname", NAME).putExtra("email", "kim@example.com"));
        JSONObject answer = pageAnswer();
        assertEquals("0000", answer.getString("code"));
        assertEquals(NAME, answer.getString("nickname"));
        assertEquals("kim@example.com", answer.getString("email"));

        page.kakaotalkLogin("cb");
        answerLogin(Activity.RESULT_CANCELED, null);
        answer = pageAnswer();
        assertEquals("1000", answer.getString("code"));
        assertTrue(answer.getString("msg").length() > 0);
    }
}
