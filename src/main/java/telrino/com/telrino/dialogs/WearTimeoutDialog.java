/*
 * Lets the user pick between two screen-timeout modes. The choice is kept in PreferenceUtil as an
 * integer index and sent as a string through the MessageCallback. setup fills the labels and
 * stores the view and messenger, so it must run before onCreateDialog.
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
import telrino.com.telrino.listener.MessageCallback;
import telrino.com.telrino.storage.PreferenceUtil;

public class WearTimeoutDialog extends DialogFragment implements AppComponent {

    private MessageCallback wearMessenger;
    private String[] optionLabels;
    private TextView textView;

    public void setup(Context context, TextView textView, MessageCallback wearMessenger) {
        this.wearMessenger = wearMessenger;
        this.textView = textView;

        // Index 0 is "Auto dim" and index 1 is "Stay on". The stored preference is this index, so
        // label order and stored values must change together.
        optionLabels = new String[2];
        for (int i = 0; i < optionLabels.length; i++) {
            if (i == 0) {
                optionLabels[i] = "Auto dim";
            } else {
                optionLabels[i] = "Stay on";
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.adv_wear_timeout_sub_title);
        // The stored index is used directly as the preselected row.
        final int chosen = PreferenceUtil.getInstance().getAdvTimeout();

        builder.setSingleChoiceItems(optionLabels, chosen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                textView.setText(optionLabels[which]);
                PreferenceUtil.getInstance().setAdvTimeout(which);

                // The index is sent as text, e.g. picking "Stay on" sends "1".
                wearMessenger.onMessage("/ADV_TIMEOUT_MESSAGE_PATH", which + "");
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
