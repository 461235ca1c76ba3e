/*
 * Static helpers that run the device Vibrator for a fixed or given duration, or for a short fixed
 * pattern.
 */
package telrino.com.telrino.storage;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    public static long[] getVibratePattern() {
        // Pattern format is alternating off/on durations in milliseconds: wait 0 ms, then vibrate
        // for 1000 ms.
        return new long[]{0, 1000};
    }

    public static void vibrateLong(Context context) {
        // Looks up the service by the literal "vibrator", which is the value of
        // Context.VIBRATOR_SERVICE.
        Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
        vibrator.vibrate(500);
    }

    public static void vibrate(Context context, Vibrator vibrator, long milliseconds) {
        vibrator.vibrate(milliseconds);
    }

    public static void vibrateShort(Context context, Vibrator vibrator) {
        vibrator.vibrate(100);
    }

    public static void vibratePattern(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService("vibrator");
        // Starts at once, buzzes 200 ms, pauses 200 ms, then buzzes 200 ms. A repeat index of -1
        // plays the pattern once.
        long[] pattern = {0, 200, 200, 200};
        vibrator.vibrate(pattern, -1);
    }
}
