/**
 * Replacement for the VK API server (api.vk.com), for tests and the start class; serves the
 * methods the app calls from vk-data.json.
 *
 * HTTPS on 127.0.0.1:443 with the key pair from the PKCS12 file named by javax.net.ssl.trustStore.
 * Besides /method/NAME it serves the links found in its answers: /photos/NAME (a small PNG) and
 * /files/NAME.mp4 (zeros, as many bytes as the data file gives). Likes and added videos live in memory.
 * For tests, the system property vkstub.fail names a method that answers VK's error 10,
 * vkstub.empty a list (albums, friends, groups) that reads as empty, and vkstub.feed a file whose
 * posts newsfeed.get serves in place of the data file's "feed".
 */
package vkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VkServer {
    private static final String BASE = "https://api.vk.com";
    private static final String INVALID = "One of the parameters specified was missing or invalid";
    /** Fields of a data-file video that are not copied into answers as they are. */
    private static final List<String> HIDDEN = Arrays.asList("sizes", "external", "player", "likes", "user_likes");
    /** Holds the token, so a copy of this class in another class loader reuses the running server. */
    private static final String TOKEN_PROPERTY = "vkstub.token";
    private static VkServer instance;

    private final String token;
    private final JSONObject data;
    private final int userId;
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<String, Long> fileSizes = new HashMap<>();
    private final Set<String> liked = new HashSet<>();
    private final List<String> added = new ArrayList<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    /** A VK API error, answered as {"error": ...}. */
    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private VkServer(String token, JSONObject data) throws Exception {
        this.token = token;
        this.data = data;
        this.userId = data.getJSONObject("user").getInt("id");
        JSONArray list = data.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            String key = v.getInt("owner_id") + "_" + v.getInt("id");
            videos.put(key, v);
            if (v.optInt("user_likes") == 1) {
                liked.add(key);
            }
            JSONObject sizes = v.has("sizes") ? v.getJSONObject("sizes") : new JSONObject();
            for (Iterator<String> it = sizes.keys(); it.hasNext(); ) {
                String quality = it.next();
                fileSizes.put(key + "_" + quality + ".mp4", sizes.getLong(quality));
            }
        }
    }

    /** Starts the server once and returns it; later calls return the same instance. */
    public static synchronized VkServer start() {
        if (instance == null) {
            try {
                String path = System.getProperty("vkstub.data", "stubs/vkserver/vk-data.json");
                JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                String running = System.getProperty(TOKEN_PROPERTY);
                if (running != null) {
                    instance = new VkServer(running, data);
                } else {
                    VkServer server = new VkServer(String.format("%032x", new BigInteger(128, new SecureRandom())), data);
                    server.listen();
                    System.setProperty(TOKEN_PROPERTY, server.token);
                    instance = server;
                }
            } catch (Exception e) {
                throw new IllegalStateException("VkServer could not start", e);
            }
        }
        return instance;
    }

    /** The access token this server accepts. */
    public String token() {
        return token;
    }

    /** The signed-in user's id. */
    public int userId() {
        return userId;
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vkstub");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(server::start, "vkstub-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.indexOf('/', 1) + 1);
            if (path.startsWith("/method/")) {
                byte[] json = call(name, params(ex)).toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", json, json.length);
            } else if (path.startsWith("/photos/") && !name.isEmpty()) {
                byte[] png = png(name);
                send(ex, 200, "image/png", png, png.length);
            } else if (path.startsWith("/files/") && fileSizes.containsKey(name)) {
                send(ex, 200, "video/mp4", null, fileSizes.get(name));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), 9);
            }
        } catch (IOException e) {
            // The client went away, often after reading only the headers of a file.
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Scanner body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String all = ex.getRequestURI().getRawQuery() + "&" + (body.hasNext() ? body.next() : "");
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Sends "body", or "length" zero bytes when it is null; a HEAD request gets the headers only. */
    private static void send(HttpExchange ex, int status, String type, byte[] body, long length) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length);
        OutputStream out = ex.getResponseBody();
        if (body != null) {
            out.write(body);
            return;
        }
        byte[] zeros = new byte[64 * 1024];
        for (long left = length; left > 0; left -= zeros.length) {
            out.write(zeros, 0, (int) Math.min(zeros.length, left));
        }
    }

    /** A 64x36 PNG of one colour chosen from the name, made once per name. */
    private byte[] png(String name) throws IOException {
        byte[] png = pngs.get(name);
        if (png == null) {
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 36; i++) {
                image.setRGB(i % 64, i / 64, name.hashCode() & 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            pngs.put(name, png);
        }
        return png;
    }

    private synchronized JSONObject call(String method, Map<String, String> p) throws Exception {
        try {
            // Only the one token made at start is accepted, unlike VK, which accepts each token it
            // has issued.
            if (!token.equals(p.get("access_token"))) {
                throw new ApiError(5, "User authorization failed: invalid access_token.");
            }
            if (method.equals(System.getProperty("vkstub.fail"))) {
                throw new ApiError(10, "Internal server error");
            }
            return new JSONObject().put("response", answer(method, p));
        } catch (ApiError e) {
            JSONArray echo = new JSONArray().put(new JSONObject().put("key", "method").put("value", method));
            for (Map.Entry<String, String> param : p.entrySet()) {
                if (!param.getKey().equals("access_token") && !param.getKey().equals("sig")) {
                    echo.put(new JSONObject().put("key", param.getKey()).put("value", param.getValue()));
                }
            }
            return new JSONObject().put("error", new JSONObject().put("error_code", e.code)
                    .put("error_msg", e.getMessage()).put("request_params", echo));
        }
    }

    private Object answer(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "stats.trackVisitor":
                return 1;
            case "newsfeed.get":
                return newsfeed(p);
            case "video.get":
                return page(render(videoKeys(p)), p, 100);
            case "video.getUserVideos":
                return page(render(keys(data.getJSONArray("with_me"))), p, 100);
            case "fave.getVideos":
                return page(render(keys(data.getJSONArray("bookmarks"))), p, 50);
            case "video.getAlbums":
            case "friends.get":
            case "groups.get":
                return page(listOf(method, p), p, 1000);
            case "likes.add":
                liked.add(videoKey(p, "item_id"));
                return new JSONObject().put("likes", likes(videoKey(p, "item_id")));
            case "likes.isLiked":
                // copied is fixed at 0 here, unlike VK, which reports whether the user has
                // reposted the item.
                return new JSONObject().put("liked", liked.contains(videoKey(p, "item_id")) ? 1 : 0).put("copied", 0);
            case "video.add":
                String key = videoKey(p, "video_id");
                if (myVideos().contains(key)) {
                    throw new ApiError(800, "This video is already added");
                }
                added.add(0, key);
                return 1;
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    private JSONObject newsfeed(Map<String, String> p) throws Exception {
        String feed = System.getProperty("vkstub.feed");
        JSONArray posts = feed == null ? data.getJSONArray("feed")
                : new JSONArray(new String(Files.readAllBytes(Paths.get(feed)), StandardCharsets.UTF_8));
        int start = p.getOrDefault("start_from", "").isEmpty() ? 0 : num(p, "start_from", null);
        int end = Math.min(posts.length(), start + num(p, "count", 50));
        JSONArray items = new JSONArray();
        for (int i = start; i < end; i++) {
            JSONObject post = posts.getJSONObject(i);
            JSONArray list = new JSONArray();
            for (String key : keys(post.getJSONArray("videos"))) {
                list.put(video(key, false));
            }
            // Every item is typed video whatever filters asks for, and profiles and groups below
            // stay empty. VK, by contrast, filters items by type and describes the posts' authors
            // in those arrays.
            items.put(new JSONObject().put("type", "video").put("source_id", post.getInt("source_id"))
                    .put("date", post.getLong("date")).put("post_id", post.getInt("post_id"))
                    .put("video", new JSONObject().put("count", list.length()).put("items", list)));
        }
        JSONObject answer = new JSONObject().put("items", items).put("profiles", new JSONArray()).put("groups", new JSONArray());
        return end < posts.length() ? answer.put("next_from", Integer.toString(end)) : answer;
    }

    /** The videos video.get asks for: by "videos", by "album_id", by "owner_id", or the user's own. */
    private List<String> videoKeys(Map<String, String> p) throws Exception {
        List<String> keys = new ArrayList<>();
        if (p.containsKey("videos")) {
            for (String one : p.get("videos").split(",")) {
                String[] parts = one.trim().split("_");
                if (parts.length >= 2 && videos.containsKey(parts[0] + "_" + parts[1])) {
                    keys.add(parts[0] + "_" + parts[1]);
                }
            }
        } else if (p.containsKey("album_id")) {
            JSONArray albums = data.getJSONArray("albums");
            for (int i = 0; i < albums.length(); i++) {
                if (albums.getJSONObject(i).getInt("id") == num(p, "album_id", null)) {
                    keys = keys(albums.getJSONObject(i).getJSONArray("videos"));
                }
            }
        } else if (p.containsKey("owner_id") && num(p, "owner_id", null) != userId) {
            for (Map.Entry<String, JSONObject> v : videos.entrySet()) {
                if (v.getValue().getInt("owner_id") == num(p, "owner_id", null)) {
                    keys.add(v.getKey());
                }
            }
        } else {
            keys = myVideos();
        }
        return keys;
    }

    /** Albums, friends or groups, as video.getAlbums, friends.get or groups.get show them. */
    private List<Object> listOf(String method, Map<String, String> p) throws Exception {
        String name = method.equals("video.getAlbums") ? "albums" : method.substring(0, method.indexOf('.'));
        JSONArray source = name.equals(System.getProperty("vkstub.empty")) ? new JSONArray() : data.getJSONArray(name);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            JSONObject o = new JSONObject(source.getJSONObject(i).toString());
            int id = o.getInt("id");
            if (name.equals("albums")) {
                o.put("owner_id", userId).put("count", ((JSONArray) o.remove("videos")).length());
            } else if (name.equals("friends") && p.getOrDefault("fields", "").contains("photo_50")) {
                o.put("photo_50", BASE + "/photos/u" + id + "_50.png");
            } else if (name.equals("groups")) {
                for (int size : new int[] {50, 100, 200}) {
                    o.put("photo_" + size, BASE + "/photos/g" + id + "_" + size + ".png");
                }
            }
            // Only groups fall back to bare ids here; friends always come back as objects. In VK,
            // friends.get without fields returns only friend ids.
            list.add(name.equals("groups") && !"1".equals(p.get("extended")) ? (Object) id : o);
        }
        return list;
    }

    /** One video as the API shows it; "full" adds the files and the player link. */
    private JSONObject video(String key, boolean full) throws Exception {
        JSONObject v = videos.get(key);
        JSONObject o = new JSONObject();
        for (Iterator<String> it = v.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!HIDDEN.contains(name)) {
                o.put(name, v.get(name));
            }
        }
        o.put("photo_130", BASE + "/photos/" + key + "_130.png").put("photo_320", BASE + "/photos/" + key + "_320.png");
        o.put("likes", new JSONObject().put("user_likes", liked.contains(key) ? 1 : 0).put("count", likes(key)));
        if (full) {
            JSONObject files = new JSONObject();
            if (v.has("external")) {
                files.put("external", v.getString("external"));
            }
            for (String quality : new String[] {"240", "360", "480", "720", "1080"}) {
                if (fileSizes.containsKey(key + "_" + quality + ".mp4")) {
                    files.put("mp4_" + quality, BASE + "/files/" + key + "_" + quality + ".mp4");
                }
            }
            o.put("files", files).put("player", v.has("player") ? v.getString("player")
                    : BASE + "/video_ext.php?oid=" + v.getInt("owner_id") + "&id=" + v.getInt("id"));
        }
        return o;
    }

    private List<Object> render(List<String> keys) throws Exception {
        List<Object> list = new ArrayList<>();
        for (String key : keys) {
            list.add(video(key, true));
        }
        return list;
    }

    private List<String> myVideos() throws Exception {
        List<String> list = new ArrayList<>(added);
        list.addAll(keys(data.getJSONArray("my_videos")));
        return list;
    }

    private int likes(String key) throws Exception {
        JSONObject v = videos.get(key);
        return v.getInt("likes") + (liked.contains(key) && v.optInt("user_likes") == 0 ? 1 : 0);
    }

    /** The known video named by "owner_id" and "idName"; likes.* also need "type=video". */
    private String videoKey(Map<String, String> p, String idName) {
        String key = num(p, "owner_id", null) + "_" + num(p, idName, null);
        if (!videos.containsKey(key) || idName.equals("item_id") && !"video".equals(p.get("type"))) {
            throw new ApiError(100, INVALID);
        }
        return key;
    }

    private static List<String> keys(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** An int parameter; when it is missing, "fallback", or an error if that is null too. */
    private static int num(Map<String, String> p, String name, Integer fallback) {
        if (!p.containsKey(name) && fallback != null) {
            return fallback;
        }
        try {
            return Integer.parseInt(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(100, INVALID);
        }
    }

    /** {"count": total, "items": [the page given by "offset" and "count"]}. */
    private static JSONObject page(List<Object> all, Map<String, String> p, int defaultCount) throws Exception {
        int offset = Math.max(0, num(p, "offset", 0));
        // count has no upper limit here, unlike VK, which caps it per method.
        int end = Math.min(all.size(), offset + Math.max(0, num(p, "count", defaultCount)));
        JSONArray items = new JSONArray();
        for (int i = offset; i < end; i++) {
            items.put(all.get(i));
        }
        return new JSONObject().put("count", all.size()).put("items", items);
    }
}
