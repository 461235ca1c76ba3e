// Stand-in for the app's back-end server (the JSON web service that ServerRegistrar posts to at
// backend.example:8083), the app's own server, whose code is not part of this project. An HTTP
// server on 127.0.0.1:8083 that takes the three JSON posts (registergcmid, useropenedpromo,
// updateunlockedpurchased), answers OK and keeps what came. stubs/hosts points backend.example at
// 127.0.0.1.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BackendServer {

    private static final String SERVICE = "/SpringServiceSample/service/greeting/";
    private static final String[] POSTS = {"registergcmid", "useropenedpromo", "updateunlockedpurchased"};

    /** One post that came: the name of the call and its JSON body. */
    public static class Post {
        public final String call;
        public final String json;

        Post(String call, String json) {
            this.call = call;
            this.json = json;
        }
    }

    private final HttpServer server;
    private final List<Post> received = new ArrayList<>();

    private BackendServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8083), 0);
        for (final String call : POSTS) {
            server.createContext(SERVICE + call, exchange -> {
                int status = 405;
                if ("POST".equals(exchange.getRequestMethod())) {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    synchronized (received) {
                        received.add(new Post(call, body.toString("UTF-8")));
                    }
                    status = 200;
                }
                byte[] answer = (status == 200 ? "OK" : "POST only").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            });
        }
    }

    public static BackendServer start() throws Exception {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The posts that came so far, oldest first. */
    public List<Post> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
