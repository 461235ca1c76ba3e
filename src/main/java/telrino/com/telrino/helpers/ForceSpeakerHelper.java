/*
 * Applies a requested speakerphone or microphone state during a call by retrying until it takes
 * effect or a timeout expires, then reports once through DelayedAction. start posts a 3-second
 * timeout and a first attempt. Each attempt runs on the main looper after 100 ms, calls
 * CallStateListener, and either schedules another attempt or finishes. The finished flag makes
 * onFinished fire only once, whichever path reaches finish first.
 */
package telrino.com.telrino.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.listener.CallStateListener;
import telrino.com.telrino.storage.AppLogger;

public class ForceSpeakerHelper implements AppComponent {

    public interface DelayedAction {
        void onFinished();
    }

    private final DelayedAction callback;
    private final Context context;
    private final String answer;
    // Set once onFinished has run, by success or by the timeout; no retry runs after it.
    private boolean finished;

    public ForceSpeakerHelper(Context context, String answer, DelayedAction callback) {
        this.context = context;
        this.answer = answer;
        this.callback = callback;
    }

    /**
     * Timeout path: after the delay it calls finish even while attempts are still retrying; if an
     * attempt already finished, finish does nothing.
     */
    private void postCallback(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    finish();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delay);
    }

    private void applyAnswer() {
        try {
            CallStateListener callStateListener = CallStateListener.getInstance(context);
            AppLogger.logDebug("ForceSpeakerActivity", "turnSpeakerOn()");
            boolean keepTrying = true;
            // The answer is matched against four command strings; any other value finishes at once
            // without touching the call.
            if(answer.equals("LOUD_SPEAKER_ON_ANSWER_YES")) {
                callStateListener.turnSpeakerOnDuringCall();
                if(callStateListener.isLoudSpeakerOn()) {
                    keepTrying = false;
                }
            } else if(answer.equals("LOUD_SPEAKER_ON_ANSWER_NO")) {
                callStateListener.turnSpeakerOffDuringCall();
                if(!callStateListener.isLoudSpeakerOn()) {
                    keepTrying = false;
                }
            } else if(answer.equals("FORCE_MUTE_MIC")) {
                boolean didIt = callStateListener.toggleMicIfInCall(true);
                if(didIt) {
                    keepTrying = false;
                }
            } else if(answer.equals("FORCE_UN_MUTE_MIC")) {
                boolean didIt = callStateListener.toggleMicIfInCall(false);
                if(!didIt) {
                    keepTrying = false;
                }
            } else {
                keepTrying = false;
            }
            if(keepTrying) {
                scheduleAttempt();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void finish() {
        if (!finished) {
            finished = true;
            callback.onFinished();
        }
    }

    /**
     * Example: if the speaker never turns on, attempts run about every 100 ms until the 3000 ms
     * timeout calls finish, roughly 30 tries; the next queued attempt then sees finished and
     * stops.
     */
    private synchronized void scheduleAttempt() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops attempts that were queued before the timeout finished the helper.
                if (!finished) {
                    applyAnswer();
                }
            }
        }, 100);
    }

    public void start() {
        // With no answer, completion is reported immediately on the calling thread, and neither
        // the timeout nor any attempt is posted.
        if(answer == null) {
            finish();
            return;
        }
        postCallback(3000);
        scheduleAttempt();
    }
}
