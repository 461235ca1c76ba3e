package telrino.com.telrino.services2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import telrino.com.telrino.listener.InfoCallback;
import telrino.com.telrino.products.SpeakerState;

@RunWith(RobolectricTestRunner.class)
public class ServerRegistrarTest {

    /** What the callback heard, in order. */
    private static class Answers implements InfoCallback {
        private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

        @Override
        public void onInfo(String message) {
            heard.add(message);
        }

        @Override
        public void onError(String message) {
            heard.add(message);
        }

        String next() throws InterruptedException {
            return heard.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void anUnreachableBackEndReportsTheError() throws Exception {
        Answers answers = new Answers();
        ServerRegistrar.getInstance().sendUnlocked(answers, new SpeakerState("reg-id-1", true));
        assertEquals("ERROR: sendUserUnlockedToServer()", answers.next());
    }
}
