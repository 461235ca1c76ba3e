/*
 * Screen that starts a ForceSpeakerHelper with the application instance, the launch intent's
 * action and a listener that finishes this activity when the helper reports it is done. A new
 * intent delivered to the running activity starts a fresh helper with the new action.
 */
package telrino.com.telrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import telrino.com.telrino.helpers.ForceSpeakerHelper;

public class ForceLoudSpeakerActivity extends Activity implements AppComponent {
    private ForceSpeakerHelper.DelayedAction finishListener;

    private String getLaunchAction() {
        Intent intent = getIntent();
        // Returns null when there is no intent or it has no action, and that null is passed
        // straight to the helper.
        if (intent != null && intent.getAction() != null) {
            return intent.getAction();
        }
        return null;
    }

    private void launch() {
        // The listener must exist before the helper is built, since the helper receives it at
        // construction. Each launch creates a new listener object.
        createFinishListener();
        new ForceSpeakerHelper(WearApplication.getInstance(), getLaunchAction(), finishListener).start();
    }

    private void createFinishListener() {
        finishListener = new ForceSpeakerHelper.DelayedAction() {
            @Override
            public void onFinished() {
                finish();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_loudspeaker);
        launch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces getIntent(), so the restart uses its action.
        setIntent(intent);
        launch();
    }
}
