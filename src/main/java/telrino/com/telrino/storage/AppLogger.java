/*
 * Static logging entry points, each taking a tag and a message. Every body here is empty, so each
 * call returns at once and writes nothing. The short names (d, e, i, v) and the long names accept
 * the same arguments and behave identically.
 */
package telrino.com.telrino.storage;

public class AppLogger {
    public static void d(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void log(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logVerbose(String tag, String message) {
    }
}
