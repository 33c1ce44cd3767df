/*
 * Runs the collector's checks one after another and appends a report to out. The checks are the
 * root checks, the WUA info gathered on a background thread, a list of device values, and the TLS
 * fetcher run against a small loopback HTTP server. The WUA thread gets a callback that copies its
 * result into a local map, and it is joined for at most ten seconds. The server thread accepts
 * connections until the socket is closed at the end. It answers every request with the fixed
 * four-byte body "file".
 */
package example;

import android.app.Activity;

import app.common.file.TlsHttpFetcher;
import app.storage.DeviceInfo;
import root.check.RootChecker;
import wua.collect.WuaInfoThread;

import java.io.*;
import java.net.*;
import java.util.HashMap;

import javax.net.ssl.SSLContext;

/** The collector: the root checks, the WUA info, the device info and the TLS fetcher. */
public class CollectorPart {

    public static void run(Activity a, StringBuilder out) throws Exception {
        String rooted;
        try {
            rooted = String.valueOf(RootChecker.isRooted(a));
        } catch (IllegalArgumentException e) { // the hidden mount command is empty
            rooted = e.toString();
        }
        out.append("root: rooted=" + rooted + " binary=" + RootChecker.hasRootBinaryIn("su")
                + " package=" + RootChecker.hasRootPackage(null) + " process=" + RootChecker.hasRootProcess());

        HashMap<String, String> wua = new HashMap<>();
        // wua::putAll is the callback. If the thread has not reported by the end of the join, the
        // map prints as {}.
        WuaInfoThread thread = new WuaInfoThread(wua::putAll);
        thread.start();
        // join(10000) waits at most ten seconds and returns normally even if the thread is still
        // running.
        thread.join(10000);
        out.append("\nwua: info=" + wua);

        out.append("\ndevice: uid=" + DeviceInfo.getUid(a) + " version=" + DeviceInfo.getVersionName(a) + " abi=" + DeviceInfo.getAbi(a)
                + " sigHash=" + DeviceInfo.getSignatureHash(a, "SHA-256") + " cert=" + DeviceInfo.getSignatureCertificate(a)
                + " apps=" + DeviceInfo.getAppList(a, 0) + " names=" + DeviceInfo.getPackageNames(a)
                + " prop=" + DeviceInfo.getProperty("ro.product.model", "-") + " meta=" + DeviceInfo.getMetaValue(a, a.getPackageName())
                + " bssid=" + DeviceInfo.getBssid(a) + " ssid=" + DeviceInfo.getSsid(a));
        DeviceInfo.refreshAsync();

        // raw loopback server: HttpServer refuses the request's header whose hidden name is empty
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Port 0 lets the system pick a free port, with a backlog of 5. This thread serves one
        // connection at a time. It stops once close() makes accept throw and isClosed() becomes
        // true.
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips header lines until the blank line. At end of stream, readLine returns
                    // null, and the isEmpty call on null throws; the catch below swallows it.
                    while (!r.readLine().isEmpty()) { }
                    // Content-Length 4 matches the four bytes of "file", so the client reads one
                    // complete body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nfile".getBytes());
                } catch (Exception ignored) { }
            }
        }).start();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/f";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean ok = TlsHttpFetcher.download(url, "GET", body, null);
        String path = new File(a.getCacheDir(), "f.bin").getPath();
        out.append("\nfetch: download=" + ok + " body=" + body + " downloadToFile=" + TlsHttpFetcher.downloadToFile(url, path));
        // Only IllegalStateException is caught here, and only its cause is printed. Any other
        // exception leaves run before server.close().
        try {
            new TlsHttpFetcher.CompatSslSocketFactory(SSLContext.getDefault().getSocketFactory())
                    .createSocket("127.0.0.1", server.getLocalPort());
        } catch (IllegalStateException e) {
            out.append("\nfetch: CompatSslSocketFactory: " + e.getCause());
        }
        server.close();
        // The newline is appended to out itself, so it also stays in the shared buffer.
        System.out.println(out.append('\n'));
    }
}
