/*
 * Shows an in-call control screen on the watch that wakes the display over the lock screen,
 * vibrates on start, and lets the user toggle the phone's microphone and loudspeaker or end the
 * call by sending messages through SendMessageHelper. Views are bound only when the WatchViewStub
 * inflates its layout, so the listeners and the color animator appear after onCreate returns.
 * Three broadcast receivers are registered in onResume and unregistered in onPause: one closes the
 * screen, one reports the mic state back, and one restarts the color animation and arms a
 * 30-second auto-finish. A separate 30-second timer dims the window, and each mic or speaker press
 * restores full brightness and restarts that timer.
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
import android.widget.ProgressBar;
import android.widget.TextClock;

import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.repository.DataStore;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.util.DebugLog;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class AdvancedAskActivity extends Activity implements AppComponent {
    /**
     * Holds the state of the icon last shown by setMicOnIcon or setMicOffIcon. The mic button
     * sends this value, and it changes only when a mic status broadcast arrives.
     */
    private boolean micOn = true;
    /**
     * Starts false, so the first speaker press shows the on icon and sends
     * LOUD_SPEAKER_ON_ANSWER_YES.
     */
    private boolean speakerOn;

    //UI elements
    private ImageView micButton;
    private ImageView speakerButton;
    private ImageView hangupButton;
    private ProgressBar micSpinner;
    private TextClock clock;
    private LinearLayout mainLayout;

    //Vibrate
    private Vibrator vibrator;

    //Dim
    private DimRunnable dimRunnable;
    /**
     * Non-null only after scheduleDim has posted a dim, which happens only when the stored timeout
     * is 0; cancelDim checks for null.
     */
    private Handler dimHandler;

    //Finish
    private FinishRunnable finishRunnable;
    /**
     * Stays null until the first color broadcast, and scheduleFinish uses it as a flag so the
     * auto-finish is armed only once.
     */
    private Handler finishHandler;

    private SendMessageHelper messageSender;

    //Broadcast receivers
    private CloseReceiver closeReceiver;
    private MicStatusReceiver micStatusReceiver;
    private ColorReceiver colorReceiver;
    private ColorAnimator colorAnimator;


    private class ColorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("BROADCAST_COLOR")) {
                // Only the first color broadcast arms the auto-finish, so later broadcasts do not
                // push the 30-second deadline back.
                scheduleFinish();
                DebugLog.logVerbose("AdvancedAskActivity", "UpdateColorReceiver START " + intent.getAction());
                VibrationHelper.vibrateShort(AdvancedAskActivity.this, vibrator);
                // The animator exists once the stub has inflated, which may come after onResume.
                if (colorAnimator != null) {
                    colorAnimator.start();
                }
                DebugLog.logVerbose("AdvancedAskActivity", "UpdateColorReceiver END " + intent.getAction());

            }
        }
    }

    private void scheduleFinish() {

        if (finishHandler == null) {

            finishHandler = new Handler();
            finishRunnable = new FinishRunnable();
            // Unless onDestroy removes the callback first, the activity finishes 30000 ms after
            // the first color broadcast.
            finishHandler.postDelayed(finishRunnable, 30000);
        }
    }

    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("INTENT_CLOSE_ADV_ASK_ACTIVITY")) {

                finish();

            }
        }
    }

    private class MicStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_MIC_STATUS")) {

                // A missing extra defaults to true, which takes the mic-off branch.
                boolean micStatus = intent.getBooleanExtra("MIC_STATUS", true);
                // A true status shows the off icon and sets micOn to false, and false does the
                // reverse, so the next press sends the updated value.
                if (micStatus) {

                    setMicOffIcon();

                } else {
                    setMicOnIcon();
                }

                // Ends the wait begun by hideMicButton by putting the button back in place of the
                // spinner.
                showMicButton();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are set before the layout so the screen wakes and shows over the lock
        // screen, and onResume sets them again.
        keepScreenOn();
        setContentView(R.layout.ask_adv_activity_stub);

        messageSender = new SendMessageHelper();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        closeReceiver = new CloseReceiver();

        // The dim countdown starts when the screen opens, not on a press, so an untouched screen
        // dims after 30 seconds when the timeout setting is 0.
        scheduleDim();

        final WatchViewStub stub = findViewById(R.id.ask_adv_activity_stub);

        // micButton, speakerButton, clock and colorAnimator stay null until this callback runs.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                bindViews(stub);

                setClickListeners();

                initColorView(stub);

            }
        });

        // The stored vibrate time must be a decimal long, or parseLong throws and onCreate fails.
        String vibrateTime = DataStore.getInstance(this).getVibrateTime();
        VibrationHelper.vibrate(this, vibrator, Long.parseLong(vibrateTime));

    }


    private void bindViews(WatchViewStub stub) {

        micButton = stub.findViewById(R.id.mic);
        micSpinner = stub.findViewById(R.id.mic_spinner);

        speakerButton = stub.findViewById(R.id.loud_speaker_button);
        hangupButton = stub.findViewById(R.id.hangup_button);

        clock = stub.findViewById(R.id.current_time);

    }

    private void scheduleDim() {

        // Cancelling first keeps only one dim pending, so repeated presses restart the 30-second
        // countdown instead of stacking runnables.
        cancelDim();

        String counter = DataStore.getInstance(this).getAdvTimeout();
        // Throws NumberFormatException if the stored value is not a decimal integer. Example: "0"
        // gives 0 and arms the dim, while "10" gives 10 and leaves the brightness as it is.
        int counterValue = Integer.parseInt(counter);
        // The screen is only dimmed when the stored setting is 0
        if (counterValue == 0) {

            dimHandler = new Handler();
            dimRunnable = new DimRunnable();
            dimHandler.postDelayed(dimRunnable, 30000);

        }

    }

    private void initColorView(WatchViewStub stub) {

        mainLayout = stub.findViewById(R.id.adv_ask_activity_layout);
        // The same animator is restarted by each color broadcast and stopped in onDestroy.
        colorAnimator = new ColorAnimator(this, mainLayout, 1200);
        colorAnimator.start();

    }

    private void showMicButton() {

        micButton.setVisibility(View.VISIBLE);
        micSpinner.setVisibility(View.GONE);

    }

    private void setClickListeners() {

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrationHelper.vibrateShort(AdvancedAskActivity.this, vibrator);

                // The icon and speakerOn change at once, without waiting for a reply, unlike the
                // mic button. Example: with speakerOn false, the on icon is shown, speakerOn
                // becomes true, and the payload is LOUD_SPEAKER_ON_ANSWER_YES.
                if (speakerOn) {
                    setSpeakerOffIcon();
                    messageSender.broadcastMessage(AdvancedAskActivity.this, "/TOGGLE_ACTIVE_CALL_VOL", "LOUD_SPEAKER_ON_ANSWER_NO");
                } else {
                    setSpeakerOnIcon();
                    messageSender.broadcastMessage(AdvancedAskActivity.this, "/TOGGLE_ACTIVE_CALL_VOL", "LOUD_SPEAKER_ON_ANSWER_YES");
                }

                // A press undoes any dim, and scheduleDim restarts the 30-second countdown when
                // the timeout setting is 0.
                setMaxBrightness();
                scheduleDim();

            }
        });

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrationHelper.vibrateShort(AdvancedAskActivity.this, vibrator);


                // Sends the end-call request, shows a confirmation and closes this screen without
                // waiting for any reply.
                messageSender.broadcastMessage(AdvancedAskActivity.this, "/END_CALL", "/END_CALL");

                ConfirmationHelper.show(AdvancedAskActivity.this, "Ending Call");

                finish();

            }
        });

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VibrationHelper.vibrateShort(AdvancedAskActivity.this, vibrator);

                // The spinner replaces the button until a BROADCAST_MIC_STATUS arrives, so with no
                // reply the button stays hidden.
                hideMicButton();

                // Sends the current state, not the requested one. With micOn true the payload is
                // "true".
                messageSender.broadcastMessage(AdvancedAskActivity.this, "/TOGGLE_PHONE_MIC", Boolean.toString(micOn));

                setMaxBrightness();
                scheduleDim();

            }
        });
    }

    private void registerReceivers() {

        // closeReceiver is created in onCreate, and the other two are created on the first resume
        // and reused on later resumes.
        if (closeReceiver == null) {
            closeReceiver = new CloseReceiver();
        }

        IntentFilter closeFilter = new IntentFilter("INTENT_CLOSE_ADV_ASK_ACTIVITY");
        registerReceiver(closeReceiver, closeFilter);

        if (micStatusReceiver == null) {
            micStatusReceiver = new MicStatusReceiver();
        }

        IntentFilter micStatusFilter = new IntentFilter("BROADCAST_MIC_STATUS");
        registerReceiver(micStatusReceiver, micStatusFilter);

        if (colorReceiver == null) {
            colorReceiver = new ColorReceiver();
        }

        IntentFilter colorFilter = new IntentFilter("BROADCAST_COLOR");
        registerReceiver(colorReceiver, colorFilter);
    }

    private void keepScreenOn() {
        // FLAG_TURN_SCREEN_ON and FLAG_SHOW_WHEN_LOCKED bring the screen up over the lock screen,
        // and FLAG_KEEP_SCREEN_ON stops the system timeout. Dimming is done separately through
        // window brightness.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setMaxBrightness() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // Full window brightness undoes the dimming set by DimRunnable.
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layout);
    }

    private void hideMicButton() {

        micButton.setVisibility(View.GONE);
        micSpinner.setVisibility(View.VISIBLE);

    }


    private void setMicOffIcon() {
        micButton.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_mic_off));
        micOn = false;
    }

    private void setMicOnIcon() {
        micButton.setImageDrawable(getResources()
                .getDrawable(R.drawable.ic_mic_on));
        micOn = true;
    }

    private void setSpeakerOffIcon() {
        speakerButton
                .setImageDrawable(getResources().getDrawable(R.drawable.speaker_button_image_off));
        speakerOn = false;
    }

    private void setSpeakerOnIcon() {
        speakerButton.setImageDrawable(getResources().getDrawable(R.drawable.speaker_button_image));
        speakerOn = true;
    }

    private void cancelDim() {

        try {
            // Both fields are null when the timeout setting never armed a dim. Setting the
            // cancelled flag as well as removing the callback makes a runnable that was already
            // dequeued return without dimming.
            if (dimHandler != null) {
                if (dimRunnable != null) {
                    dimRunnable.cancel();
                    dimHandler.removeCallbacks(dimRunnable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception in these cleanup steps is printed instead of propagated.
        try {
            cancelDim();
            colorAnimator.stop();

            if (finishHandler != null) {

                finishHandler.removeCallbacks(finishRunnable);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void unregisterReceivers() {

        if (closeReceiver != null) {
            // All three receivers are non-null once onResume has run, so this unregisters each one
            // that registerReceivers registered.
            unregisterReceiver(closeReceiver);
        }
        
        if (micStatusReceiver != null) {
            unregisterReceiver(micStatusReceiver);
        }

        if (colorReceiver != null) {
            unregisterReceiver(colorReceiver);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Receivers are active only between onResume and onPause, so broadcasts sent while the
        // screen is paused are not handled here.
        unregisterReceivers();

    }

    @Override
    protected void onResume() {
        super.onResume();


        keepScreenOn();

        registerReceivers();
    }

    private class DimRunnable implements Runnable {

        /**
         * volatile, so a cancel made on one thread is seen by run on another.
         */
        private volatile boolean cancelled = false;

        @Override
        public void run() {

            if (cancelled) {
                return;
            }

            applyDim();

        }

        /**
         * Drops window brightness to off and switches the clock to a date-and-time 24-hour format
         * while dimmed.
         */
        private void applyDim() {

            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
            getWindow().setAttributes(layout);
            clock.setFormat24Hour("dd-MMM-yy  HH:mm");

        }

        public void cancel() {
            cancelled = true;
        }
    }

    private class FinishRunnable implements Runnable {

        public void run() {

            // Posted on finishHandler, 30 seconds after the first color broadcast.
            finish();

        }

    }

}
