/*
 * Tests the file, HTTP, keystore, clipboard, system-path and album calls of the Lua bridge, using
 * real files under the activity's files directory and local JDK HTTP servers. Async answers are
 * awaited by polling: idle the main looper, take one queued action, and sleep briefly, since some
 * answers are not ready after a single idle. The sync and async helpers parse the answer JSON, and
 * q builds request JSON from alternating keys and values. Any server a test starts is stopped in
 * tearDown.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.*;
import javax.net.ssl.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class LuaFilesTest {
    private Activity activity;
    /**
     * Per-test scratch directory t inside the app's files directory; tests create its subfolders
     * as needed.
     */
    private File dir;
    /**
     * Set by tests that start a server, so tearDown can stop it even after a failed assertion.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EjoySDK.init(activity);
        // Drains actions left from init so awaits only see this test's answers.
        while (LuaCall.tick() != null) { }
        dir = new File(activity.getFilesDir(), "t");
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    private static JSONObject sync(String type, String json) throws Exception {
        return new JSONObject(LuaCall.sync_call(type, json, null));
    }

    /**
     * Tries up to 500 times with 10 ms sleeps, about five seconds plus idle time, then fails; a
     * negative cbid accepts any callback id, for answers that may arrive in either order.
     */
    private static EjoySDK.LuaCallbackAction await(int cbid) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            EjoySDK.LuaCallbackAction a = LuaCall.tick();
            if (a != null) {
                assertEquals("ASYNC_CALL", a.eventName);
                if (cbid >= 0) assertEquals(cbid, a.event);
                return a;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + cbid);
    }

    /**
     * Sends an async call and returns its answer JSON once the action with the matching callback
     * id arrives.
     */
    private static JSONObject async(String type, int cbid, String json) throws Exception {
        LuaCall.async_call(type, cbid, json, null);
        return new JSONObject(await(cbid).json);
    }

    /**
     * Creates parent folders first so paths deep inside dir work, and returns the path string for
     * request JSON.
     */
    private static String write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Even indexes are keys and odd ones values: q("a", 1) gives {"a":1}. Values keep their JSON
     * type, so true stays a boolean and a JSONArray stays an array.
     */
    private static String q(Object... kv) throws Exception {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j.toString();
    }

    @Test
    public void zipUnzipMd5ListAndDelete() throws Exception {
        // MAKE_DIRS creates the nested folder in one call.
        assertTrue(sync("MAKE_DIRS", q("path", dir + "/src/sub")).getBoolean("succ"));
        String a = write(new File(dir, "src/a.txt"), "alpha");
        write(new File(dir, "src/sub/b.txt"), "beta");
        assertTrue(async("ZIP_FILE", 1, q("src_path", dir + "/src", "dst_path", dir + "/p.zip")).getBoolean("succ"));
        assertTrue(async("UNZIP", 2, q("src_path", dir + "/p.zip", "dst_path", dir + "/out")).getBoolean("succ"));
        // Batch MD5 returns results in the order of the given paths.
        JSONArray md5s = async("FILE_BATCH_MD5", 3, q("paths", new JSONArray().put(a).put(dir + "/out/a.txt")))
                .getJSONArray("results");
        // A fixed digest for the original file; the unzipped copy must match it, showing the
        // content survived the zip round trip.
        assertEquals("2c1743a391305fbf367df8e4f069f9f9", md5s.get(0));
        assertEquals(md5s.get(0), md5s.get(1));
        assertEquals(md5s.get(0), sync("GET_FILE_MD5", q("path", a)).get("value"));
        // Three entries for two files means the recursive listing includes the sub folder too.
        assertEquals(3, async("FILE_LIST_DIRECTORY", 4, q("path", dir + "/out", "recursive", true)).getJSONArray("files").length());
        assertEquals("beta", read(new File(dir, "out/sub/b.txt")));
        assertTrue(sync("FILE_IS_DIRECTORY", q("path", dir + "/out")).getBoolean("value"));
        // Deleting a directory removes its contents; a second delete of the now missing path
        // reports failure.
        assertTrue(sync("FILE_DELETE", q("path", dir + "/out")).getBoolean("succ"));
        assertFalse(new File(dir, "out").exists());
        assertFalse(sync("FILE_DELETE", q("path", dir + "/out")).getBoolean("succ"));
        // No stray answers are left in the queue.
        assertNull(LuaCall.tick());
    }

    @Test
    public void fileCopyNeedsOverrideForAnExistingDestination() throws Exception {
        String src = write(new File(dir, "c/src.txt"), "new");
        String dst = write(new File(dir, "c/dst.txt"), "old");
        // Without need_override an existing destination gives code 2 and keeps its old content.
        JSONObject r = sync("FILE_COPY", q("src_path", src, "dst_path", dst));
        assertFalse(r.getBoolean("succ"));
        assertEquals(2, r.getInt("code"));
        assertEquals("old", read(new File(dst)));
        r = sync("FILE_COPY", q("src_path", src, "dst_path", dst, "need_override", true));
        assertEquals(0, r.getInt("code"));
        assertEquals("new", read(new File(dst)));
        // A missing source gives code 1.
        assertEquals(1, sync("FILE_COPY", q("src_path", dir + "/none", "dst_path", dst)).getInt("code"));
        JSONArray list = new JSONArray().put(new JSONObject(q("src_path", src, "dst_path", dir + "/c/x.txt")))
                .put(new JSONObject(q("src_path", src, "dst_path", dst)));
        // One failing item makes the whole batch report succ false, while the other item is still
        // copied, as x.txt shows.
        r = async("FILE_BATCH_COPY", 1, q("list", list));
        assertFalse(r.getBoolean("succ"));
        assertEquals(2, r.getJSONArray("results").getJSONObject(1).getInt("code"));
        assertEquals("new", read(new File(dir, "c/x.txt")));
    }

    @Test
    public void httpGetPostHeadersAndErrorStatus() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The handler echoes method, X-Game header and body, e.g. GET:g1: for the first
            // request; /err answers 404 with missing, and HEAD gets headers only.
            boolean err = ex.getRequestURI().getPath().equals("/err"), head = "HEAD".equals(ex.getRequestMethod());
            byte[] body = (err ? "missing" : ex.getRequestMethod() + ":" + ex.getRequestHeaders().getFirst("X-Game")
                    + ":" + new String(ex.getRequestBody().readAllBytes())).getBytes();
            ex.getResponseHeaders().add("X-Srv", "s1");
            // A length of -1 tells the JDK server there is no body, matching the skipped write for
            // HEAD.
            ex.sendResponseHeaders(err ? 404 : 200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        LuaCall.async_call("HTTP_GET", 1, "{\"url\":\"" + url + "/a\",\"headers\":" + q("X-Game", "g1") + "}", null);
        EjoySDK.LuaCallbackAction a = await(1);
        JSONObject r = new JSONObject(a.json);
        assertTrue(r.getBoolean("succ"));
        assertEquals(200, r.getInt("code"));
        // The response body arrives as the action's raw chunk, not inside the JSON.
        assertEquals("GET:g1:", new String(a.chunk));
        LuaCall.async_call("HTTP_POST", 2, q("url", url + "/a", "body", "hi"), null);
        // No header was sent, so the server echoes null for X-Game.
        assertEquals("POST:null:hi", new String(await(2).chunk));
        // The JDK server's Headers keep only the first letter of a key upper case, so X-Srv is
        // sent as X-srv.
        assertEquals("s1", async("HTTP_HEADERS", 3, q("url", url + "/a")).getJSONObject("headers").getString("X-srv"));
        LuaCall.async_call("HTTP_GET", 4, q("url", url + "/err"), null);
        a = await(4);
        r = new JSONObject(a.json);
        // A 404 is not a success, but its code and error body still come back.
        assertFalse(r.getBoolean("succ"));
        assertEquals(404, r.getInt("code"));
        assertEquals("missing", new String(a.chunk));
        File saved = new File(dir, "dl/a.bin");
        // With save_path the body goes to the file and size reports its byte count: GET:null: is 9
        // bytes.
        assertEquals(9, async("HTTP_GET", 5, q("url", url + "/a", "save_path", saved.getPath())).getInt("size"));
        assertEquals("GET:null:", read(saved));
        assertNull(LuaCall.tick());
    }

    @Test
    public void httpStopAndReadTimeout() throws Exception {
        // The latch holds every slow request open until the test releases it in finally.
        CountDownLatch release = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the server take further requests while earlier handlers still block
        // on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                release.await();
            } catch (InterruptedException ignored) { }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow";
        LuaCall.async_call("HTTP_GET", 1, q("url", url, "id", "dl1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the request time to reach the server before it is stopped.
        Thread.sleep(300);
        LuaCall.async_call("HTTP_STOP", 2, q("ids", new JSONArray().put("dl1")), null);
        // the stopped request and the stop answer in either order
        EjoySDK.LuaCallbackAction a = await(-1), b = await(-1);
        if (a.event == 1) { EjoySDK.LuaCallbackAction t = a; a = b; b = t; }
        // The stop answer counts one stopped request, and the stopped request's own answer carries
        // msg stopped.
        assertEquals(1, new JSONObject(a.json).getInt("count"));
        assertEquals("stopped", new JSONObject(b.json).getString("msg"));
        // dl1 is no longer running, so stopping it again fails.
        assertFalse(async("HTTP_STOP", 3, q("id", "dl1")).getBoolean("succ"));
        // A 200 ms read timeout makes the next request, still held by the latch, fail with a timed
        // out message.
        LuaCall.invoke("HTTP_UPDATE_CONFIG", q("read_timeout", 200), null);
        try {
            assertTrue(async("HTTP_GET", 4, q("url", url)).getString("msg").contains("timed out"));
        } finally {
            // Restores the shared read timeout, then releases the blocked handlers so the server
            // can stop.
            LuaCall.invoke("HTTP_UPDATE_CONFIG", q("read_timeout", 15000), null);
            release.countDown();
        }
    }

    @Test
    public void httpsTrustsAnAddedCert() throws Exception {
        File ks = new File(dir, "k.p12");
        dir.mkdirs();
        char[] pw = "secret123".toCharArray();
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "s", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storepass", new String(pw),
                "-keystore", ks.getPath()).start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The server side only needs the generated key, so no trust managers are given.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
        (server = https).start();
        String url = q("url", "https://127.0.0.1:" + https.getAddress().getPort() + "/");
        // Before the certificate is added the request fails, since the self-signed certificate is
        // not trusted.
        assertFalse(async("HTTP_GET", 1, url).getBoolean("succ"));
        // A string that is not a certificate is rejected.
        assertFalse(async("HTTP_ADD_CERT", 2, q("cert", "junk")).getBoolean("succ"));
        // The DER-encoded certificate goes in as the raw chunk with empty JSON.
        LuaCall.async_call("HTTP_ADD_CERT", 3, "{}", store.getCertificate("s").getEncoded());
        assertTrue(new JSONObject(await(3).json).getBoolean("succ"));
        // Once the certificate is trusted, the 204 reply comes through with its code.
        assertEquals(204, async("HTTP_GET", 4, url).getInt("code"));
    }

    @Test
    public void keystoreAndClipboard() throws Exception {
        LuaCall.invoke("KEYSTORE_SET", q("key", "token", "value", "abc"), null);
        LuaCall.invoke("KEYSTORE_SET", q("key", "uid", "value", "42"), null);
        // Values stored through invoke are read back by KEYSTORE_GET; after a delete the answer
        // has no value field.
        assertEquals("abc", sync("KEYSTORE_GET", q("key", "token")).getString("value"));
        LuaCall.invoke("KEYSTORE_DELETE", q("key", "token"), null);
        assertFalse(sync("KEYSTORE_GET", q("key", "token")).has("value"));
        assertEquals("42", sync("KEYSTORE_GET", q("key", "uid")).getString("value"));
        // KEYSTORE_CLEAR also removes the remaining key, here uid.
        LuaCall.invoke("KEYSTORE_CLEAR", "{}", null);
        assertFalse(sync("KEYSTORE_GET", q("key", "uid")).has("value"));
        assertTrue(sync("COPY_CLIPBOARD", q("text", "copied")).getBoolean("succ"));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pathsPermissionsMetaDataAndResLocation() throws Exception {
        // Edits Robolectric's stored package info in place so the bridge sees the permission and
        // the meta-data entry.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = new String[]{"android.permission.INTERNET"};
        (info.applicationInfo.metaData = new Bundle()).putString("channel", "hw");
        // Permissions come back as a JSON array under value.
        assertEquals("[\"android.permission.INTERNET\"]", sync("GET_REQUESTED_PERMISSIONS", "{}").get("value").toString());
        assertEquals("hw", sync("GET_MANIFEST_META_DATA", q("key", "channel")).getString("value"));
        // GET_DATA_DIR returns a plain path string, not JSON.
        assertEquals(activity.getFilesDir().getAbsolutePath(), LuaCall.sync_call("GET_DATA_DIR", "{}", null));
        assertEquals(activity.getCacheDir().getAbsolutePath(), sync("GET_SYS_PATHS", "{}").getString("cache_dir"));
        assertNotNull(LuaCall.sync_call("GET_EXT_STG_DIR", "{}", null));
        assertEquals("assets", sync("GET_LUA_RES_LOCATION", "{}").getString("location"));
    }

    @Test
    public void albumAndAppReviews() throws Exception {
        ShadowContentResolver cr = shadowOf(activity.getApplicationContext().getContentResolver());
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Registering an output stream for image id 1 captures the bytes written to the album
        // entry the save inserts.
        cr.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album);
        JSONObject r = async("SAVE_TO_ALBUM", 1, q("path", write(new File(dir, "p.png"), "png"), "name", "p.png"));
        assertTrue(r.toString(), r.getBoolean("succ"));
        // The file's bytes went to the album entry, and the inserted row carries the given display
        // name.
        assertEquals("png", album.toString());
        assertEquals("p.png", cr.getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));
        // With no activity able to open the market link, reviews are unsupported and APP_REVIEWS
        // fails.
        assertEquals("false", LuaCall.sync_call("SUPPORT_APP_REVIEWS", "{}", null));
        assertFalse(async("APP_REVIEWS", 2, "{}").getBoolean("succ"));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "store";
        ri.activityInfo.name = "Store";
        // Registering a resolver for the market details intent of this package makes reviews
        // supported.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, ri);
        assertEquals("true", LuaCall.sync_call("SUPPORT_APP_REVIEWS", "{}", null));
        assertTrue(async("APP_REVIEWS", 3, "{}").getBoolean("succ"));
        // APP_REVIEWS started an activity with that same market URI.
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
