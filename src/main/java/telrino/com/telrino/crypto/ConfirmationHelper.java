package telrino.com.telrino.crypto;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows the short confirmation text after a choice on the watch ("Speaker On", "Call started").
 */
public class ConfirmationHelper {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
