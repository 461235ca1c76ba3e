package telrino.com.telrino.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import telrino.com.telrino.MyActivity;

/**
 * The watch app's start (README): runs WearWatchApplication and MyActivity through their lifecycle
 * with the watch manifest, prints the screen's texts and draws it into target/watch-start.png. Not
 * part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "watch/AndroidManifest.xml", qualifiers = "w320dp-h320dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {
    @Test
    public void start() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Watch app started: " + activity.getTitle());
        StartScreen.show(activity, 320, 320, "target/watch-start.png");
    }
}
