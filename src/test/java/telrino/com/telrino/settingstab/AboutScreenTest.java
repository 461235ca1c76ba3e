/*
 * Drives AboutActivity and WebViewActivity under Robolectric. The first test reads the version
 * text, then clicks the email row and checks the wrapped send-to intent carries the app version,
 * then clicks the privacy row and checks it opens WebViewActivity with the policy URL as data. The
 * second test starts WebViewActivity with a URL, checks that URL was loaded, and makes the shadow
 * report page history. It then checks that the back key steps back a page instead of finishing the
 * activity.
 */
package telrino.com.telrino.settingstab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import telrino.com.telrino.AboutActivity;
import telrino.com.telrino.R;
import telrino.com.telrino.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void aboutShowsTheVersionMailsTheDeveloperAndOpensThePolicy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(about);
        assertEquals("version 1.0",
                ((TextView) about.findViewById(R.id.app_about_detail)).getText().toString());

        about.findViewById(R.id.email_developer).performClick();
        // The launched intent wraps the actual email intent in EXTRA_INTENT, so the test unwraps
        // it before checking the action and body.
        Intent email = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));

        about.findViewById(R.id.privacy_policy).performClick();
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        // The URL is read from the string resource, so the test follows any change to it.
        assertEquals(about.getString(R.string.privacy_policy_url), policy.getDataString());
    }

    @Test
    public void backStepsThroughThePageHistoryBeforeLeaving() {
        String url = "https://www.example.com/wear-speaker/privacy-policy";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().setData(android.net.Uri.parse(url))).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals(url, web.getLastLoadedUrl());
        // The shadow reports no history unless told, so this makes the back key take the history
        // path.
        web.setCanGoBack(true);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the activity handled the key itself.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
