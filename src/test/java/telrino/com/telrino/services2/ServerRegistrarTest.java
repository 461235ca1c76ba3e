/*
 * Checks that ServerRegistrar.sendUnlocked reports "ERROR: sendUserUnlockedToServer()" through its
 * InfoCallback in two cases: when nothing in the test answers the request, and when a socket the
 * test opens on loopback port 8083 takes the POST but then cuts its answer short. Answers puts
 * every info and error message into one queue. Each test then waits up to ten seconds for the next
 * message.
 */
package telrino.com.telrino.services2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import telrino.com.telrino.listener.InfoCallback;
import telrino.com.telrino.products.SpeakerState;

@RunWith(RobolectricTestRunner.class)
public class ServerRegistrarTest {

    /** What the callback heard, in order. */
    private static class Answers implements InfoCallback {
        /**
         * The queue is thread-safe and unbounded, so a callback that arrives on another thread can
         * hand its message to the waiting test.
         */
        private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

        @Override
        public void onInfo(String message) {
            // Both info and error messages go into one queue, so a test checks only the text and
            // not which method delivered it.
            heard.add(message);
        }

        @Override
        public void onError(String message) {
            heard.add(message);
        }

        String next() throws InterruptedException {
            // Returns null when nothing arrives within ten seconds, so a missing callback makes
            // assertEquals fail instead of hanging the test.
            return heard.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void anUnreachableBackEndReportsTheError() throws Exception {
        Answers answers = new Answers();
        // Nothing in this test listens for the request, so the send cannot reach a back end.
        ServerRegistrar.getInstance().sendUnlocked(answers, new SpeakerState("reg-id-1", true));
        assertEquals("ERROR: sendUserUnlockedToServer()", answers.next());
    }

    @Test
    public void anAnswerCutOffPartwayReportsTheError() throws Exception {
        // The socket is bound to loopback with a backlog of one, and it opens before sendUnlocked
        // so the connection finds a listener; try-with-resources frees the port for later tests.
        try (ServerSocket backEnd = new ServerSocket(8083, 1, InetAddress.getLoopbackAddress())) {
            Answers answers = new Answers();
            ServerRegistrar.getInstance().sendUnlocked(answers, new SpeakerState("reg-id-1", true));
            // accept blocks until the registrar connects.
            try (Socket post = backEnd.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8));
                int length = 0;
                // Reads headers up to the blank line that ends them; a connection closed before
                // that line makes readLine return null and the loop throw.
                for (String line; !(line = request.readLine()).isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        // 15 is the length of "content-length:", so "Content-Length: 42" yields
                        // "42" and then 42; the prefix is matched in lower case but cut from the
                        // line as sent.
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                // Consumes the request body before replying.
                request.read(new char[length], 0, length);
                OutputStream out = post.getOutputStream();
                // The header promises 100 bytes but only the two bytes "OK" follow, and the socket
                // closes when the try ends, so the client sees the body end early.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nOK".getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            assertEquals("ERROR: sendUserUnlockedToServer()", answers.next());
        }
    }
}
