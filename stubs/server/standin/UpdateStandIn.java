/*
 * Stand-in for the app-update web server (plain HTTP): for each
 * router firmware version it has a release for, it serves /app/android/<VER>/version.json, whose
 * first line is "<versionCode> <versionName>", and /app/android/<VER>/smartwifi.apk, the APK file
 * it was given. Anything else is 404.
 *
 * Run on its own:
 *   java -cp <test classpath> standin.UpdateStandIn <host> <port> <VER> <versionCode> <versionName> <apk file>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateStandIn {
    private static final String PREFIX = "/app/android/";

    private static final class Release {
        final int code;
        final String name;
        final File apk;

        Release(int code, String name, File apk) {
            this.code = code;
            this.name = name;
            this.apk = apk;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Release> mReleases = new ConcurrentHashMap<>();
    private final List<String> mPaths = new CopyOnWriteArrayList<>();

    public UpdateStandIn(String host, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mServer.createContext(PREFIX, this::serve);
    }

    public static void main(String[] args) throws Exception {
        UpdateStandIn s = new UpdateStandIn(args[0], Integer.parseInt(args[1]));
        s.publish(args[2], Integer.parseInt(args[3]), args[4], new File(args[5]));
        s.start();
        Thread.currentThread().join();
    }

    /** The app release offered to users of routers on firmware version ver. */
    public void publish(String ver, int versionCode, String versionName, File apk) {
        mReleases.put(ver, new Release(versionCode, versionName, apk));
    }

    public UpdateStandIn start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** The path of every request served, oldest first. */
    public List<String> paths() {
        return mPaths;
    }

    private void serve(HttpExchange ex) throws IOException {
        mPaths.add(ex.getRequestURI().getPath());
        String[] parts = ex.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        Release r = parts.length == 2 ? mReleases.get(parts[0]) : null;
        byte[] body = null;
        if (r != null && parts[1].equals("version.json")) {
            body = (r.code + " " + r.name + "\n").getBytes(StandardCharsets.UTF_8);
        } else if (r != null && parts[1].equals("smartwifi.apk") && r.apk.isFile()) {
            body = Files.readAllBytes(r.apk.toPath());
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }
}
