/*
 * Screen that shows the app version and offers two actions: emailing the developer through a
 * feedback intent and opening the privacy policy URL in WebViewActivity. Views are bound before
 * listeners are attached, since the listeners use those fields. The version text is written on
 * create and again on every resume.
 */
package telrino.com.telrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import telrino.com.telrino.helpers.FeedbackHelper;
import telrino.com.telrino.storage.AppInfo;

public class AboutActivity extends Activity {

    private View emailButton, privacyPolicyButton;

    private void setListeners() {

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailDeveloper();
            }
        });
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(AboutActivity.this, getString(R.string.privacy_policy_url));
            }
        });
    }

    private void bindViews() {
        emailButton = findViewById(R.id.email_developer);
        privacyPolicyButton = findViewById(R.id.privacy_policy);
    }

    private void showVersion() {
        String versionLabel = getString(R.string.app_version_detail);
        String versionName = AppInfo.getInstance().getVersionName(this);
        TextView view = findViewById(R.id.app_about_detail);
        // Joins the two parts with one space, e.g. a label "Version" and version name "2.1" give
        // "Version 2.1".
        String displayVal = versionLabel + " " + versionName;
        view.setText(displayVal);
    }

    public void emailDeveloper() {

        FeedbackHelper feedbackHelper = new FeedbackHelper();
        String header = feedbackHelper.getFeedbackHeader(this);
        // Any exception from building the intent or starting the chooser is only printed, so the
        // user sees no chooser and no message.
        Intent reportIntent = null;

        try {
            reportIntent = feedbackHelper.createFeedbackIntent(this, header);
            Intent chooser = Intent.createChooser(reportIntent, getString(R.string.contact_wear_speaker));
            // Request code 10 is what onActivityResult would receive, but that method is empty, so
            // the result is ignored.
            startActivityForResult(chooser, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        bindViews();
        setListeners();
        showVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the version text each time the screen returns to the foreground.
        showVersion();
    }
}
