/*
 * Runs Lua's HTTP requests on a cached thread pool and answers each through
 * LuaCall.onAsyncCallResponse. Requests answer from their pool thread; stop and addCert answer on
 * the caller's thread. Connections in flight are kept in RUNNING by request id; stop disconnects
 * them and marks the id in STOPPED, so copy gives up and the resulting failure reports "stopped".
 * Timeouts and extra trusted certificates are static and apply to requests opened after they
 * change. A body is either buffered into the chunk or streamed to save_path, optionally resumed
 * through a Range header.
 */
package com.torbenix.ejoysdk;

import android.text.TextUtils;

import com.torbenix.ejoysdk.utils.JsonUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP for Lua over HttpURLConnection, each request on a pool thread. A request is
 * {"url","headers":{..},"id","save_path","range"}; it answers once with
 * {"succ","code","headers"[,"msg"][,"size"]} and the body as chunk (none when saved to save_path).
 * "id" (default the cbid as text) names it for HTTP_STOP.
 */
public class EjoyHttp {
    private static final String TAG = "EjoyHttp";
    /**
     * A cached pool gives each request its own thread, with no limit on how many run at once.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Maps a request id to its open connection. A duplicate id replaces the earlier entry, so stop
     * reaches only the latest request with that id.
     */
    private static final Map<String, HttpURLConnection> RUNNING = new ConcurrentHashMap<>();
    /**
     * Ids that stop was called for. Both copy and the error path read it.
     */
    private static final Set<String> STOPPED = ConcurrentHashMap.newKeySet();
    /**
     * Both timeouts default to 15 s and are changed only by updateConfig.
     */
    private static volatile int connectTimeout = 15000;
    private static volatile int readTimeout = 15000;
    /**
     * The certificates added so far, touched only inside the synchronized trust.
     */
    private static KeyStore certs;
    /**
     * Null until the first successful addCert. After that, every HTTPS request uses it.
     */
    private static volatile SSLSocketFactory sslFactory;

    public static void get(int cbid, JSONObject j, byte[] chunk) {
        request(cbid, j, "GET", null);
    }

    /** The body is the chunk, else "body" as UTF-8 text. */
    public static void post(int cbid, JSONObject j, byte[] chunk) {
        // A chunk wins over "body". With neither, optString gives an empty string, so an empty
        // POST is sent.
        request(cbid, j, "POST", chunk != null ? chunk : j.optString("body").getBytes(StandardCharsets.UTF_8));
    }

    /** A HEAD request: the answer has the status and headers only. */
    public static void getHeaders(int cbid, JSONObject j, byte[] chunk) {
        request(cbid, j, "HEAD", null);
    }

