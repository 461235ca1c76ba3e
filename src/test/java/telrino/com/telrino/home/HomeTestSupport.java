package telrino.com.telrino.home;

import android.telecom.TelecomManager;

import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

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
