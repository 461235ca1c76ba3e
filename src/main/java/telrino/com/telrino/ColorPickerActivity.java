/*
 * Lets the user choose the speaker colour, either a specific colour from the list or the radio
 * modes "off" and "random". Each choice updates the preview icon and name, is stored in
 * PreferenceUtil as the colour key, and is broadcast to the speaker with this activity as the send
 * callback. The stored key restores the selection on create. Leaving the screen with a choice
 * still pending tells the speaker to close its prompt.
 */
package telrino.com.telrino;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import telrino.com.telrino.adaptors.ColorPickerAdaptor;
import telrino.com.telrino.listener.ItemClickListener;
import telrino.com.telrino.products.WearColor;
import telrino.com.telrino.services2.HtmlColourManager;
import telrino.com.telrino.storage.PreferenceUtil;
import telrino.com.telrino.wear.messaging.SendCallback;
import telrino.com.telrino.wear.messaging.SendMessageHelper;

public class ColorPickerActivity extends Activity implements AppComponent, SendCallback {
    private RadioGroup radioGroup;
    private GradientDrawable colorIconDrawable;
    private LinearLayout colorIconView;
    private TextView colorNameView;
    private RecyclerView recyclerView;
    private HtmlColourManager colorStore;
    private Map<String, WearColor> colorMap;
    private SendMessageHelper messageHelper;
    private ProgressDialog progressDialog;
    private boolean colorDemoPending;

    /**
     * colorKey is a color hex value or one of the two random-mode keys; the path depends on whether
     * sync is enabled.
     */
    private void saveColorChoice(String colorKey) {
        PreferenceUtil.getInstance().setRandomColorKey(colorKey);
        // With sync enabled the ADV variant of the path is used. The same switch applies to the
        // close message in closeWatchPromptOnStop.
        String msg_path = "/RANDOM_COLOR_DEMO_PATH";

        if (PreferenceUtil.getInstance().isSyncEnabled()) {
            msg_path = "/RANDOM_COLOR_DEMO_ADV_PATH";
        }

        // Marks that a choice was sent, so onStop later sends the close message.
        colorDemoPending = true;
        sendToSpeaker(msg_path, colorKey);
    }

    private void sendToSpeaker(String path, String msg) {
        // Passing this routes the result to onSuccess or onFailure, which both hide the progress
        // dialog.
        messageHelper.broadcastMessageWithCallback(getApplicationContext(), path, msg, this);
    }

    private void applyColor(WearColor color) {
        showProgress();

        String hexStrVal = color.getColorVal();
        String colorDesc = color.getColorDesc();

        colorNameView.setText(colorDesc);
        // Color.parseColor throws IllegalArgumentException on a malformed value. A value such as
        // "#FF0000" is accepted.
        colorIconDrawable.setColor(Color.parseColor(hexStrVal));
        // Clears the mode radios so neither "off" nor "random" stays checked while a list colour
        // is active.
        radioGroup.clearCheck();
    }

    private void closeWatchPromptOnStop() {
        // Sends nothing during a call or when no choice is pending. Resetting the flag limits this
        // to one close message per pending choice.
        if (!PreferenceUtil.getInstance().isInCall() && colorDemoPending) {
            colorDemoPending = false;

            String msg_path = "/ASK_USER_SPEAKER";
            if (PreferenceUtil.getInstance().isSyncEnabled()) {
                msg_path = "/ADV_ASK_USER_SPEAKER";
            }
            sendToSpeaker(msg_path, "MSG_CLOSE_ACTIVITY");
        }
    }

    private void initExtras() {

    }

    private void initViews() {
        radioGroup = findViewById(R.id.radio_group);
        colorIconView = findViewById(R.id.color_icon);
        // The colour icon's background must be a GradientDrawable for this cast. Later setColor
        // calls recolour that drawable in place.
        colorIconDrawable = (GradientDrawable) colorIconView.getBackground();
        colorNameView = findViewById(R.id.color_name);

        recyclerView = findViewById(R.id.color_picker_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final ColorPickerAdaptor adapter = new ColorPickerAdaptor(colorStore.getColourList());
        recyclerView.addOnItemTouchListener(
                new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        WearColor color = adapter.getColor(position);
                        applyColor(color);
                        // Stores the hex value as the key. restoreSelection later looks that key
                        // up in colorMap.
                        saveColorChoice(color.getColorVal());
                    }
                })
        );

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setEnabled(false);
    }

    private void restoreSelection() {
        // Expects a non-null key. Any key other than the two mode keys must be present in
        // colorMap.
        String key = PreferenceUtil.getInstance().getRandomColorKey();

        if (key.equals("RANDOM_COLOR_ON")) {
            radioGroup.check(R.id.color_random);
            selectRandomColor();
        } else if (key.equals("RANDOM_COLOR_OFF")) {
            radioGroup.check(R.id.color_off);
            selectColorOff();
        } else {
            radioGroup.clearCheck();

            WearColor color = colorMap.get(key);
            // Scans the list for the first entry whose description matches and scrolls to it. For
            // example, a match at index 3 scrolls to position 3.
            for (int i = 0; i < colorStore.getColourList().size(); i++) {
                String desc1 = color.getColorDesc();
                String desc2 = colorStore.getColourList().get(i).getColorDesc();

                if (desc1.equals(desc2)) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    llm.scrollToPosition(i);
                    break;
                }
            }
            applyColor(color);
        }
    }

    private void selectColorOff() {
        showProgress();
        colorNameView.setText(getString(R.string.color_white));
        setWhiteIcon();
    }

    private void selectRandomColor() {
        showProgress();
        colorNameView.setText("");
        setWhiteIcon();
    }

    private void setWhiteIcon() {
        colorIconDrawable.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void onSuccess() {
        // runOnUiThread lets the dialog be dismissed on the UI thread, whichever thread reports
        // the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        if (progressDialog != null) {
            // Dismisses any showing dialog before showing it again. Both methods do nothing while
            // progressDialog is null.
            hideProgress();
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        // colorStore and colorMap must be set before initViews builds the adapter and before
        // restoreSelection looks up the stored key.
        colorStore = HtmlColourManager.getInstance(getApplicationContext());
        colorMap = colorStore.getColourMap();
        messageHelper = new SendMessageHelper();
        initViews();
        initExtras();
        restoreSelection();
    }

    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        String key = null;

        switch (view.getId()) {
            case R.id.color_off:
                // A radio change event also arrives when a button becomes unchecked. Only the
                // newly checked button proceeds, and ids other than the two modes are ignored.
                if (!checked) return;
                selectColorOff();
                key = "RANDOM_COLOR_OFF";
                break;

            case R.id.color_random:
                if (!checked) return;
                selectRandomColor();
                key = "RANDOM_COLOR_ON";
                break;

            default:
                return;
        }

        saveColorChoice(key);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen may tell the speaker to close its activity, subject to
        // closeWatchPromptOnStop's conditions.
        closeWatchPromptOnStop();
    }
}
