package telrino.com.telrino.home;

import android.app.Application;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import telrino.com.telrino.storage.PreferenceUtil;

/** The phone app during calls, started fresh for each test: its audio, its preferences and a counting telecom. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTestSupport.CountingTelecomManager.class)
public abstract class CallTestBase {
    Application app;
    AudioManager audio;
    PreferenceUtil prefs;

    @Before
    public void startFresh() {
        HomeTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        prefs = PreferenceUtil.getInstance();
    }
}