    /** {"id"} or {"ids":[..]}: stops those running requests; answers {"succ","count"} with how many were running. */
    public static void stop(int cbid, JSONObject j, byte[] chunk) {
        // A single "id" becomes a one-element array so both forms share the loop. With neither
        // key, the lookup uses an empty id.
        JSONArray ids = j.optJSONArray("ids");
        if (ids == null) {
            ids = new JSONArray().put(j.optString("id"));
        }
        int count = 0;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            HttpURLConnection conn = RUNNING.get(id);
            if (conn != null) {
                // The id is marked before disconnect, so the request thread, which fails once its
                // connection drops, reports "stopped". A request not yet registered in RUNNING
                // cannot be stopped.
                STOPPED.add(id);
                conn.disconnect();
                count++;
            }
        }
        JSONObject r = new JSONObject();
        // succ is false when none of the ids was running, for example when every request had
        // already answered.
        JsonUtil.pubObject(r, "succ", count > 0);
        JsonUtil.putInt(r, "count", count);
        LuaCall.onAsyncCallResponse(cbid, r, null);
    }

    /** {"connect_timeout","read_timeout"} in ms, for the requests that follow. */
    public static void updateConfig(JSONObject j) {
        // A missing key keeps the current value. Connections already opened keep the timeouts they
        // were given.
        connectTimeout = j.optInt("connect_timeout", connectTimeout);
        readTimeout = j.optInt("read_timeout", readTimeout);
    }

    /**
     * Trusts one more certificate (the chunk, else "cert" as PEM text) for HTTPS, besides the
     * system's; answers {"succ"[,"msg"]}.
     */
    public static void addCert(int cbid, JSONObject j, byte[] chunk) {
        JSONObject r = new JSONObject();
        try {
            // The X.509 factory parses both DER bytes and PEM text.
            byte[] data = chunk != null ? chunk : j.optString("cert").getBytes(StandardCharsets.UTF_8);
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(data));
            trust(cert);
            JsonUtil.pubObject(r, "succ", true);
        } catch (Exception e) {
            JsonUtil.pubObject(r, "succ", false);
            // String.valueOf turns a null message into the text "null".
            JsonUtil.putString(r, "msg", String.valueOf(e.getMessage()));
        }
        LuaCall.onAsyncCallResponse(cbid, r, null);
    }

    private static synchronized void trust(X509Certificate cert) throws Exception {
        if (certs == null) {
            certs = KeyStore.getInstance(KeyStore.getDefaultType());
            certs.load(null, null);
        }
        // The alias comes from the current count, so entries go cert0, cert1 and so on, and
        // certificates accumulate rather than replace one another.
        certs.setCertificateEntry("cert" + certs.size(), cert);
        // A null key store gives the default trust manager over the system certificates. The
        // second manager trusts only the added ones.
        final X509TrustManager system = trustManager(null);
        final X509TrustManager added = trustManager(certs);
        X509TrustManager both = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            // A server chain passes if the system accepts it, otherwise if the added certificates
            // do. The second check's exception is the one that propagates.
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    system.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    added.checkServerTrusted(chain, authType);
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                // Only the system issuers are advertised.
                return system.getAcceptedIssuers();
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{both}, null);
        // A new factory is built on each addCert and published through the volatile field.
        // Requests already past their SSL setup keep the old one.
        sslFactory = ctx.getSocketFactory();
    }

    private static X509TrustManager trustManager(KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    private static void request(final int cbid, final JSONObject j, final String method, final byte[] body) {
        // The id defaults to the cbid as text, so cbid 42 is stoppable as "42".
        final String id = j.optString("id", String.valueOf(cbid));
        POOL.execute(new Runnable() {
            public void run() {
                JSONObject r = new JSONObject();
                byte[] data = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(j.getString("url")).openConnection();
                    // Clears any mark left under the same id before registering, so an earlier
                    // stop does not cancel this request.
                    STOPPED.remove(id);
                    RUNNING.put(id, conn);
                    if (conn instanceof HttpsURLConnection && sslFactory != null) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);
                    }
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    JSONObject headers = j.optJSONObject("headers");
                    if (headers != null) {
                        for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                            String key = it.next();
                            conn.setRequestProperty(key, headers.optString(key));
                        }
                    }
                    String savePath = j.optString("save_path");
                    File file = savePath.isEmpty() ? null : new File(savePath);
                    // Resumes only when "range" is true and the file exists. For example, a
                    // 1000-byte file asks for "bytes=1000-".
                    if (file != null && j.optBoolean("range") && file.exists()) {
                        conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
                    }
                    if (body != null) {
                        // getOutputStream requires doOutput to be set first.
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    int code = conn.getResponseCode();
                    // Any 2xx code counts as success. Other codes still answer with code and
                    // headers and, unless HEAD, the error body as chunk.
                    boolean succ = code >= 200 && code < 300;
                    r.put("succ", succ);
                    r.put("code", code);
                    JSONObject respHeaders = new JSONObject();
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key, which is
                        // skipped. Repeated headers are joined with commas.
                        if (e.getKey() != null) {
                            respHeaders.put(e.getKey(), TextUtils.join(",", e.getValue()));
                        }
                    }
                    r.put("headers", respHeaders);
                    // HEAD responses have no body to read.
                    if (!"HEAD".equals(method)) {
                        // getErrorStream may be null when the error response has no body, and then
                        // no chunk is sent.
                        InputStream in = succ ? conn.getInputStream() : conn.getErrorStream();
                        // A file is written only on success. An error body comes back as chunk
                        // even when save_path is set.
                        if (file != null && succ) {
                            File parent = file.getParentFile();
                            if (parent != null) {
                                parent.mkdirs();
                            }
                            // Appends only on 206 Partial Content. A 200 answer to a Range
                            // request, where the server ignored the range, rewrites the file from
                            // the start.
                            try (OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL)) {
                                copy(id, in, out);
                            }
                            // size is the file's whole length after writing, including any part
                            // kept from before.
                            r.put("size", file.length());
                        } else if (in != null) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            copy(id, in, out);
                            data = out.toByteArray();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "request " + id + " failed: " + e);
                    JsonUtil.pubObject(r, "succ", false);
                    // A stopped request reports "stopped" whatever exception the disconnect
                    // raised. The code and headers already put into r stay in the answer.
                    JsonUtil.putString(r, "msg", STOPPED.contains(id) ? "stopped" : String.valueOf(e));
                    // A partly read body is dropped, so a failed request never sends a chunk.
                    data = null;
                } finally {
                    // Cleared in every case so a later request reusing the id starts unmarked and
                    // unregistered.
                    RUNNING.remove(id);
                    STOPPED.remove(id);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The answer is sent from the pool thread after the connection has been released.
                LuaCall.onAsyncCallResponse(cbid, r, data);
            }
        });
    }

    private static void copy(String id, InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                // Checked after each read, so a stop takes effect at most one 8 KB buffer later,
                // or when the disconnect breaks a blocked read.
                if (STOPPED.contains(id)) {
                    throw new IOException("stopped");
                }
                out.write(buf, 0, n);
            }
        } finally {
            // copy closes the input. The output belongs to the caller's try-with-resources.
            in.close();
        }
    }
}
