/*
 * Keypad for typing a number on the watch and sending it as a call request. The key views exist
 * only after the WatchViewStub inflates its layout, so onCreate creates the listeners and the
 * inflation callback looks up the keys, wires their click and long-press handlers and creates the
 * digit buffer. Short taps append a digit or delete the last one, long presses on 7, 9 and 0 add
 * *, # and +, and a long press on delete clears everything. The call key runs placeCall, which
 * sends the digits with a callback, and either callback result finishes the screen.
 */
package telrino.com.telrino.dialler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.crypto.ConfirmationHelper;
import telrino.com.telrino.util.DebugLog;
import telrino.com.telrino.storage.VibrationHelper;
import telrino.com.telrino.products.Contact;
import telrino.com.telrino.products.PhoneNumber;
import telrino.com.telrino.services2.ContactsJson;
import telrino.com.telrino.wear.messaging.SendCallback;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class DiallerActivity extends Activity implements AppComponent,
        SendCallback {
    private TextView inputView;
    /**
     * Null until the layout callback creates it, so no key handler can run before then. A long
     * press on delete replaces it with a new builder.
     */
    private StringBuilder digits;
    private LinearLayout keyOne;
    private LinearLayout keyTwo;
    private LinearLayout keyThree;
    private LinearLayout keyFour;
    private LinearLayout keyFive;
    private LinearLayout keySix;
    private LinearLayout keySeven;
    private LinearLayout keyEight;
    private LinearLayout keyNine;
    private LinearLayout keyZero;
    private LinearLayout keyDelete;
    private LinearLayout keyCall;
    private TextView display;
    private KeypadListener keypadListener;
    private CallButtonListener callClickListener;
    private SendMessageHelper callSender;
    /**
     * False until the layout callback has wired the keys. placeCall clears it before sending, so
     * further taps on call send nothing. Being volatile makes each write visible to other threads.
     */
    private volatile boolean ready;
    private Vibrator vibrator;
    private ContactsJson contactsJson;

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * The callback may arrive off the main thread, so finishing is posted to the UI thread.
     */
    @Override
    public void onSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }
        });
    }

    /**
     * Failure also finishes with RESULT_OK, so a caller cannot tell success from failure by the
     * result code.
     */
    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishWithResult();
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content view
        setContentView(R.layout.dialler_stub);
        contactsJson = new ContactsJson();

        // Keeps the screen on, shows it over the lock screen and turns the display on while
        // dialling.
        keepScreenOn();

        keypadListener = new KeypadListener();
        callClickListener = new CallButtonListener();
        callSender = new SendMessageHelper();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // All key fields stay null until onLayoutInflated runs, so any access to them must come
        // after this callback.
        final WatchViewStub stub = findViewById(R.id.dialler_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                display = stub.findViewById(R.id.text);
                keyOne = stub.findViewById(R.id.one);
                keyTwo = stub.findViewById(R.id.two);
                keyThree = stub.findViewById(R.id.three);
                keyFour = stub.findViewById(R.id.four);
                keyFive = stub.findViewById(R.id.five);
                keySix = stub.findViewById(R.id.six);
                keySeven = stub.findViewById(R.id.seven);
                keyEight = stub.findViewById(R.id.eight);
                keyNine = stub.findViewById(R.id.nine);
                keyZero = stub.findViewById(R.id.zero);
                keyDelete = stub.findViewById(R.id.del);
                keyCall = stub.findViewById(R.id.call);
                inputView = stub.findViewById(R.id.user_input);
                // Set listeners
                keyOne.setOnClickListener(keypadListener);
                keyTwo.setOnClickListener(keypadListener);
                keyThree.setOnClickListener(keypadListener);
                keyFour.setOnClickListener(keypadListener);
                keyFive.setOnClickListener(keypadListener);
                keySix.setOnClickListener(keypadListener);
                keySeven.setOnClickListener(keypadListener);
                keyEight.setOnClickListener(keypadListener);
                keyNine.setOnClickListener(keypadListener);
                keyZero.setOnClickListener(keypadListener);
                keyDelete.setOnClickListener(keypadListener);
                keyCall.setOnClickListener(keypadListener);

                // The buffer is created only after the listeners are attached, but no tap can be
                // handled before this callback returns.
                digits = new StringBuilder();
                keySeven.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        VibrationHelper.vibrate(DiallerActivity.this, vibrator, 100L);
                        digits.append("*");
                        updateDisplay();
                        // Returning true consumes the long press, so the normal click does not
                        // also fire. Example: a long press on 7 adds "*" rather than "*7".
                        return true;
                    }
                });
                keyNine.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        VibrationHelper.vibrate(DiallerActivity.this, vibrator, 100L);
                        digits.append("#");
                        updateDisplay();
                        return true;
                    }
                });
                keyZero.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        VibrationHelper.vibrate(DiallerActivity.this, vibrator, 100L);
                        digits.append("+");
                        updateDisplay();
                        return true;
                    }
                });
                keyDelete.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        VibrationHelper.vibrate(DiallerActivity.this, vibrator, 100L);
                        // Replaces the buffer with a new empty one, which clears all typed input
                        // in one step.
                        digits = new StringBuilder();
                        updateDisplay();
                        return true;
                    }
                });
                // Set before the call key gets its own listener, so the first call tap is
                // accepted.
                ready = true;
                // A view holds a single click listener, so this replaces the keypadListener
                // attached to keyCall above.
                keyCall.setOnClickListener(callClickListener);
            }
        });

    }

    /**
     * Example: typed digits "123" become a Contact whose only number, number to call and first
     * name are all "123", with fixed placeholder lookup key and display name. With nothing typed,
     * an empty number is still sent.
     */
    private void placeCall() {
        if (ready) {
            ready = false;
            Contact c = new Contact();
            PhoneNumber num = new PhoneNumber();
            num.setPhoneNumber(digits.toString());
            c.addPhoneNumber(num);
            c.setNumberToCall(num);
            c.setFirstName(num.getPhoneNumber());
            c.setLookupKey("NO_LOOKUP_KEY");
            c.setDisplayName("NO_CONTACT_ID");
            String contactJson = contactsJson.toJson(Collections.singletonList(c));
            DebugLog.logVerbose("DiallerActivity", c.toString());
            VibrationHelper.vibrate(this, vibrator, 100L);
            // The screen does not finish here. It waits for onSuccess or onFailure, which this
            // activity receives as the SendCallback.
            callSender.broadcastMessageWithCallback(this, "/CALL_NUMBER_PATH", contactJson, this);
            ConfirmationHelper.show(this, "Call started");
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Maps the tapped key's view id to one character. Every tap then refreshes the display and
     * vibrates, including a delete on empty input.
     */
    private class KeypadListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.one:
                    digits.append("1");
                    break;
                case R.id.two:
                    digits.append("2");
                    break;
                case R.id.three:
                    digits.append("3");
                    break;
                case R.id.four:
                    digits.append("4");
                    break;
                case R.id.five:
                    digits.append("5");
                    break;
                case R.id.six:
                    digits.append("6");
                    break;
                case R.id.seven:
                    digits.append("7");
                    break;
                case R.id.eight:
                    digits.append("8");
                    break;
                case R.id.nine:
                    digits.append("9");
                    break;
                case R.id.zero:
                    digits.append("0");
                    break;
                case R.id.del:
                    // Keeps a delete on an empty buffer from throwing.
                    if (digits.length() > 0) {
                        digits.deleteCharAt(digits.length() - 1);
                    }
                    break;
                case R.id.call:
                    DebugLog.logVerbose("WearMainActivity", "Call");
                    break;
                default:
                    break;
            }
            updateDisplay();
            VibrationHelper.vibrate(DiallerActivity.this, vibrator, 100L);
        }
    }

    /**
     * Shows the whole buffer again after each change.
     */
    private void updateDisplay() {
        inputView.setText(digits.toString());
    }

    private class CallButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            placeCall();
        }
    }
}
