/*
 * Shows a prompt on the watch, over the lock screen, that offers to turn on the phone's
 * loudspeaker. It closes itself after 30 seconds, on a close broadcast, or once the speaker button
 * is pressed. onCreate arms the 30-second finish, vibrates for the stored time, and waits for the
 * WatchViewStub to inflate before binding the button and starting the color animation. Receivers
 * for closing and for color updates are registered in onResume and unregistered in onPause, and a
 * color broadcast vibrates briefly and restarts the animation.
 */
package telrino.com.telrino;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.repository.DataStore;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.util.DebugLog;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class AskActivity extends Activity implements AppComponent {
    private ImageView speakerButton;

    private Vibrator vibrator;

    private FinishRunnable finishRunnable;
    private Handler handler;

    private SendMessageHelper messageSender;

    private CloseReceiver closeReceiver;
    private ColorReceiver colorReceiver;
    private LinearLayout mainLayout;
    private ColorAnimator colorAnimator;


    private class ColorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_COLOR")) {
                DebugLog.logVerbose("AskActivity", "UpdateColorReceiver START " + intent.getAction());
                VibrationHelper.vibrateShort(AskActivity.this, vibrator);
                // The animator exists once the stub has inflated, which may come after onResume.
                if (colorAnimator != null) {
                    colorAnimator.start();
                }
                DebugLog.logVerbose("AskActivity", "UpdateColorReceiver END " + intent.getAction());

            }
        }
    }

    private void scheduleFinish() {
        // Called only from onCreate, so the 30-second countdown starts at creation and nothing
        // here restarts it.
        handler = new Handler();
        finishRunnable = new FinishRunnable();
        handler.postDelayed(finishRunnable, 30000);
    }

    private class FinishRunnable implements Runnable {

        public void run() {

            finish();

        }

    }

    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the INTENT_CLOSE_ASK_ACTIVITY action closes this screen.
            if (intent.getAction().equals("INTENT_CLOSE_ASK_ACTIVITY")) {

                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugLog.logVerbose("AskActivity", "onCreate()");

        keepScreenOn();

        setContentView(R.layout.ask_activity_stub);

        messageSender = new SendMessageHelper();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        closeReceiver = new CloseReceiver();
        // Armed before the layout inflates, so the screen closes 30000 ms after creation even if
        // the user never interacts with it.
        scheduleFinish();


        final WatchViewStub stub = findViewById(R.id.ask_activity_stub);
        // speakerButton and colorAnimator stay null until this callback runs.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                bindViews(stub);

                setClickListeners();

                initColorView(stub);

            }
        });

        // The stored vibrate time must be a decimal long, or parseLong throws.
        String vibrateTime = DataStore.getInstance(this).getVibrateTime();

        VibrationHelper.vibrate(this, vibrator, Long.parseLong(vibrateTime));


    }

    private void bindViews(WatchViewStub stub) {
        speakerButton = stub.findViewById(R.id.loud_speaker_button);
    }

    private void setClickListeners() {

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrationHelper.vibrateShort(AskActivity.this, vibrator);

                // Always requests speaker on. This screen has no off state because it finishes
                // right after sending.
                messageSender.broadcastMessage(AskActivity.this, "/TOGGLE_ACTIVE_CALL_VOL", "LOUD_SPEAKER_ON_ANSWER_YES");


                ConfirmationHelper.show(AskActivity.this, "Speaker On");

                finish();

            }
        });
    }

    private void registerReceivers() {

        // closeReceiver already exists from onCreate, and colorReceiver is created on the first
        // resume and reused afterwards.
        if (closeReceiver == null) {
            closeReceiver = new CloseReceiver();
        }

        IntentFilter closeFilter = new IntentFilter("INTENT_CLOSE_ASK_ACTIVITY");
        registerReceiver(closeReceiver, closeFilter);

        if (colorReceiver == null) {
            colorReceiver = new ColorReceiver();
        }

        IntentFilter colorFilter = new IntentFilter("BROADCAST_COLOR");
        registerReceiver(colorReceiver, colorFilter);
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initColorView(WatchViewStub stub) {

        mainLayout = stub.findViewById(R.id.ask_activity_layout);
        // The animator is kept so that color broadcasts can restart it and onDestroy can stop it.
        colorAnimator = new ColorAnimator(this, mainLayout, 1200);
        colorAnimator.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Removing the callback keeps the pending 30-second finish from running after
            // destruction, and exceptions from either step are printed instead of propagated.
            handler.removeCallbacks(finishRunnable);
            colorAnimator.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void unregisterReceivers() {

        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }

        if (colorReceiver != null) {
            unregisterReceiver(colorReceiver);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with registerReceivers in onResume, so each receiver is registered at most once at
        // a time.
        unregisterReceivers();

    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.logVerbose("AskActivity", "onResume()");

        keepScreenOn();

        registerReceivers();
    }


}
