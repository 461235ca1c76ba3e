/*
 * Offers six vibration lengths in a single-choice dialog and preselects the one stored in
 * PreferenceUtil. On a pick, it shows the entry's label in a caller's TextView, stores the entry's
 * value and forwards the same value through the MessageCallback. setup builds the option list and
 * labels, so it must run before the dialog is created. buildOptions is static and returns a fresh
 * list on each call.
 */
package telrino.com.telrino.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.listener.MessageCallback;
import telrino.com.telrino.storage.DialogData;
import telrino.com.telrino.storage.DialogDataUtil;
import telrino.com.telrino.storage.PreferenceUtil;

public class VibrateDurationDialog extends DialogFragment implements AppComponent {

    private MessageCallback wearMessenger;
    private String[] optionLabels;
    private TextView textView;
    private List<DialogData> dialogData;

    /**
     * Each entry's position equals its list index, so onCreateDialog can turn a stored value into
     * a row and the click handler can turn a row back into an entry with get(which). Values are
     * milliseconds matching the labels, e.g. "1.5 Seconds" is "1500".
     */
    static public List<DialogData> buildOptions(){
        List<DialogData> dialogData = new ArrayList<>();
        dialogData.add(new DialogData(0, "Off", "0"));
        dialogData.add(new DialogData(1, "Pulse", "100"));
        dialogData.add(new DialogData(2, "0.5 Seconds", "500"));
        dialogData.add(new DialogData(3, "1 Second", "1000"));
        dialogData.add(new DialogData(4, "1.5 Seconds", "1500"));
        dialogData.add(new DialogData(5, "2 Seconds",  "2000"));
        return dialogData;
    }

    public void setup(Context context, TextView textView, MessageCallback wearMessenger) {
        this.wearMessenger = wearMessenger;
        this.textView = textView;

        dialogData = buildOptions();

        // Labels come from the same list, so row i of the dialog is entry i.
        optionLabels = DialogDataUtil.getInstance().getDisplayTexts(dialogData);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.wear_vibrate_duration);
        String chosenString = PreferenceUtil.getInstance().getVibrateTime();

        // Maps the stored value back to a row: a stored "1000" finds the "1 Second" entry at
        // position 3, which is preselected.
        int chosen = DialogDataUtil.getInstance().findByValue(dialogData, chosenString).getPosition();

        builder.setSingleChoiceItems(optionLabels, chosen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DialogData data = dialogData.get(which);
                textView.setText(data.getDisplayText());

                String value = data.getValue();
                PreferenceUtil.getInstance().setVibrateTime(value);

                // The value string stored locally is the one sent under this path, so the
                // preference and the message carry identical text.
                wearMessenger.onMessage("VIBRATE_TIME_PREFERENCE_PATH", value);
                dialog.dismiss();
            }
        });

        // Set the action buttons
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();
    }
}
