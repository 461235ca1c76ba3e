package telrino.com.telrino.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import backend.BackendServer;
import telrino.com.telrino.MainActivity;

/**
 * The phone app's start (README): with the back-end stand-in running, runs WearApplication and
 * MainActivity through their lifecycle, prints the screen's texts and draws it into
 * target/phone-start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {
    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Phone app started: " + activity.getTitle());
            StartScreen.show(activity, 1080, 1920, "target/phone-start.png");
        } finally {
            backend.stop();
        }
    }
}
