package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's servers, which cannot be reached from here: the JSP server named by
 * tv.MainActivity and its config (ott_*.jsp), the device check (/pay/videocheck), the APIs of the activity.*
 * screens (api.*.example), the QR pay server (qrpay.example and its pay socket) and the streams (video.stream.example).
 * HttpClient.rewrite() sends each request here with its path and query kept, so requests are told apart by
 * path, not host. Answers are computed from the request's params over /server/data.json (pages, items,
 * videos, topics, actors) and a little in-memory state (favourites, praises, sign-ins, plays, orders).
 * Pay and trial: every device is "not free" and every order "unpaid" until a test itself calls
 * POST /stub/free?deviceid=ID (or mac=ID), or POST /stub/paid?order=ORDERID.
 */
public class StubServer {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private final JsonObject data;
    private final HttpServer http;
    private ServerSocket paySocket;
    private final Set<String> freeDevices = ConcurrentHashMap.newKeySet();
    private final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    private final Map<String, List<Socket>> orderSockets = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> collects = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> signDays = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> played = new ConcurrentHashMap<>();
    private final Map<String, Integer> praises = new ConcurrentHashMap<>();
    private final Map<String, Integer> playSeconds = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(1000);

    private StubServer(int port, int payPort) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/server/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        InetAddress host = InetAddress.getByName("127.0.0.1");
        // QRCodeDialog's pay port is fixed: when another server holds it, a server on a free port (tests run side by
        // side) takes another loopback address, which the setting dance.server then names for HTTP and pay socket
        for (int i = 0; payPort >= 0 && paySocket == null; i++) {
            try {
                paySocket = new ServerSocket(payPort, 50, host);
                daemon(this::acceptPay);
            } catch (IOException e) {
                if (port != 0 || i == 20) {
                    System.err.println("StubServer: no pay socket on port " + payPort + ": " + e.getMessage());
                    break;
                }
                host = InetAddress.getByName("127.0." + new Random().nextInt(256) + "." + (2 + new Random().nextInt(250)));
            }
        }
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port), with the pay socket on 9501, QRCodeDialog's fixed port. */
    public static StubServer start(int port) throws IOException { return new StubServer(port, 9501); }

    /** As start(port), with the pay socket on payPort (0 = a free port, -1 = none). */
    public static StubServer start(int port, int payPort) throws IOException { return new StubServer(port, payPort); }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port(); }

    /** args: [port (default 8089)] [pay socket port (default 9501)]; prints the url and keeps running. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? Integer.parseInt(args[1]) : 9501);
        System.out.println(s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            String[] seg = path.split("/");
            String last = path.endsWith("/") || seg.length == 0 ? "" : seg[seg.length - 1];
            String prev = seg.length > 1 ? seg[seg.length - 2] : "";
            if (last.endsWith(".mp4")) {
                String id = URLDecoder.decode(last.substring(0, last.length() - 4), "UTF-8");
                JsonObject v = video(id);   // "stream": false = a stream withdrawn (copyright)
                if (v == null || "false".equals(str(v, "stream"))) send(ex, 404, "video/mp4", new byte[0]);
                else sendStream(ex);
            } else if (last.matches(".*\\.(m3u8|mp3)") && video(last.substring(0, last.lastIndexOf('.'))) != null) {
                sendHls(ex, last);
            } else if (last.endsWith(".html")) {
                JsonElement page = data.getAsJsonObject("webPages").get(last);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page.getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (str(data.getAsJsonObject("appInfo"), "url").endsWith(path)) {   // the update's package
                // The update URL is answered with the appInfo JSON as text, not an Android
                // package, though the content type names one.
                send(ex, 200, "application/vnd.android.package-archive", data.get("appInfo").toString().getBytes(StandardCharsets.UTF_8));
            } else if (last.matches(".*\\.(jpg|jpeg|png|gif)")) {
                // Every image path gets the same PNG bytes, whatever picture it names.
                send(ex, 200, "image/png", PNG);
            } else {
                JsonObject r = route(ex.getRequestMethod(), prev, last, p);
                String body = r == null ? "{\"errorCode\":\"404\",\"msg\":\"not found\"}" : r.toString();
                send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject route(String method, String prev, String last, Map<String, String> p) {
        switch (last) {
            case "ott_config.jsp": return config(p);
            case "ott_loadcacheimage.jsp": return cacheImages();
            case "ott_skiptopage.jsp": return skipToPage(p);
            case "ott_getvideo.jsp": return getVideo(p);
            case "ott_userregist.jsp": return ok();
            case "ott_backgroundimg.jsp": return ok("background", data.get("backgrounds").deepCopy());
            case "ott_loadpageinfo.jsp": return pageLayout(p);
            case "": case "ott_loadvideo.jsp": return pageList(p);
            case "ott_loadvideodata.jsp": return ranks(p);
            case "ott_userdo.jsp": return userdo(p);
            case "ott_userlog.jsp": return userlog(p);
            case "ott_getprivatefit.jsp": return privateFit(p);
            case "ott_loadpagedata_2.jsp": return detail(p);
            case "ott_userpraise.jsp":
                String key = p.containsKey("courseId") ? "course" + p.get("courseId") : "actor" + first(p, "actorId", "singerId");
                praises.merge(key, 1, Integer::sum);
                return ok();
            default: break;
        }
        switch (prev + "/" + last) {
            case "pay/videocheck": return videocheck(p);
            case "pay/goods": return envelope(data.getAsJsonObject("goods").deepCopy());
            case "jx/create":
                String order = "JX" + seq.incrementAndGet() + "-" + first(p, "pid");
                orders.put(order, false);
                return order(order);
            case "jx/order": return order(p.get("id"));
            case "set/about": return envelope(data.getAsJsonObject("about").deepCopy());
            case "vip/notice": return vipNotice();
            case "stub/free":
                if (!"POST".equals(method) || first(p, "deviceid", "mac").isEmpty()) return null;
                freeDevices.add(first(p, "deviceid", "mac"));
                return ok();
            case "stub/paid":
                if (!"POST".equals(method) || !orders.containsKey(p.get("order"))) return null;
                orders.put(p.get("order"), true);
                for (Socket s : orderSockets.getOrDefault(p.get("order"), Collections.emptyList())) tellPaid(s, p.get("order"));
                return ok();
            default: break;
        }
        switch (prev) {
            case "topic": return topic(last);
            case "playlist": return playlist(last);
            case "all": return typeAll(last);
            case "index": return home(last);
            default: return null;
        }
    }

    /** Query, form body and top-level fields of a JSON body, as one map. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new ConcurrentHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        String body = bo.toString("UTF-8").trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** A stream ExoPlayer can open: a WAV header (8 kHz, 16-bit mono) whose data chunk declares streamSeconds; no
     *  samples follow, and the body is sent chunked so that the declared length stands. */
    private void sendStream(HttpExchange ex) throws IOException {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int dataSize = data.get("streamSeconds").getAsInt() * 16000;
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b.array());
        }
        ex.close();
    }

    /** HLS: ID.m3u8 is a playlist of one segment of streamSeconds, ID.mp3; the segment is a few silent MP3 frames. */
    private void sendHls(HttpExchange ex, String file) throws IOException {
        String id = file.substring(0, file.lastIndexOf('.'));
        if (file.endsWith(".m3u8")) {
            int secs = data.get("streamSeconds").getAsInt();
            send(ex, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + secs
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + secs + ".0,\n" + id + ".mp3\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] frames = new byte[417 * 8];
        for (int i = 0; i < frames.length; i += 417) {
            frames[i] = (byte) 0xFF; frames[i + 1] = (byte) 0xFB; frames[i + 2] = (byte) 0x90;
        }
        send(ex, 200, "audio/mpeg", frames);
    }

    // ---------------------------------------------------------------- helpers over the data file

    /** Adds key/value pairs (String, Number, Boolean or JsonElement values) to o. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** A JSP server answer: errorCode "0" unless kv gives one. */
    private static JsonObject ok(Object... kv) {
        return put(obj("errorCode", "0"), kv);
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        return "";
    }

    private static String user(Map<String, String> p) { return first(p, "userid", "userId", "deviceid"); }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    private static <T> Set<T> set(Map<String, Set<T>> m, String key) {
        return m.computeIfAbsent(key, k -> Collections.synchronizedSet(new LinkedHashSet<T>()));
    }

    private JsonObject page(String id) { return data.getAsJsonObject("pages").getAsJsonObject(id); }

    private List<JsonObject> videos(String cat, String actor) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if ((cat == null || cat.equals("all") || v.getAsJsonArray("cats").contains(new JsonPrimitive(cat)))
                    && (actor == null || str(v, "actor").equals(actor))) l.add(v);
        }
        return l;
    }

    /** A list's videos: those it names ("videos", e.g. a course's lessons), else its category's. */
    private List<JsonObject> listVideos(JsonObject list) {
        if (!list.has("videos")) return videos(str(list, "src"), null);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray("videos")) l.add(video(e.getAsString()));
        return l;
    }

    private JsonObject video(String id) {
        for (JsonObject v : videos(null, null)) if (str(v, "id").equals(id)) return v;
        return null;
    }

    private JsonObject actor(String id) {
        for (JsonElement e : data.getAsJsonArray("actors")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private String abs(String path) { return str(data.getAsJsonObject("config"), "serverUrl") + path; }

    private static String streamUrl(JsonObject v) {
        return "http://video.stream.example/" + str(v, "id") + ("hls".equals(str(v, "stream")) ? ".m3u8" : ".mp4");
    }

    /** VideoItem as core.app.bean.VideoItem parses it (id, title, filename, isfree, videourl), plus name and playcounts. */
    private static JsonObject videoItem(JsonObject v) {
        return put(v.deepCopy(), "name", str(v, "title"), "filename", str(v, "id") + ".mp4", "videourl", streamUrl(v),
                "imagepath", str(v, "image"), "playcounts", str(v, "plays"));
    }

    /**
     * UiItem (keys as core.app.bean.UiItem reads them) from a data-file item on page pageId: string defaults,
     * pageid defaults to the page's (the dispatcher's fromPageId), pos → left/top/width/height, video ids → VideoItems.
     */
    private JsonObject uiItem(JsonObject spec, String pageId) {
        JsonObject o = spec.deepCopy();
        for (String k : new String[]{"type", "viewtype", "focusid", "title", "action", "params", "reserve", "classname", "url", "imagepath"}) {
            if (!o.has(k)) o.addProperty(k, "");
        }
        if (!o.has("pageid")) o.addProperty("pageid", Integer.parseInt(pageId));
        if (o.has("pos")) {
            JsonArray pos = o.remove("pos").getAsJsonArray();
            for (int i = 0; i < 4; i++) o.add(new String[]{"left", "top", "width", "height"}[i], pos.get(i));
        }
        if (o.has("video")) o.add("video", videoItem(video(str(o, "video"))));
        if (o.has("backupvideo")) o.add("backupvideo", videoItem(video(str(o, "backupvideo"))));
        return o;
    }

    /** The UiItems of the data-file items in from's array key (none when it has no such array), on page pageId. */
    private JsonArray uiItems(JsonObject from, String key, String pageId) {
        JsonArray a = new JsonArray();
        if (from.has(key)) for (JsonElement e : from.getAsJsonArray(key)) a.add(uiItem(e.getAsJsonObject(), pageId));
        return a;
    }

    private JsonObject pageData(String id, JsonObject page) {
        int focus = page.has("focusId") ? page.get("focusId").getAsInt() : 0;
        String reserve = str(page, "reserve");
        return obj("pageId", Integer.parseInt(id), "className", str(page, "className"), "params", str(page, "params"),
                "backgroundUrl", str(page, "backgroundUrl"), "reserve", reserve, "defaultFocusId", focus);
    }

    // ---------------------------------------------------------------- the JSP server of tv.MainActivity

    private JsonObject config(Map<String, String> p) {
        String id = p.containsKey("pageId") ? p.get("pageId") : "1";
        if (page(id) == null) return ok("errorCode", "1");
        return ok("config", data.getAsJsonObject("config").deepCopy(), "pageData", pageData(id, page(id)), "appInfo", data.get("appInfo").deepCopy());
    }

    /** ott_loadcacheimage.jsp: the video pictures and page backgrounds, relative to serverUrl. */
    private JsonObject cacheImages() {
        Set<String> images = new LinkedHashSet<>();
        for (JsonObject v : videos(null, null)) images.add(str(v, "image"));
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("pages").entrySet()) images.add(str((JsonObject) e.getValue(), "backgroundUrl"));
        images.remove("");
        JsonArray a = new JsonArray();
        for (String s : images) a.add(s);
        return ok("imageUrl", a);
    }

    /** ott_skiptopage.jsp: the page to open for a deep link; action "1" and its video when the page has one. */
    private JsonObject skipToPage(Map<String, String> p) {
        JsonObject page = page(first(p, "pageId"));
        if (page == null) return ok("errorCode", "1");
        JsonObject r = ok("pageData", pageData(p.get("pageId"), page), "action", page.has("video") ? "1" : "0");
        if (page.has("video")) r.add("video", videoItem(video(str(page, "video"))));
        return r;
    }

    /** ott_getvideo.jsp: a video by filename; the personal stats (personal=1); else the user's sign-in and heat. */
    private JsonObject getVideo(Map<String, String> p) {
        String user = user(p), file = first(p, "filename", "fileName").replace(".mp4", "");
        if (!file.isEmpty()) return video(file) == null ? ok("errorCode", "1") : ok("video", videoItem(video(file)));
        int seconds = playSeconds.getOrDefault(user, 0);
        int heat = seconds * data.get("kcalPerMinute").getAsInt() / 60;
        Set<String> days = signDays.getOrDefault(user, Collections.emptySet());
        if ("1".equals(p.get("personal"))) {
            List<String> seen = new ArrayList<>(played.getOrDefault(user, Collections.emptySet()));
            String last = seen.isEmpty() ? "" : str(video(seen.get(seen.size() - 1)), "title");
            return ok("data", obj("pagenamecn", last, "days", days.size(), "heat", heat, "playtimes", seconds));
        }
        JsonArray a = new JsonArray();
        a.add(obj("date", today(), "heat", heat));
        // signed "0" = already signed in today (PersonalActivity's reading)
        return ok("sign", obj("signed", days.contains(today()) ? "0" : "1", "mark", days.size()), "total", heat, "heat", a);
    }

    /** Page layout (PageLoader.loadPage): pageData + uiData. */
    private JsonObject pageLayout(Map<String, String> p) {
        JsonObject page = page(first(p, "pageId"));
        if (page == null) return ok("errorCode", "1");
        JsonArray albums = uiItems(page, "albums", p.get("pageId"));   // pageList: the page's albums (ExpireAlbumListActivity)
        return ok("pageData", pageData(p.get("pageId"), page), "uiData", uiItems(page, "ui", p.get("pageId")), "pageList", albums);
    }

    /**
     * Page list data (PageLoader.requestVideoLayout, and the list URLs of the config), with the page's pageData: page pageIndex (1-based) of the
     * page's list source (a category, "all", "collect" = the user's favourites, "actor" = actorId/singerId's
     * videos, "course" = the videos of courseId's actor), filtered by videotype, laid out on the page's grid
     * (params "{id}" = the video's id), then the list's "more" items.
     */
    private JsonObject pageList(Map<String, String> p) {
        String id = first(p, "pageId");
        JsonObject page = page(id);
        if (page == null) return ok("errorCode", "1");
        JsonArray ui = new JsonArray(), vl = new JsonArray();
        if (page.has("items")) {   // a fixed list (the courses of a fitness tab), all on one page
            ui.addAll(uiItems(page, "items", id));
            return ok("pagination", obj("pageTotal", 1, "itemCount", ui.size(), "pageIndex", 1), "uiData", ui);
        }
        int total = 0, pages = 1, index = 1;
        if (page.has("list")) {
            JsonObject l = page.getAsJsonObject("list");
            String src = str(l, "src");
            List<JsonObject> all = new ArrayList<>();
            if (src.equals("collect")) {
                for (String v : new ArrayList<>(set(collects, user(p)))) all.add(video(v));
            } else if (src.equals("actor")) {
                all = videos(null, first(p, "actorId", "singerId"));
            } else if (src.equals("course")) {
                all = videos(null, str(video(first(p, "courseId")), "actor"));
            } else {
                all = listVideos(l);
            }
            if (!first(p, "videotype").isEmpty()) all.retainAll(videos(p.get("videotype"), null));
            JsonArray g = l.getAsJsonArray("grid");   // x, y, w, h, columns, dx, dy
            int rows = l.get("rows").getAsInt(), cols = g.get(4).getAsInt();
            total = all.size();
            pages = Math.max(1, (total + rows - 1) / rows);
            index = Math.min(Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1"))), pages);
            for (int i = 0; i < rows && (index - 1) * rows + i < total; i++) {
                JsonObject v = all.get((index - 1) * rows + i);
                JsonArray pos = new JsonArray();
                pos.add(g.get(0).getAsInt() + (i % cols) * g.get(5).getAsInt());
                pos.add(g.get(1).getAsInt() + (i / cols) * g.get(6).getAsInt());
                pos.add(g.get(2));
                pos.add(g.get(3));
                ui.add(uiItem(put(l.getAsJsonObject("item").deepCopy(), "viewid", l.get("id0").getAsInt() + i, "title", str(v, "title"),
                        "imagepath", str(v, "image"), "video", str(v, "id"), "primaryid", str(v, "id"), "secondaryid", id, "pos", pos,
                        "params", str(l.getAsJsonObject("item"), "params").replace("{id}", str(v, "id"))), id));
                vl.add(videoItem(v));
            }
            ui.addAll(uiItems(l, "more", id));
        }
        return ok("pageData", pageData(id, page), "pagination", obj("pageTotal", pages, "itemCount", total, "pageIndex", index), "uiData", ui, "videoList", vl);
    }

    /** ott_loadvideodata.jsp: the rank groups (a category each, most played first), items with a video and the next one. */
    private JsonObject ranks(Map<String, String> p) {
        String id = page(first(p, "pageId")) != null ? p.get("pageId") : "1";
        JsonObject groups = new JsonObject();
        int n = 0;
        for (JsonElement g : data.getAsJsonArray("rankGroups")) {
            List<JsonObject> l = videos(g.getAsString(), null);
            l.sort((a, b) -> b.get("plays").getAsInt() - a.get("plays").getAsInt());
            JsonArray a = new JsonArray();
            for (int i = 0; i < l.size(); i++) {
                a.add(uiItem(obj("viewid", 5000 + n++, "focusid", g.getAsString(), "title", str(l.get(i), "title"), "action", "play",
                        "video", str(l.get(i), "id"), "backupvideo", str(l.get((i + 1) % l.size()), "id")), id));
            }
            groups.add(g.getAsString(), a);
        }
        return ok("pageData", pageData(id, page(id)), "uiData", groups);
    }

    /** ott_userdo.jsp (also the collect URL): sign (subscribers only), collect, checkcollect, delcollect (refused when nothing is removed). */
    private JsonObject userdo(Map<String, String> p) {
        String user = user(p), action = p.getOrDefault("action", ""), vid = first(p, "videoId", "videoid", "filename", "id");
        Set<String> mine = set(collects, user);
        JsonObject r = ok("action", action);
        if (action.equals("sign")) {
            Set<String> days = set(signDays, user);
            boolean entitled = freeDevices.contains(user), first = entitled && days.add(today());
            // flag: the check-in activities this first check-in of the day reaches (signActivityDays days in all)
            r = ok("action", action, "errorCode", entitled ? "1006" : "1007", "mark", days.size(),
                    "flag", first && days.size() >= data.get("signActivityDays").getAsInt() ? 1 : 0);
        } else if (action.equals("collect")) {
            String result = video(vid) == null ? "FAIL" : mine.contains(vid) ? "FAIL_COLLECT_REPEAT"
                    : mine.size() >= data.get("collectLimit").getAsInt() ? "FAIL_COLLECT_FULL" : "SUCCESS";
            if (result.equals("SUCCESS")) mine.add(vid);
            r.addProperty("result", result);
        } else if (action.equals("checkcollect")) {
            r.addProperty("result", mine.contains(vid) ? "yes" : "no");
        } else if (action.equals("delcollect")) {
            boolean removed = !mine.isEmpty() && first(p, "ids").isEmpty();
            if (first(p, "ids").isEmpty()) mine.clear();
            else for (String s : p.get("ids").split(",")) removed |= mine.remove(s);
            r.addProperty("result", removed ? "yes" : "no");   // "no": nothing of it was (still) a favourite
        }
        return r;
    }

    /** ott_userlog.jsp: page reports, and play records (start: flowId -1 gives a new flowid; stop: playTimes seconds). */
    private JsonObject userlog(Map<String, String> p) {
        String file = first(p, "filename"), user = user(p), flow = first(p, "flowId", "flowid");
        if (file.isEmpty()) return ok();
        if (video(file) != null) set(played, user).add(file);
        if (!first(p, "playTimes").isEmpty()) playSeconds.merge(user, Integer.parseInt(p.get("playTimes")), Integer::sum);
        return ok("filename", file, "flowid", flow.isEmpty() || flow.equals("-1") ? seq.incrementAndGet() : Integer.parseInt(flow));
    }

    /** ott_getprivatefit.jsp: for each of pageIds, in order, how many of its list's videos the user has played. */
    private JsonObject privateFit(Map<String, String> p) {
        JsonArray a = new JsonArray();
        Set<String> seen = played.getOrDefault(user(p), Collections.emptySet());
        for (String id : first(p, "pageIds").split(",")) {
            JsonObject page = page(id.trim());
            if (page == null) continue;
            List<JsonObject> l = page.has("list") ? listVideos(page.getAsJsonObject("list")) : new ArrayList<>();
            int n = 0;
            for (JsonObject v : l) if (seen.contains(str(v, "id"))) n++;
            a.add(obj("pageId", Integer.parseInt(id.trim()), "played", n, "total", l.size(), "date", n == l.size() && n > 0 ? today() : ""));
        }
        return ok("course", a);
    }

    /** ott_loadpagedata_2.jsp: a course (a video) with its actor and the actor's other courses, or an actor/singer and the other actors. */
    private JsonObject detail(Map<String, String> p) {
        JsonObject r = ok();
        String actorId = first(p, "actorId", "singerId");
        JsonObject course = video(first(p, "courseId"));
        if (course != null) {
            actorId = str(course, "actor");
            r.add("course", obj("actorid", Integer.parseInt(actorId), "praises", praises.getOrDefault("course" + str(course, "id"), 0),
                    "descr", str(course, "descr"), "name", str(course, "title"), "pic1", str(course, "image"), "pic2", str(course, "image")));
        }
        JsonObject actor = actor(actorId);
        if (actor == null) return course == null ? ok("errorCode", "1") : r;
        JsonObject a = put(actor.deepCopy(), "actorid", actor.get("id").getAsInt(), "pic1", str(actor, "pic"),
                "praises", praises.getOrDefault("actor" + actorId, 0));
        JsonArray rec = new JsonArray();
        if (course != null) for (JsonObject v : videos(null, actorId)) rec.add(obj("id", Integer.parseInt(str(v, "id")), "pic1", str(v, "image")));
        else for (JsonElement e : data.getAsJsonArray("actors")) if (e.getAsJsonObject() != actor) rec.add(obj("id", e.getAsJsonObject().get("id").getAsInt(), "pic1", str(e.getAsJsonObject(), "pic")));
        r.add("actor", a);
        r.add("singer", a);
        r.add("recommendList", rec);
        return r;
    }

    // ---------------------------------------------------------------- device check and QR pay

    /** /pay/videocheck: free 1 only for a device a test marked free; the trial allowance from the data file. */
    private JsonObject videocheck(Map<String, String> p) {
        JsonObject trial = data.getAsJsonObject("trial");
        return envelope(obj("free", freeDevices.contains(first(p, "deviceid", "mac")) ? 1 : 0,
                "duration", str(trial, "duration"), "count", str(trial, "count")));
    }

    /** An order and whether it is paid (also what the QR code's page shows). */
    private JsonObject order(String id) {
        if (id == null || !orders.containsKey(id)) return null;
        return envelope(obj("orderid", id, "paid", orders.get(id) ? 1 : 0));
    }

    /** Pay socket: takes {"type":"L","body":ORDERID} and heartbeats, and stays silent until the order is paid. */
    private void acceptPay() {
        while (!paySocket.isClosed()) {
            final Socket s;
            try {
                s = paySocket.accept();
            } catch (IOException e) {
                return;
            }
            daemon(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                        if (!"L".equals(str(m, "type"))) continue;
                        String id = str(m, "body");
                        orderSockets.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(s);
                        if (Boolean.TRUE.equals(orders.get(id))) tellPaid(s, id);
                    }
                } catch (Exception ignored) {
                }
            });
        }
    }

    private static void tellPaid(Socket s, String id) {
        try {
            s.getOutputStream().write(obj("type", "S", "body", id).toString().getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- the APIs of the activity.* screens (the OKUtils envelope)

    private JsonObject envelope(JsonObject d) {
        return obj("code", 0, "msg", "get success", "expire", data.get("expire").getAsInt(), "cost", 0, "data", d);
    }

    /** /index/CODE (gcwvip = gcw): a home tab's blocks: its category's videos and its "all" item, the topics, the homeLinks. */
    private JsonObject home(String code) {
        String cat = code.equals("gcwvip") ? "gcw" : code;
        JsonObject tab = null;
        int type = 0;
        JsonArray tabs = data.getAsJsonArray("tabs");
        for (int i = 0; i < tabs.size(); i++) {
            if (str(tabs.get(i).getAsJsonObject(), "code").equals(cat)) { tab = tabs.get(i).getAsJsonObject(); type = i + 1; }
        }
        if (tab == null) return null;
        JsonArray items = new JsonArray(), topics = new JsonArray(), blocks = new JsonArray();
        for (JsonObject v : videos(cat, null)) items.add(homeItem(str(v, "id"), str(v, "title"), "video", streamUrl(v), str(v, "image")));
        items.add(homeItem(cat, "全部" + str(tab, "title"), "all", String.valueOf(type), "img/btn/all.png"));
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            topics.add(homeItem(str(t, "id"), str(t, "title"), "topic", str(t, "id"), str(video(t.getAsJsonArray("videos").get(0).getAsString()), "image")));
        }
        JsonArray links = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("homeLinks")) {
            JsonObject l = e.getAsJsonObject();
            links.add(homeItem(str(l, "type"), str(l, "name"), str(l, "type"), str(l, "value"), str(l, "image")));
        }
        blocks.add(obj("template", "T1", "block_name", cat, "visible_name", str(tab, "title"), "item", items));
        blocks.add(obj("template", "T2", "block_name", "topic", "visible_name", "专题", "item", topics));
        blocks.add(obj("template", "T3", "block_name", "vip", "visible_name", "会员专区", "item", links));
        return envelope(obj("datalist", blocks));
    }

    private JsonObject homeItem(String id, String name, String type, String value, String image) {
        return obj("v_id", id, "v_gravity", "", "v_name", name, "v_intent_type", type, "v_intent_value", value, "v_pic_url", abs(image));
    }

    /** /vip/notice: the VIP packages of the pay page, as MainVipNoticeDialog shows them. */
    private JsonObject vipNotice() {
        JsonObject goods = data.getAsJsonObject("goods");
        JsonArray l = new JsonArray();
        for (JsonElement e : goods.getAsJsonArray("datalist")) {
            JsonObject g = e.getAsJsonObject();
            l.add(obj("name", str(g, "p_mark"), "price", str(g, "p_price"), "oriprice", str(g, "p_priceori")));
        }
        return envelope(obj("title", str(goods, "p_notice"), "islogin", "0", "showtimes", "1", "datalist", l));
    }

    /** /topic/ID: the topic's MVs; 404 for an unknown topic (TopicMVActivity then closes). */
    private JsonObject topic(String id) {
        for (JsonElement e : data.getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "id").equals(id)) continue;
            JsonArray l = new JsonArray();
            for (JsonElement ve : t.getAsJsonArray("videos")) {
                JsonObject v = video(ve.getAsString());
                l.add(obj("v_id", str(v, "id"), "v_name", str(v, "title"), "v_author", str(actor(str(v, "actor")), "name"),
                        "v_pic", abs(str(v, "image")), "v_pos", String.valueOf(l.size() + 1), "v_url", streamUrl(v)));
            }
            return envelope(obj("t_template", str(t, "template"), "datalist", l));
        }
        return null;
    }

    /** /playlist/VID: the videos sharing a category with VID. */
    private JsonObject playlist(String vid) {
        JsonObject v = video(vid);
        List<JsonObject> l = new ArrayList<>();
        if (v != null) for (JsonElement c : v.getAsJsonArray("cats")) {
            for (JsonObject o : videos(c.getAsString(), null)) if (!l.contains(o)) l.add(o);
        }
        return allType(l);
    }

    /** /index/all/TYPE: the videos of category TYPE ("1".."7" = the tabs in order). */
    private JsonObject typeAll(String type) {
        JsonArray tabs = data.getAsJsonArray("tabs");
        int i = type.matches("[1-9]") ? Integer.parseInt(type) - 1 : -1;
        return allType(i >= 0 && i < tabs.size() ? videos(str(tabs.get(i).getAsJsonObject(), "code"), null) : new ArrayList<JsonObject>());
    }

    private JsonObject allType(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject v : l) a.add(obj("id", str(v, "id"), "name", str(v, "title"), "url", streamUrl(v), "cover", abs(str(v, "image"))));
        return envelope(obj("datalist", a));
    }
}
