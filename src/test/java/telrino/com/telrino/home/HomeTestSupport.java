package telrino.com.telrino.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telecom.TelecomManager;

import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import telrino.com.telrino.database.favorites.FavoritesDaoImpl;
import telrino.com.telrino.listener.CallStateListener;
import telrino.com.telrino.services2.VolumeManager;

/** Shared steps of the Home, call and watch-message tests. */
final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** The app's singletons keep the context of the test that made them; each test starts fresh. */
    static void reset() {
        ReflectionHelpers.setStaticField(CallStateListener.class, "instance", null);
        ReflectionHelpers.setStaticField(VolumeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FavoritesDaoImpl.class, "instance", null);
        Wearable.reset();
        Wearable.connectNode("watch");
        CountingTelecomManager.accepted = 0;
        CountingTelecomManager.ended = 0;
    }

    /** Runs the main looper until the condition holds (background Rx work posts to it). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(25);
        }
        fail("condition not reached");
    }

    /** Lets background work finish when a test checks that nothing happened. */
    static void settle() {
        for (int i = 0; i < 12; i++) {
            sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last message sent to the watch on the path, waiting for it to arrive. */
    static String sent(String path) {
        String[] found = new String[1];
        waitFor(() -> {
            for (Wearable.Message message : Wearable.sentMessages()) {
                if (message.getPath().equals(path)) {
                    found[0] = new String(message.getData());
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean anySent(String path) {
        for (Wearable.Message message : Wearable.sentMessages()) {
            if (message.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric's telecom shadow does nothing on answer or hang-up; this one counts them. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        static int accepted;
        static int ended;

        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }
}
