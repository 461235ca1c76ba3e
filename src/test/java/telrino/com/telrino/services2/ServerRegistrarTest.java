package telrino.com.telrino.services2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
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
    public void registrationAndPromoOpenedPostTheirJsonAndHearOk() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            Answers answers = new Answers();
            ServerRegistrar.getInstance().registerGcmId(answers, new SpeakerState("reg-id-1", false, false));
            assertEquals("OK: registerGCMRegIdOnServer()", answers.next());
            ServerRegistrar.getInstance().sendPromoOpened(answers, new SpeakerState("reg-id-1", false, true));
            assertEquals("OK: sendUserHasOpenedPromoToServer()", answers.next());

            List<BackendServer.Post> posts = backend.received();
            assertEquals("registergcmid", posts.get(0).call);
            JSONObject registration = new JSONObject(posts.get(0).json);
            assertEquals("reg-id-1", registration.getString("gcmRegistrationId"));
            assertFalse(registration.getBoolean("userOpenedPromo"));
            assertEquals("useropenedpromo", posts.get(1).call);
            assertTrue(new JSONObject(posts.get(1).json).getBoolean("userOpenedPromo"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void anUnreachableBackEndReportsTheError() throws Exception {
        Answers answers = new Answers();
        ServerRegistrar.getInstance().sendUnlocked(answers, new SpeakerState("reg-id-1", true));
        assertEquals("ERROR: sendUserUnlockedToServer()", answers.next());
    }
}
