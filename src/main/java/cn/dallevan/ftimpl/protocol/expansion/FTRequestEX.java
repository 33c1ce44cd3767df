/*
 * Sends a JSON body to a named game-server service on a new thread and hands the answer back on
 * the main thread. request starts the thread and posts the result. send does the blocking HTTP
 * exchange and always returns a response, turning any exception into code -1, so the callback runs
 * exactly once per request.
 */
package cn.dallevan.ftimpl.protocol.expansion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.dallevan.base.BaseSdk;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.UIHandler;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Requests a service of the game server: the body is POSTed as JSON to the server address from
 * the app meta-data cn.dallevan.serverUrl (e.g. http://host:port/) followed by the service name.
 */
public class FTRequestEX {
    private static final String META_SERVER_URL = "cn.dallevan.serverUrl";

    /**
     * Runs on a background thread; the callback hears the answer on the UI thread, onSuccess for
     * code 0 and onFailed otherwise.
     */
    public static void request(final String service, final JSONObject body, final Task.SimpleCallback<FTResponseEX> callback) {
        // The context is read on the calling thread, before the worker starts.
        final Context context = BaseSdk.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FTResponseEX response = send(context, service, body);
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A server code of 0 is the only success; HTTP errors and exceptions carry
                        // nonzero codes and so reach onFailed.
                        if (response.stateCode() == 0) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailed(response);
                        }
                    }
                });
            }
        }).start();
    }

    private static FTResponseEX send(Context context, String service, JSONObject body) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // When the meta-data or the key is missing, server is null and the address begins with
            // "null". That address has no protocol, so new URL throws into the catch below.
            String server = meta == null ? null : meta.getString(META_SERVER_URL);
            HttpURLConnection conn = (HttpURLConnection) new URL(server + service).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int http = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null
            // and then gives empty text.
            InputStream in = http < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            conn.disconnect();
            // Only a 200 is parsed. Any other status, for example 201, becomes the code itself
            // with the raw body as the message, so the caller's onFailed runs. A 200 body that
            // does not parse throws into the catch.
            return http == HttpURLConnection.HTTP_OK ? FTResponseEX.parse(text) : new FTResponseEX(http, text, new JsonObject());
        } catch (Exception e) {
            // Every failure answers -1 with the exception's text as the message and an empty data
            // object.
            return new FTResponseEX(-1, String.valueOf(e), new JsonObject());
        }
    }
}
