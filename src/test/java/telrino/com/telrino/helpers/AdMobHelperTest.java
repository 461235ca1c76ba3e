package telrino.com.telrino.helpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdMobHelperTest {

    @Test
    public void withAdsDisabledNoAdIsShown() {
        AdMobHelper helper = new AdMobHelper();
        helper.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20; i++) {
            helper.decideToShowAd();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }
}
