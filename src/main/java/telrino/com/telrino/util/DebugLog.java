/*
 * Writes verbose Android log lines only while DebugFlags.DEBUG is true, prefixing each tag with
 * W_SPEAKER_.
 */
package telrino.com.telrino.util;

import android.util.Log;

public class DebugLog {
    public static void logVerbose(String tag, String message) {
        if (DebugFlags.DEBUG) {
            Log.v("W_SPEAKER_" + tag, message);
        }
    }
}
