/*
 * Holds the DEBUG switch that DebugLog checks before writing anything.
 */
package telrino.com.telrino.util;

public final class DebugFlags {

    /**
     * parseBoolean on the literal "true" always yields true.
     */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
