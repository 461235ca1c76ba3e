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

    private void turnSpeakerOn2() {
        try {
            CallStateListener callStateListener = CallStateListener.getInstance(context);
            AppLogger.logDebug("ForceSpeakerActivity", "turnSpeakerOn()");
            boolean keepTrying = true;
            if(answer.equals("LOUD_SPEAKER_ON_ANSWER_YES")) {
                callStateListener.turnSpeakerOnDuringCall2();
                if(callStateListener.isLoudSpeakerOn()) {
                    keepTrying = false;
                }
            } else if(answer.equals("LOUD_SPEAKER_ON_ANSWER_NO")) {
                callStateListener.turnSpeakerOffDuringCall2();
                if(false == callStateListener.isLoudSpeakerOn()) {
                    keepTrying = false;
                }
            } else if(answer.equals("FORCE_MUTE_MIC")) {
                boolean didIt = callStateListener.toggleMicIfInCall2(true);
                if(didIt) {
                    keepTrying = false;
                }
            } else if(answer.equals("FORCE_UN_MUTE_MIC")) {
                boolean didIt = callStateListener.toggleMicIfInCall2(false);
                if(!didIt) {
                    keepTrying = false;
                }
            } else {
                keepTrying = false;
            }
            if(keepTrying) {
                scheduleTurnOn();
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

    private synchronized void scheduleTurnOn() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    turnSpeakerOn2();
                }
            }
        }, 100);
    }

    public void start() {
        if(answer == null) {
            finish();
            return;
        }
        postCallback(3000);
        scheduleTurnOn();
    }
}
