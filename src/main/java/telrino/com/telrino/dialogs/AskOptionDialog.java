/*
 * Shows a single-choice dialog between two ask-first modes. On a pick, it writes the speaker flag
 * and loud-speaker state to PreferenceUtil, copies the chosen label into a caller's TextView and
 * closes. setup must run before the dialog is created, because onCreateDialog reads the labels and
 * the click handler writes to the view that setup stores.
 */
package telrino.com.telrino.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import telrino.com.telrino.AppComponent;
import telrino.com.telrino.R;
import telrino.com.telrino.storage.PreferenceUtil;

public class AskOptionDialog extends DialogFragment implements AppComponent {

    // 0 = ADVANCED
    // 1 == BASIC
    private TextView statusView;
    /**
     * Index 0 holds the advanced label and index 1 the basic one; the click handler uses the same
     * indices to pick the matching preference values.
     */
    private String[] optionLabels;

    public void setup(Context context, TextView statusView) {
        this.statusView = statusView;

        optionLabels = new String[2];
        optionLabels[0] = context.getString(R.string.chosen_ask_option_advanced);
        optionLabels[1] = context.getString(R.string.chosen_ask_option_basic);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.ask_dialog_title);

        // Preselection comes from the sync setting: enabled gives row 0 (advanced), disabled gives
        // row 1 (basic).
        int chosen = (PreferenceUtil.getInstance().isSyncEnabled()) ? 0 : 1;

        builder.setSingleChoiceItems(optionLabels, chosen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    PreferenceUtil.getInstance().setSpeakerFlag(true);
                    PreferenceUtil.getInstance().setLoudSpeakerState("LOUD_SPEAKER_ADV_ASK_FIRST");
                    statusView.setText(optionLabels[0]);
                } else {
                    PreferenceUtil.getInstance().setSpeakerFlag(false);
                    PreferenceUtil.getInstance().setLoudSpeakerState("LOUD_SPEAKER_ASK_FIRST");
                    statusView.setText(optionLabels[1]);
                }

                dialog.dismiss();
            }
        });

        // Set the action buttons
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });


        // Close has an empty listener and changes no preference, because AlertDialog dismisses
        // itself after any button click.
        return builder.create();
    }
}
