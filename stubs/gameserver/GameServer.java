// Stand-in for the game server that FTRequestEX talks to: answers pay.order.notify on 127.0.0.1 (port 0)
// with {"code":code,...}; code 0 (the default) accepts the purchase. The bodies it got are kept in order.
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    public volatile int code;
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay.order.notify", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = ("{\"code\":" + code + ",\"msg\":\"" + (code == 0 ? "ok" : "rejected") + "\",\"data\":{}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    /** The address for the cn.dallevan.serverUrl meta-data. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
