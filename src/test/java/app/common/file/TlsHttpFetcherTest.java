/*
 * Exercises TlsHttpFetcher against loopback servers. Two hand-written socket servers check that a
 * GET body is copied into the caller's stream and that a POST carries the caller's bytes. An
 * HttpServer with no handlers checks that a non-200 answer returns false and that downloadToFile
 * returns false and writes nothing to its file. The last test wraps a platform SSLSocket in the
 * nested CompatSslSocketFactory to check which protocols it enables and which exception a connect
 * raises. Each raw server accepts one connection on a background thread, so each test makes a
 * single request.
 */
package app.common.file;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;

import javax.net.ssl.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TlsHttpFetcherTest {

    @Test
    public void downloadCopiesTheBody() throws Exception {
        // raw server: HttpServer refuses the header whose hidden name is empty
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The server thread reads request lines until the blank line that ends the headers, then
        // writes a fixed 5-byte body. A null from readLine on an early close throws there and is
        // swallowed.
        new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                while (!r.readLine().isEmpty()) { }
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes());
            } catch (Exception ignored) { }
        }).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(TlsHttpFetcher.download("http://127.0.0.1:" + server.getLocalPort() + "/f", "GET", out, null));
        assertEquals("hello", out.toString());
        server.close();
    }

    @Test
    public void postSendsTheCallersData() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        StringBuilder received = new StringBuilder();
        // Records the first 13 characters of the request line followed by the body, using
        // Content-Length to know how many characters to read after the headers.
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                int length = 0;
                for (String line; !(line = r.readLine()).isEmpty(); ) {
                    // Header names are case-insensitive, so the line is lowercased before
                    // matching; 15 is the length of "content-length:".
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                    // For "POST /submit HTTP/1.1" the first 13 characters are "POST /submit " with
                    // its trailing space, which separates the path from the body in the expected
                    // string.
                    if (line.startsWith("POST ")) received.append(line, 0, 13);
                }
                for (int i = 0; i < length; i++) received.append((char) r.read());
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
            } catch (Exception ignored) { }
        });
        t.start();
        assertTrue(TlsHttpFetcher.download("http://127.0.0.1:" + server.getLocalPort() + "/submit", "POST",
                new ByteArrayOutputStream(), "score=4410&name=ria".getBytes()));
        // Joining the thread ensures the server has finished appending before the builder is read.
        t.join();
        assertEquals("POST /submit score=4410&name=ria", received.toString());
        server.close();
    }

    @Test
    public void refusedOrBadRequestsGiveFalse() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The server has no handlers registered, so it answers with an error status instead of
        // 200.
        assertFalse(TlsHttpFetcher.download(url, "GET", new ByteArrayOutputStream(), null)); // 400, not 200
        File file = File.createTempFile("fetch", ".bin");
        assertFalse(TlsHttpFetcher.downloadToFile(url, file.getPath())); // hidden (empty) method
        // A failed download leaves the temp file at zero length.
        assertEquals(0, file.length());
        server.stop(0);
    }

    @Test
    public void compatFactoryWrapsPlatformSockets() throws Exception {
        SSLSocketFactory platform = SSLContext.getDefault().getSocketFactory();
        TlsHttpFetcher.CompatSslSocketFactory factory = new TlsHttpFetcher.CompatSslSocketFactory(platform);
        SSLSocket socket = (SSLSocket) platform.createSocket();
        SSLSocket wrapped = factory.new ProtocolFilteringSslSocket(socket, false);
        // The wrapper enables every protocol the underlying socket supports.
        assertArrayEquals(socket.getSupportedProtocols(), wrapped.getEnabledProtocols());
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // createSocket is expected to throw IllegalStateException wrapping a
            // NoSuchMethodException, so reaching fail() means the call returned normally.
            factory.createSocket("127.0.0.1", server.getLocalPort());
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof NoSuchMethodException); // hostname setter's name is hidden
        }
    }
}
