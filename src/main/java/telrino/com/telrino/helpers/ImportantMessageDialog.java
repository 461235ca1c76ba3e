/*
 * Shows a dialog built from a custom layout with a title, a message and a single OK control that
 * closes the dialog and calls the listener.
 */
package telrino.com.telrino.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import telrino.com.telrino.R;

public class ImportantMessageDialog {

    public static void show(Context context, String title, String message, final OnConfirmListener listener, boolean isCancelable) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with no parent because the dialog supplies the container, so the root's layout
        // parameters from the XML are not applied.
        View dialogView = inflater.inflate(R.layout.important_msg, null);

        // The builder title is left empty; the visible title comes from the title view in the
        // inflated layout.
        builder.setTitle("");
        builder.setView(dialogView);
        final Dialog dialog = builder.create();

        // When false, the back key and touches outside the dialog do not close it, so only OK
        // does.
        dialog.setCancelable(isCancelable);

        TextView titleView = dialogView.findViewById(R.id.title);
        titleView.setText(title);

        TextView messageView = dialogView.findViewById(R.id.message);
        messageView.setText(message);

        TextView okButton = dialogView.findViewById(R.id.custom_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The listener must not be null, or the click throws after the dialog has been
                // dismissed.
                listener.onConfirm();
                dialog.cancel();
            }
        });

        dialog.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
