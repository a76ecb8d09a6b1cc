package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.elvilia.apkupdate.ApkUpdateManager;
import com.elvilia.toponlib.JuHeAdSdk;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the host's part (time, network, DownloadManager) and a local HTTP server. */
public final class TestSupport {
    private static boolean httpsRouted;

    private TestSupport() {
    }

    /** Runs the main looper's clock and gives worker threads real time until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            idle(100);
            Thread.sleep(40);
        }
        throw new AssertionError("timed out");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What the game's JS was told through the engine's bridge. */
    public static List<String> evals() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Clears the singletons and statics, as a new process would have them. */
    public static void resetStatics() throws Exception {
        setStatic(JuHeAdSdk.class, "instance", null);
        setStatic(TDUtil.class, "tdUtil", null);
        setStatic(ApkUpdateManager.class, "manager", null);
        ApkUpdateManager.initEnd = false;
        MainApplication.registerReceiver = false;
        MainApplication.indexUrl = "";
        AppActivity.gameStatus = 0;
        // FileProvider keeps the roots of the first test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for the download request that nobody has answered yet. */
    public static ShadowDownloadManager.ShadowRequest pendingDownload() throws InterruptedException {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        ShadowDownloadManager.ShadowRequest[] found = new ShadowDownloadManager.ShadowRequest[1];
        waitFor(() -> {
            for (long id = 0; id < 200; id++) {
                DownloadManager.Request request = shadow.getRequest(id);
                if (request != null && shadowOf(request).getStatus() == 0) {
                    found[0] = shadowOf(request);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The download manager's part: puts the bytes where the request says and reports success. */
    public static void finishDownload(ShadowDownloadManager.ShadowRequest request, byte[] bytes) throws Exception {
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }

    /**
     * An HTTP server on this machine. While it runs, the code's https URLs (the config server) are
     * routed to it, keeping their paths.
     */
    public static class Server implements AutoCloseable {
        private final HttpServer http;
        private final Map<String, Object[]> answers = new HashMap<>();
        public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

        public Server() throws Exception {
            routeHttps();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                byte[] body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + new String(body, "UTF-8"));
                Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[]{404, new byte[0]});
                byte[] out = (byte[]) answer[1];
                exchange.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            http.start();
            System.setProperty("test.https.port", String.valueOf(http.getAddress().getPort()));
        }

        public Server answer(String path, int status, byte[] body) {
            answers.put(path, new Object[]{status, body});
            return this;
        }

        /** Serves the remote config that CheckVersionThread asks for. */
        public Server config(String json) throws Exception {
            return answer("/apk/com_szpld_hcrtwyx_nearme_tap/1/release_config.json", 200, (json + "\n").getBytes("UTF-8"));
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            System.clearProperty("test.https.port");
            http.stop(0);
        }
    }

    /** Without a running Server, https goes to a closed port: no server at all. */
    private static synchronized void routeHttps() {
        if (httpsRouted) {
            return;
        }
        httpsRouted = true;
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws java.io.IOException {
                return new URL("http", "127.0.0.1", Integer.getInteger("test.https.port", 1), u.getFile()).openConnection();
            }
        });
    }
}
