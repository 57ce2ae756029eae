/*
 * Stand-in for the app's server (the real backend cannot be had here). It answers every liveApi/ and
 * api/ path the app calls from its own in-memory state, takes Aliyun OSS PutObject uploads and serves
 * the stored files back under the image bucket URL, and pushes print-state changes over a WebSocket
 * (PrintSocket). Run alone: see the README; in-process: new StandInServer().start(0) and pointApiUrls().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import obroto.com.picmephotolivetest.ApiUrls;

/**
 * Holds all server state in plain maps guarded by this object's lock: HTTP handler threads, the
 * printer thread and the public hooks (codeFor, markPaid, setPrintState) each reach the maps only
 * under it. Users, rooms, images, prints, videos, bookings, orders and tags all draw ids from the
 * single nextId counter, so an id is unique across every record kind.
 */
public class StandInServer {
    /**
     * OSS key of the grey placeholder picture; pointApiUrls builds ApiUrls.holderImageUrl from it,
     * and the constructor stores the bytes under it.
     */
    static final String HOLDER_KEY = "imgs/image_holder.png";
    /**
     * Room text fields: saveRoom fills each with "" on a new room and overwrites it whenever the
     * request sends the key, even with an empty value.
     */
    static final List<String> ROOM_TEXT = Arrays.asList("name", "photographeruseridstr", "minImg", "minImgRedirectUrl",
            "shareText", "shareImage", "watermarkStyleLocation", "watermarkStyleLocation2", "watermarkImagePath",
            "watermarkImagePath2", "img", "region", "address", "description", "province", "city", "liveToken", "price");
    /**
     * Room number fields: saveRoom starts each at 0 (yuyueId stays null) and overwrites it only
     * when the sent value parses as an integer.
     */
    static final List<String> ROOM_NUMS = Arrays.asList("type", "userId", "wordSearchFlag", "faceSearchFlag",
            "isNeedWatermark", "isNeedWatermark2", "yuyueId", "guestUploadEnable", "autoFilter", "isOpenPrint",
            "isPictureQulityEnhance", "isPictureNumAdd", "isBrandImage", "isImageFunction", "isLongTermStore",
            "isOpenVideo", "isGame", "isBackRetouch", "storeTimeFlag");
    /** The instructions page ("使用说明") that the app's web screen shows. */
    static final String INSTRUCTIONS = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>使用说明</title></head><body>"
            + "<h1>使用说明</h1><ol><li>用手机号登录或注册。</li><li>新建直播间，填写信息并支付。</li>"
            + "<li>用 USB 线连接相机，进入直播间，照片会自动上传。</li><li>把直播间分享给客人观看。</li></ol></body></html>";
    /**
     * Booking fields that liveApi/yuyue/save copies from the request; a field that is sent
     * replaces the stored one, even when the value is empty.
     */
    static final List<String> YUYUE_TEXT = Arrays.asList("name", "mobile", "weixin", "description", "tag",
            "headImage", "bannerImage");

    /**
     * serializeNulls keeps null fields such as data or usedInvitationCode in the JSON as null
     * instead of dropping the key; disableHtmlEscaping leaves characters like < and = unescaped in
     * answers.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private PrintSocket socket;
    /**
     * Single thread that runs stepPrinter; created in start and shut down in stop.
     */
    private ScheduledExecutorService printer;
    /**
     * Shared id counter; code that uses it reads nextId for the record's id and then puts it with
     * nextId++, which yields the same value before incrementing, so map key and stored id match.
     */
    private int nextId = 1;

    /** Milliseconds between the stand-in printer's steps (waiting, sending, done); 0 leaves prints to setPrintState. */
    public long printStepMillis = 2000;
    /** The released version record; the app shows an update dialog when ord is above its limit. */
    public final Map<String, Object> version = new LinkedHashMap<>();
    /** The price table handed to every user by liveApi/price/get. */
    public final Map<String, Object> prices = new LinkedHashMap<>();
    /** The payment gateways' merchant settings used to make and sign orders. */
    public final Map<String, String> gateways = new LinkedHashMap<>();

    /**
     * Phone number to the last verification code sent; checkCode removes an entry once it is used.
     */
    final Map<String, String> codes = new HashMap<>();
    final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    /**
     * User id to the token from their latest sign-in; each sign-in replaces it.
     */
    final Map<Integer, String> tokens = new HashMap<>();
    /**
     * STS key id to {secret, security token, expiry in epoch milliseconds as text}; ossPut reads
     * index 1 and 2.
     */
    final Map<String, String[]> credentials = new HashMap<>();
    final Map<Integer, Map<String, Object>> rooms = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> images = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> prints = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> videos = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> yuyues = new LinkedHashMap<>();
    /**
     * Orders are keyed by their order number rather than by id, since the payment calls and
     * markPaid look them up by number.
     */
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final List<Map<String, Object>> bonuses = new ArrayList<>();
    /**
     * Team links as {managerUserId, memberUserId} pairs.
     */
    final List<int[]> team = new ArrayList<>();
    /**
     * OSS object key to bytes; both uploads and the built-in apk and placeholder image live here
     * and are served under files/.
     */
    final Map<String, byte[]> files = new HashMap<>();

    /**
     * Fills the default version record, price table and gateway settings; tests may change the
     * public maps before or after start.
     */
    public StandInServer() {
        version.put("ord", 23);
        version.put("versionName", "2.1.0");
        version.put("description", "当前版本");
        version.put("isNeedForceUpdate", 0);
        Object[][] table = {{"base", 300}, {"perPhotographer", 100}, {"oneYear", 2300}, {"tenYear", 4800},
                {"imageFunction", 50}, {"brandImage", 100}, {"game", 50}, {"pictureQulityEnhance", 50},
                {"storeTimePrice", "30天=0<split>1个月=50<split>6个月=80<split>12个月=130"}};
        // The first column is the key and the second the value, so prices keeps this order in its
        // JSON.
        for (Object[] row : table) prices.put((String) row[0], row[1]);
        // Each list entry gets an id counting from 1, e.g. the 3000-photo option has id 2 and
        // price 80.
        prices.put("pricePictureAddlist", priceList(new int[]{50, 80}, "增加1000张", "增加3000张"));
        prices.put("priceRetoucherlist", priceList(new int[]{50, 300, 500, 800}, "1人", "2人", "3人", "4人"));
        prices.put("priceLongTermStorelist", priceList(new int[]{50, 80, 130}, "1个月", "6个月", "12个月"));
        gateways.put("wxAppId", "standin-wx-app");
        gateways.put("wxMchId", "1000000001");
        gateways.put("wxKey", "standin-wx-key");
        gateways.put("aliAppId", "2000000000000001");
        gateways.put("aliKey", "standin-ali-key");
        // The apk served by liveApi/live/currentVersion; its byte length drives the size shown
        // there.
        files.put("apk/obroto.apk", "stand-in apk".getBytes(StandardCharsets.UTF_8));
        files.put(HOLDER_KEY, holderImage());
    }

    private static List<Map<String, Object>> priceList(int[] amounts, String... descriptions) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) list.add(map("id", i + 1, "price", amounts[i], "description", descriptions[i]));
        return list;
    }

    /**
     * Draws a 64x64 grey PNG in memory; if encoding fails the placeholder becomes an empty byte
     * array rather than stopping construction.
     */
    private static byte[] holderImage() {
        try {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x9E9E9E));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Optional first argument is the HTTP port (default 8080); the WebSocket then listens on the
     * next port, 8081 by default.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.pointApiUrls();
        System.out.println("Stand-in server at " + server.url() + ", WebSocket " + ApiUrls.webSocketUrl);
    }

    /** Listens on 127.0.0.1:port for HTTP and on port + 1 for the WebSocket (0: free ports for both). */
    public synchronized StandInServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context on "/" receives every path; handle does its own dispatch.
        http.createContext("/", this::handle);
        // A cached pool lets requests run in parallel; the state they share is serialized by
        // synchronizing on this server.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // A fixed port puts the WebSocket one above it; port 0 lets both pick free ports
        // independently, so webSocketUrl must be read from the socket rather than derived.
        socket = new PrintSocket(port == 0 ? 0 : port + 1);
        // Blocks until the socket is bound, so webSocketUrl and pointApiUrls see its real port
        // right after start returns.
        socket.open();
        printer = Executors.newSingleThreadScheduledExecutor();
        // printStepMillis is read only here, so it must be set before start; with fixed delay the
        // first step comes one interval after start and each step runs one interval after the last
        // ends.
        if (printStepMillis > 0) printer.scheduleWithFixedDelay(this::stepPrinter, printStepMillis, printStepMillis, TimeUnit.MILLISECONDS);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + socket.getPort() + "/webSocketHandler";
    }

    /** Points the app's ApiUrls (base, image bucket, holder image, OSS endpoint, WebSocket) at this server. */
    public void pointApiUrls() {
        ApiUrls.baseUrl = url();
        ApiUrls.imageBucketUrl = url() + "files/";
        ApiUrls.holderImageUrl = url() + "files/" + HOLDER_KEY;
        // The OSS endpoint is the base URL without its final slash, since the SDK adds the
        // separator itself.
        ApiUrls.ossEndpoint = url().substring(0, url().length() - 1);
        ApiUrls.webSocketUrl = webSocketUrl();
    }

    public synchronized void stop() throws Exception {
        // The printer stops first so no step broadcasts on a socket that is closing; the socket
        // gets up to a second to close its connections.
        printer.shutdownNow();
        http.stop(0);
        socket.stop(1000);
    }

    /** The verification code last sent to this phone, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Marks the order with this number paid, as the payment gateway's notice would; false if there is none. */
    public synchronized boolean markPaid(String orderNo) {
        Map<String, Object> order = orders.get(orderNo);
        if (order == null) return false;
        // Paying any order sets it to state 1; a room order also sets its room's payState to 1.
        order.put("state", 1);
        Map<String, Object> user = users.get(order.get("userId"));
        Map<String, Object> room = rooms.get(order.get("liveId"));
        if (room != null) room.put("payState", 1);
        // Only orderType 1 (the package order made by creareConsumeRecord) grants the yearly
        // package: packageType 1 gives one year, any other value ten.
        if (user != null && Integer.valueOf(1).equals(order.get("orderType"))) {
            long now = System.currentTimeMillis();
            int years = Integer.valueOf(1).equals(order.get("packageType")) ? 1 : 10;
            order.put("packageYearStartTime", now);
            // 365L makes the product long; ten years is 315,360,000,000 ms, far past the int
            // range, and would overflow without it.
            order.put("packageYearEndTime", now + years * 365L * 24 * 3600 * 1000);
            user.put("rolePackageYearState", 1);
        }
        // A user with no usedInvitationCode compares against null and finds no inviter, so no
        // bonus is made.
        Map<String, Object> inviter = user == null ? null : find(users.values(), u -> u.get("selfInvitationCode").equals(user.get("usedInvitationCode")));
        if (inviter != null) {
            double money = ((Number) order.get("money")).doubleValue();
            // The bonus is a tenth of the order rounded to two decimals: money 300 gives
            // round(3000) / 100.0 = 30.0, money 12.345 gives round(123.45) / 100.0 = 1.23. It is
            // stored as a Double, which inviBonus/list relies on when summing.
            bonuses.add(map("id", nextId++, "inviterId", inviter.get("id"), "orderUserId", user.get("id"),
                    "orderNo", orderNo, "liveName", order.get("liveName"), "money", Math.round(money * 10) / 100.0,
                    "state", 0, "createTime", String.valueOf(System.currentTimeMillis()),
                    "refInvitationCode", user.get("usedInvitationCode"), "orderUserName", user.get("name")));
        }
        return true;
    }

    /** Sets a print's state (0 waiting, 1 sending, 2 done, 3 cancelled) and pushes it; false if there is none. */
    public synchronized boolean setPrintState(int printId, int state) {
        Map<String, Object> print = prints.get(printId);
        if (print == null) return false;
        print.put("state", state);
        // The pushed frame is a copy with a type key added, so the stored print keeps only its own
        // fields.
        Map<String, Object> message = new LinkedHashMap<>(print);
        message.put("type", "printState");
        socket.broadcast(gson.toJson(message));
        return true;
    }

    /** One step of the stand-in printer: finishes the job it is sending, else starts the oldest waiting one. */
    synchronized void stepPrinter() {
        // prints keeps insertion order, so find returns the oldest match; each step moves at most
        // one job.
        Map<String, Object> job = find(prints.values(), p -> p.get("state").equals(1));
        // A job that is sending finishes first; only when none is sending does the oldest waiting
        // one start, so jobs pass 0 to 1 to 2 one at a time, each stage lasting one interval.
        // Cancelled jobs (3) are never touched.
        if (job != null) setPrintState((Integer) job.get("id"), 2);
        else if ((job = find(prints.values(), p -> p.get("state").equals(0))) != null) setPrintState((Integer) job.get("id"), 1);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            // a doubled slash after the host ("//liveApi/team/list") parses as an authority
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            // Example: for "//liveApi/team/list" the URI gives authority "liveApi" and path
            // "/team/list", which rejoin as "/liveApi/team/list"; runs of slashes then become one
            // and the leading slash is dropped, giving "liveApi/team/list".
            String path = raw.replaceAll("/+", "/").replaceFirst("^/", "");
            // Decoding after the slash collapse means an encoded %2F in a key stays a literal
            // slash in the path.
            path = URLDecoder.decode(path, "UTF-8");
            // The whole body is read up front because both the OSS upload and the form parameters
            // need it.
            byte[] body = ex.getRequestBody().readAllBytes();
            // The first path segment chooses the branch: liveApi or api is an app call, anything
            // else a bucket or files prefix.
            String first = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
            boolean api = first.equals("liveApi") || first.equals("api");
            String method = ex.getRequestMethod();
            // Checked before the other branches, so the instructions page is answered whatever the
            // method.
            if (path.equals(ApiUrls.instructionsPagePath)) {
                send(ex, 200, "text/html;charset=utf-8", INSTRUCTIONS.getBytes(StandardCharsets.UTF_8));
            } else if (!api && (method.equals("PUT") || method.equals("POST"))) {
                // Any non-API PUT or POST is treated as an OSS upload.
                ossPut(ex, path, body);
            } else if (!api) {
                byte[] file;
                synchronized (this) {
                    // The first segment is dropped to get the key: "files/imgs/image_holder.png"
                    // reads the stored "imgs/image_holder.png".
                    file = files.get(path.substring(first.length() + (path.equals(first) ? 0 : 1)));
                }
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), file);
            } else {
                Map<String, List<String>> p = new HashMap<>();
                // Query parameters go in first, so when a key appears in both query and body,
                // Params.s returns the query's value.
                parse(ex.getRequestURI().getRawQuery(), p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                // The body is read as a form only when its type is absent or urlencoded; JSON or
                // multipart bodies add no parameters.
                if (type == null || type.contains("x-www-form-urlencoded")) parse(new String(body, StandardCharsets.UTF_8), p);
                Object answer;
                synchronized (this) {
                    // Routing runs under the lock, so every state read and write in route and its
                    // helpers is serialized with the printer and the hooks.
                    answer = route(path, new Params(p));
                }
                // An unknown path gets 404 with the usual failure envelope, so the app can still
                // parse ret_flag and ret_msg.
                send(ex, answer == null ? 404 : 200, "application/json;charset=utf-8",
                        gson.toJson(answer == null ? fail("no such path: " + path) : answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any exception becomes a 500 with its text in ret_msg.
            e.printStackTrace();
            // Sending may itself fail when the headers were already sent before the exception;
            // that second failure is dropped.
            try {
                send(ex, 500, "application/json;charset=utf-8", gson.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            // Closing in finally ends every exchange, including failed ones, so the client never
            // waits on an open response.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        // A HEAD answer gets the real Content-Length but no body.
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        // For HttpServer, -1 means no body and 0 would mean chunked of unknown length, so an empty
        // body is sent as -1 rather than 0.
        ex.sendResponseHeaders(code, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        // Chooses by file extension, ignoring case; anything unrecognized is sent as
        // application/octet-stream.
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static void parse(String query, Map<String, List<String>> into) throws Exception {
        if (query == null || query.isEmpty()) return;
        // Empty pairs are skipped, a pair without "=" gets the value "", and a repeated key adds
        // to its list; URLDecoder also turns "+" into a space.
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** With an IP endpoint the OSS SDK sends /bucket/key; otherwise the bucket is in the host name (or a CNAME). */
    private static boolean virtualHost(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && !host.replaceFirst(":\\d+$", "").matches("[0-9.]+|\\[.*]");
    }

    /** OSS PutObject: checks the STS credentials handed out by api/aliAppToken/get and keeps the bytes. */
    private void ossPut(HttpExchange ex, String path, byte[] body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // The key id sits between "OSS " and the last colon: "OSS STS.abc:xyz" gives "STS.abc"; a
        // header not of that form gives "".
        String keyId = auth != null && auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.lastIndexOf(':')) : "";
        boolean hostStyle = virtualHost(ex);
        // the OSS SDK puts to an IP endpoint as endpoint//key, with no bucket in the path
        boolean noBucket = ex.getRequestURI().getRawAuthority() != null;
        // With host style, or no bucket in the path, the whole path is the key; otherwise the
        // first segment is the bucket and is dropped, so "bucket/imgs/a.jpg" stores "imgs/a.jpg".
        String key = hostStyle || noBucket ? path : path.substring(path.indexOf('/') + 1);
        synchronized (this) {
            String[] issued = credentials.get(keyId);
            // The upload is refused when the key id was never issued, the security token header
            // differs from the issued one, the credentials are past their expiry, or a path-style
            // path holds only a bucket with no key.
            if (issued == null || !issued[1].equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))
                    || Long.parseLong(issued[2]) < System.currentTimeMillis() || !hostStyle && !path.contains("/")) {
                ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
                send(ex, 403, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidAccessKeyId</Code><Message>The OSS Access Key Id you provided does not exist in our records.</Message></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // A second upload to the same key replaces the stored bytes.
            files.put(key, body);
        }
        // The ETag is the MD5 of the body as quoted upper-case hex, the form the OSS SDK compares
        // with its own digest.
        ex.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase() + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        send(ex, 200, "application/xml", new byte[0]);
    }

    // ---- the app's calls ----

    private Object route(String path, Params p) throws Exception {
        // Returns the whole JSON answer, or null for a path not listed, which handle turns into a
        // 404.
        switch (path) {
            case "api/verificationCode/sendVerificationCode": return sendCode(p);
            case "liveApi/user/login": return login(p);
            case "liveApi/user/register": return register(p);
            // Answers ok with null data when the user has never signed in or does not exist.
            case "liveApi/user/getTocken": return ok(tokens.get(p.i("userId")));
            case "api/user/getUser": {
                // Lookup by thirdLoginUserId answers ok even when nothing matches, with null data;
                // lookup by id fails instead.
                if (p.has("thirdLoginUserId")) return ok(find(users.values(), u -> p.s("thirdLoginUserId").equals(u.get("thirdLoginUserId"))));
                return users.containsKey(p.i("id")) ? ok(users.get(p.i("id"))) : fail("用户不存在");
            }
            case "api/user/saveUser": {
                Map<String, Object> user = users.get(p.i("id"));
                if (user == null) return fail("用户不存在");
                // Only keys sent with a non-empty value other than "null" are copied, so this call
                // cannot clear a field.
                for (String k : Arrays.asList("alipayAccount", "alipayUserName", "name", "headImg", "province", "city"))
                    if (p.has(k)) user.put(k, p.s(k));
                return ok(user);
            }
            case "api/user/getLiveUserInvitationCode": {
                Map<String, Object> user = users.get(p.i("userId"));
                if (user == null) return fail("用户不存在");
                return ok(map("selfInvitationCode", user.get("selfInvitationCode"), "usedInvitationCode", user.get("usedInvitationCode")));
            }
            case "api/user/bindUserInvitationCode": {
                Map<String, Object> user = users.get(p.i("userId"));
                // The checks run in order: unknown user, a code already bound, then a code no user
                // owns or the user's own code.
                Map<String, Object> inviter = find(users.values(), u -> u.get("selfInvitationCode").equals(p.s("invitationCode")));
                if (user == null) return fail("用户不存在");
                if (user.get("usedInvitationCode") != null) return fail("已绑定邀请码");
                if (inviter == null || inviter == user) return fail("邀请码无效");
                user.put("usedInvitationCode", p.s("invitationCode"));
                return ok(null);
            }
            case "liveApi/live/currentVersion": {
                Map<String, Object> v = new LinkedHashMap<>(version);
                v.put("apkUrl", url() + "files/apk/obroto.apk");
                // The size is bytes over 1,048,576 to one decimal, e.g. 5,452,595 bytes shows as
                // "5.2M".
                v.put("size", String.format("%.1fM", files.get("apk/obroto.apk").length / 1048576.0));
                return ok(v);
            }
            case "liveApi/price/get": {
                // A copy, so the per-request id and userId never enter the shared price table.
                Map<String, Object> table = new LinkedHashMap<>(prices);
                table.put("id", 1);
                table.put("userId", p.i("userId"));
                return ok(table);
            }
            case "liveApi/live/save": return saveRoom(p);
            case "liveApi/live/list": {
                String token = p.s("liveToken");
                int userId = p.i("userId");
                // With a liveToken only the room holding that token is listed; otherwise rooms the
                // user owns or whose photographer list names them, e.g. ",3,7," matches user 7 but
                // not 17, since the id is searched with a comma on each side.
                return ok(page(rooms.values().stream().filter(r -> !token.isEmpty() ? token.equals(r.get("liveToken"))
                        : r.get("userId").equals(userId) || ((String) r.get("photographeruseridstr")).contains("," + userId + ","))
                        .map(this::listedRoom).collect(Collectors.toList()), p));
            }
            case "liveApi/live/info": return rooms.containsKey(p.i("liveId")) ? ok(roomView(rooms.get(p.i("liveId")))) : fail("直播间不存在");
            case "liveApi/live/statistics": {
                int userId = p.i("userId");
                // Only rooms the user owns, in full view with each tag's photo count.
                return ok(page(rooms.values().stream().filter(r -> r.get("userId").equals(userId)).map(this::roomView).collect(Collectors.toList()), p));
            }
            case "liveApi/live/uploadOssImageCallback": return imageUploaded(p);
            case "liveApi/live/getShowImageCount": return ok(shownCount(p.i("liveId")));
            case "liveApi/live/getAllImgOriginName": {
                int liveId = p.i("liveId");
                // Every image of the room, shown or hidden, without paging.
                return ok(images.values().stream().filter(m -> m.get("liveId").equals(liveId))
                        .map(m -> map("originName", m.get("originName"), "id", m.get("id"), "showStateFromApp", m.get("showStateFromApp")))
                        .collect(Collectors.toList()));
            }
            // The value comes from p.i, so an absent or non-numeric state or tag id is written as
            // -100.
            case "liveApi/live/batchUpdateShowStateFormApp": return updateImages(p, "showStateFromApp", p.i("showStateFromApp"));
            case "liveApi/live/batchUpdateImageTag": return updateImages(p, "tagId", p.i("tagId"));
            case "liveApi/live/updateImageInfo": return updateImages(p, "tagId", p.i("tagId"));
            case "liveApi/live/deleteImage":
            // Both delete paths pass a null field, which makes updateImages remove the images.
            case "liveApi/live/batchDeleteImage": return updateImages(p, null, 0);
            case "api/print/send": return sendPrint(p);
            case "api/print/list": {
                int liveId = p.i("liveId");
                return ok(prints.values().stream().filter(m -> m.get("liveId").equals(liveId)).collect(Collectors.toList()));
            }
            case "api/aliAppToken/get": return ok(issueCredentials());
            case "api/aliAppToken/getUploadVodAuth": {
                // Each VOD request issues fresh STS credentials, the same kind ossPut checks.
                Map<String, Object> c = issueCredentials();
                String videoId = UUID.randomUUID().toString().replace("-", "");
                // The upload key starts with video/VideoId/, which liveApi/video/save later
                // searches for to give the video its file URL.
                Map<String, Object> address = map("Endpoint", url().substring(0, url().length() - 1), "Bucket", "vod-bucket",
                        "FileName", "video/" + videoId + "/" + p.s("fileName"));
                Base64.Encoder b64 = Base64.getEncoder();
                // Unlike the other calls this answer has no ok envelope; the upload address and
                // credentials travel as Base64 of their JSON.
                return map("VideoId", videoId, "RequestId", UUID.randomUUID().toString(),
                        "UploadAddress", b64.encodeToString(gson.toJson(address).getBytes(StandardCharsets.UTF_8)),
                        "UploadAuth", b64.encodeToString(gson.toJson(c).getBytes(StandardCharsets.UTF_8)));
            }
            case "liveApi/video/list": return videoList(p.i("liveId"));
            case "liveApi/video/save": {
                // Rows come from keys like videos[0].name; a row whose id is missing or unknown
                // becomes a new video with a fresh id.
                for (Map<String, String> v : p.indexed("videos")) {
                    Integer id = num(v.get("id"));
                    Map<String, Object> video = id != null && videos.containsKey(id) ? videos.get(id) : null;
                    if (video == null) videos.put(id = nextId++, video = map("id", id));
                    for (String k : Arrays.asList("name", "videoUrl", "videoIdVod", "isShowBannerLocation", "type"))
                        video.put(k, v.get(k) == null ? (video.containsKey(k) ? video.get(k) : "") : v.get(k));
                    // liveId is set from each row, and becomes null when the row sends none.
                    video.put("liveId", num(v.get("liveId")));
                    // a VOD video plays from the file uploaded to its VideoId's address
                    final String vod = (String) video.get("videoIdVod");
                    // Reading videoIdVod as a String relies on every saved video having one, "" at
                    // least, from the loop above.
                    String key = vod.isEmpty() ? null : find(files.keySet(), f -> f.startsWith("video/" + vod + "/"));
                    if (key != null) video.put("videoUrl", url() + "files/" + key);
                }
                return ok(null);
            }
            case "liveApi/video/delete": return videos.remove(p.i("id")) != null ? ok(null) : fail("视频不存在");
            case "liveApi/yuyue/save": {
                if (!users.containsKey(p.i("userId"))) return fail("用户不存在");
                Map<String, Object> y = p.has("id") ? yuyues.get(p.i("id")) : null;
                // The key nextId is evaluated before the map's nextId++, so the booking's key and
                // id are the same number. An unknown id also lands here and makes a new booking.
                if (y == null) yuyues.put(nextId, y = map("id", nextId++, "userId", p.i("userId")));
                // On a new booking every field gets a value, "" when not sent, so later reads
                // never find a key missing.
                for (String k : YUYUE_TEXT) if (p.sent(k) || !y.containsKey(k)) y.put(k, p.s(k));
                return ok(y);
            }
            case "liveApi/yuyue/list": {
                int userId = p.i("userId");
                if (!users.containsKey(userId)) return fail("用户不存在");
                return ok(yuyues.values().stream().filter(y -> y.get("userId").equals(userId)).collect(Collectors.toList()));
            }
            case "liveApi/yuyue/info": return yuyues.containsKey(p.i("id")) ? ok(yuyues.get(p.i("id"))) : fail("预约不存在");
            case "liveApi/yuyue/delete": return yuyues.remove(p.i("id")) != null ? ok(null) : fail("预约不存在");
            case "liveApi/team/findUser": return ok(find(users.values(), u -> u.get("phone").equals(p.s("phone"))));
            case "liveApi/team/save": {
                int manager = p.i("managerUserId"), member = p.i("memberUserId");
                // A user cannot add themselves, and both users must exist.
                if (manager == member || !users.containsKey(member) || !users.containsKey(manager)) return fail("添加失败");
                // Adding a pair that already exists succeeds without making a duplicate.
                if (team.stream().noneMatch(t -> t[0] == manager && t[1] == member)) team.add(new int[]{manager, member});
                return ok(null);
            }
            case "liveApi/team/list": {
                int manager = p.i("userId");
                // Each member is reduced to id, name and phone.
                return ok(team.stream().filter(t -> t[0] == manager).map(t -> users.get(t[1]))
                        .map(u -> map("id", u.get("id"), "name", u.get("name"), "phone", u.get("phone"))).collect(Collectors.toList()));
            }
            case "liveApi/team/delete": {
                int manager = p.i("managerUserId"), member = p.i("memberUserId");
                return team.removeIf(t -> t[0] == manager && t[1] == member) ? ok(null) : fail("成员不存在");
            }
            case "liveApi/busiData/creareConsumeRecord": {
                // Package and parts orders belong to no room, so newOrder stores liveId 0 and an
                // empty room name.
                Map<String, Object> order = newOrder(p.i("userId"), null, p.d("money"), p.i("orderType"));
                for (String k : Arrays.asList("packageType", "mobileInterface", "cameraInterface", "cameraStandType", "cameraPartsNum"))
                    order.put(k, num(p.s(k)));
                for (String k : Arrays.asList("address", "region", "phone", "person")) order.put(k, p.s(k));
                order.put("liveName", Integer.valueOf(1).equals(order.get("orderType")) ? "直播套餐" : "直播配件");
                return ok(order);
            }
            case "liveApi/consumeRecord/list": {
                int userId = p.i("userId");
                List<Map<String, Object>> mine = orders.values().stream().filter(o -> o.get("userId").equals(userId)).collect(Collectors.toList());
                // orders keeps creation order, so reversing lists the newest first before paging.
                Collections.reverse(mine);
                return ok(page(mine, p));
            }
            case "liveApi/consumeRecord/historyConsume": {
                int userId = p.i("userId");
                // Totals only paid orders (state 1); none gives 0.0.
                return ok(orders.values().stream().filter(o -> o.get("userId").equals(userId) && o.get("state").equals(1))
                        .mapToDouble(o -> ((Number) o.get("money")).doubleValue()).sum());
            }
            case "liveApi/inviBonus/list": {
                int userId = p.i("userId");
                List<Map<String, Object>> mine = bonuses.stream().filter(b -> b.get("inviterId").equals(userId)).collect(Collectors.toList());
                // wait sums the unpaid bonuses (state 0) and history the paid ones (state 1); the
                // Double casts hold because markPaid stores money as a double.
                double wait = mine.stream().filter(b -> b.get("state").equals(0)).mapToDouble(b -> (Double) b.get("money")).sum();
                double history = mine.stream().filter(b -> b.get("state").equals(1)).mapToDouble(b -> (Double) b.get("money")).sum();
                // Both totals are written into each stored bonus record itself, and repeated in
                // other_data as [wait, history].
                mine.forEach(b -> { b.put("waitAccount", wait); b.put("historyAccount", history); });
                Map<String, Object> answer = ok(mine);
                answer.put("other_data", Arrays.asList(wait, history));
                return answer;
            }
            case "api/pay/wx/preOrder": return wxPreOrder(p);
            case "api/pay/ali/getAppOrderStr": return aliOrder(p);
            case "api/pay/ali/query": {
                Map<String, Object> order = orders.get(p.s("orderNo"));
                if (order == null) return fail("订单不存在");
                // Paid orders come back whole; an unpaid one fails so the app can poll until
                // markPaid runs.
                return order.get("state").equals(1) ? ok(order) : fail("订单未支付");
            }
            // Unlisted paths return null, which handle answers with 404.
            default: return null;
        }
    }

    private Object sendCode(Params p) {
        String phone = p.s("phone");
        // The phone must be 11 digits starting with 1.
        if (!phone.matches("1\\d{10}")) return fail("手机号格式错误");
        // Zero-padded to six digits, e.g. 4217 becomes "004217"; a new send replaces the phone's
        // earlier code.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        // The code is only printed; tests read it back with codeFor.
        System.out.println("Stand-in server: verification code for " + phone + " is " + code);
        return ok(null);
    }

    private boolean checkCode(Params p) {
        // A missing code never equals the sent text, so a phone with no code fails; a wrong code
        // is kept for another try, a right one is used up.
        if (!p.s("vcode").equals(codes.get(p.s("phone")))) return false;
        codes.remove(p.s("phone"));
        return true;
    }

    private Map<String, Object> userByPhone(String phone) {
        return find(users.values(), u -> u.get("phone").equals(phone));
    }

    private Map<String, Object> newUser(String phone) {
        // Invitation codes of the existing users, so the new code never repeats one.
        Set<Object> taken = users.values().stream().map(u -> u.get("selfInvitationCode")).collect(Collectors.toSet());
        String code;
        do {
            // The number is between 100000 and 999999 and written in base 36, giving four
            // characters: 100000 is "255S" and 999999 is "LFLR".
            code = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
        } while (taken.contains(code));
        int id = nextId++;
        Map<String, Object> user = map("id", id, "phone", phone, "name", "", "headImg", "", "province", "", "city", "",
                "rolePackageYearState", 0, "thirdLoginUserId", null, "alipayAccount", null, "alipayUserName", null,
                "selfInvitationCode", code, "usedInvitationCode", null, "createTime", System.currentTimeMillis());
        users.put(id, user);
        return user;
    }

    private Map<String, Object> signedIn(Map<String, Object> user) {
        // Every sign-in makes a new random token, replacing the user's earlier one in tokens.
        tokens.put((Integer) user.get("id"), UUID.randomUUID().toString());
        return ok(user);
    }

    private Object login(Params p) {
        // loginType 5 signs in with a room's liveToken, 2 with a code plus a third-party id, and
        // anything else (default "0") with a code for a registered phone.
        String type = p.has("loginType") ? p.s("loginType") : "0";
        Map<String, Object> user = userByPhone(p.s("phone"));
        if (type.equals("5")) {
            // A liveToken sign-in needs no code; it creates a user for the phone if none exists.
            if (p.s("liveToken").isEmpty() || find(rooms.values(), r -> p.s("liveToken").equals(r.get("liveToken"))) == null)
                return fail("直播口令错误");
            return signedIn(user != null ? user : newUser(p.s("phone")));
        }
        // The code is checked and used up before knowing whether the phone is registered, so a
        // retry after "not registered" needs a new code.
        if (!checkCode(p)) return fail("验证码错误");
        if (type.equals("2")) {
            if (user == null) user = newUser(p.s("phone"));
            // A third-party sign-in creates a missing user and links the id, replacing any earlier
            // link.
            user.put("thirdLoginUserId", p.s("thirdLoginUserId"));
        }
        return user == null ? fail("该手机号未注册") : signedIn(user);
    }

    private Object register(Params p) {
        // Both checks come before checkCode so a duplicate phone or bad invitation code fails
        // without spending the verification code.
        if (userByPhone(p.s("phone")) != null) return fail("该手机号已注册");
        Map<String, Object> inviter = p.has("agentInvitationCode")
                ? find(users.values(), u -> u.get("selfInvitationCode").equals(p.s("agentInvitationCode"))) : null;
        if (p.has("agentInvitationCode") && inviter == null) return fail("邀请码无效");
        if (!checkCode(p)) return fail("验证码错误");
        Map<String, Object> user = newUser(p.s("phone"));
        for (String k : Arrays.asList("name", "province", "city")) user.put(k, p.s(k));
        // The inviter's own code is stored as the new user's used code, which markPaid later
        // follows to credit the inviter.
        if (inviter != null) user.put("usedInvitationCode", inviter.get("selfInvitationCode"));
        return signedIn(user);
    }

    private Object saveRoom(Params p) {
        Map<String, Object> user = users.get(p.i("userId"));
        // An id sent means an edit: the user must exist, then the room; no id means a new room.
        Map<String, Object> room = p.has("id") ? rooms.get(p.i("id")) : null;
        if (user == null) return fail("用户不存在");
        if (p.has("id") && room == null) return fail("直播间不存在");
        if (room == null) {
            room = map("id", nextId, "createTime", System.currentTimeMillis(), "payState", 0, "state", 0, "isTestRoom", 0,
                    "viewNum", 0, "viewNumBigPic", 0, "downloadNum", 0, "startTime", 0L, "endTime", 0L, "startTimeStr", "",
                    "endtimeStr", "", "yuyueId", null, "tags", new ArrayList<>(), "flows", new ArrayList<>(), "sponsors", new ArrayList<>());
            for (String k : ROOM_TEXT) room.put(k, "");
            for (String k : ROOM_NUMS) if (!k.equals("yuyueId")) room.put(k, 0);
            // The key nextId++ gives the same value already stored as the room's id.
            rooms.put(nextId++, room);
        }
        int liveId = (Integer) room.get("id");
        // sent rather than has, so an empty value clears a text field.
        for (String k : ROOM_TEXT) if (p.sent(k)) room.put(k, p.s(k));
        for (String k : ROOM_NUMS) if (num(p.s(k)) != null) room.put(k, num(p.s(k)));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each time is parsed as "yyyy-MM-dd HH:mm:ss"; on success both the epoch milliseconds and
        // the text as sent are stored.
        for (String[] k : new String[][]{{"startTime", "startTimeStr"}, {"endTime", "endtimeStr"}}) {
            try {
                room.put(k[0], format.parse(p.s(k[0])).getTime());
                room.put(k[1], p.s(k[0]));
            } catch (Exception notADate) {
                // "null" or absent: the stored time stays
            }
        }
        // Tags are rebuilt only when asked; a tag whose name was already present keeps its id, so
        // images tagged with it stay linked, and ord numbers them from 1 in the new order.
        if (p.s("isNeedUpdateTag").equals("1")) {
            List<Map<String, Object>> old = list(room.get("tags")), tags = new ArrayList<>();
            for (Map<String, String> t : p.indexed("tagList")) {
                Map<String, Object> same = find(old, o -> o.get("tagName").equals(t.get("tagName")));
                tags.add(map("id", same != null ? same.get("id") : nextId++, "liveId", liveId, "tagName", t.get("tagName"), "ord", tags.size() + 1));
            }
            room.put("tags", tags);
        }
        // Flows and sponsors are rebuilt with fresh ids each time, and only when their flag is
        // "1".
        if (p.s("isNeedUpdateFlow").equals("1")) {
            List<Map<String, Object>> flows = new ArrayList<>();
            for (Map<String, String> f : p.indexed("flows"))
                flows.add(map("id", nextId++, "liveId", liveId, "name", f.get("name"), "timeStr", f.get("timeStr"), "dayStr", f.get("dayStr"), "ord", flows.size() + 1));
            room.put("flows", flows);
        }
        if (p.s("isNeedUpdateSponsor").equals("1")) {
            List<Map<String, Object>> sponsors = new ArrayList<>();
            for (Map<String, String> s : p.indexed("sponsors"))
                sponsors.add(map("id", nextId++, "liveId", liveId, "img", s.get("img"), "url", s.get("url")));
            room.put("sponsors", sponsors);
        }
        String orderNo = "";
        double price = p.d("price");
        // A user with the yearly package gets the room paid at once; otherwise a positive price
        // (e.g. "¥300" reads 300) makes an orderType 0 order for this room, and a zero price
        // leaves payState as it was.
        if (user.get("rolePackageYearState").equals(1)) room.put("payState", 1);
        else if (price > 0) {
            orderNo = (String) newOrder((Integer) user.get("id"), liveId, price, 0).get("no");
            room.put("orderNo", orderNo);
        }
        return ok(map("id", liveId, "orderNo", orderNo));
    }

    private Map<String, Object> roomView(Map<String, Object> room) {
        // A copy, so the counts and the extra key added here never reach the stored room.
        Map<String, Object> view = new LinkedHashMap<>(room);
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map<String, Object> tag : list(room.get("tags"))) {
            Map<String, Object> t = new LinkedHashMap<>(tag);
            // Counts the images whose tagId matches this tag, across all rooms.
            t.put("photoCount", images.values().stream().filter(i -> tag.get("id").equals(i.get("tagId"))).count());
            tags.add(t);
        }
        view.put("tags", tags);
        // The sponsors also go out under "Sponsors" with a capital S; the same list appears under
        // both keys.
        view.put("Sponsors", room.get("sponsors"));
        return view;
    }

    /** A room as the list hands it: without tags, flows and sponsors, which editing adds from live/info. */
    private Map<String, Object> listedRoom(Map<String, Object> room) {
        Map<String, Object> view = roomView(room);
        // Removes all four keys from the copy; the stored room keeps its lists.
        view.keySet().removeAll(Arrays.asList("tags", "flows", "sponsors", "Sponsors"));
        return view;
    }

    private Object imageUploaded(Params p) {
        int liveId = p.i("liveId");
        String name = p.s("originName");
        if (!rooms.containsKey(liveId)) return fail("直播间不存在");
        // The callback is accepted only once the OSS upload exists under exactly that key.
        if (!files.containsKey(name)) return fail("文件未上传");
        Map<String, Object> image = find(images.values(), m -> m.get("liveId").equals(liveId) && m.get("originName").equals(name));
        // A repeat callback for the same room and key updates the existing image instead of adding
        // one; new images start shown (showStateFromApp 1).
        if (image == null) images.put(nextId, image = map("id", nextId++, "liveId", liveId, "originName", name, "showStateFromApp", 1));
        // These are stored as the strings sent, "" when absent; only tagId is turned into a
        // number, or null.
        for (String k : Arrays.asList("fileSize", "uploadTime", "imgWidth", "imgHeight", "uploadUserId", "isNeedWatermark", "wordSearchFlag", "faceSearchFlag"))
            image.put(k, p.s(k));
        image.put("tagId", num(p.s("tagId")));
        return ok(map("id", image.get("id"), "showImageCount", shownCount(liveId)));
    }

    private long shownCount(int liveId) {
        // Counts the room's images with showStateFromApp equal to 1.
        return images.values().stream().filter(m -> m.get("liveId").equals(liveId) && m.get("showStateFromApp").equals(1)).count();
    }

    /** Sets field on the images named by imageIds (repeated or comma separated) or id; a null field deletes them. */
    private Object updateImages(Params p, String field, Integer value) {
        List<Integer> ids = new ArrayList<>();
        // Ids come from imageIds, else id; each value may hold several ids separated by commas,
        // and ids that are not numbers or not stored are dropped, e.g. "5,9,x" with only 5 stored
        // gives [5].
        for (String s : p.all(p.has("imageIds") ? "imageIds" : "id"))
            for (String one : s.split(",")) if (num(one) != null && images.containsKey(num(one))) ids.add(num(one));
        if (ids.isEmpty() || field != null && value == null) return fail("图片不存在");
        for (Integer id : ids) {
            if (field == null) images.remove(id);
            else images.get(id).put(field, value);
        }
        // The answer is how many images were changed or removed.
        return ok(ids.size());
    }

    private Object sendPrint(Params p) {
        Map<String, Object> image = images.get(p.i("imageId"));
        if (image == null) return fail("图片不存在");
        // The print request can also change the image's shown state when it sends one.
        if (num(p.s("showStateFromApp")) != null) image.put("showStateFromApp", num(p.s("showStateFromApp")));
        String key = (String) image.get("originName");
        Integer copies = num(p.s("printNum"));
        // printNum defaults to 1 copy; fileName is the last segment of the key, and both picture
        // URLs point at the stored upload.
        Map<String, Object> print = map("id", nextId, "liveId", image.get("liveId"), "imageId", image.get("id"), "state", 0,
                "printNum", copies == null ? 1 : copies, "fileName", key.substring(key.lastIndexOf('/') + 1),
                "imgMin", url() + "files/" + key, "img", url() + "files/" + key);
        prints.put(nextId++, print);
        // Pushes the new job at once, so connected clients see it waiting before the printer picks
        // it up.
        setPrintState((Integer) print.get("id"), 0);
        return ok(print);
    }

    private Map<String, Object> issueCredentials() {
        // The key id is "STS." plus 16 hex characters and the secret 32; the token is Base64 of a
        // random UUID.
        String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String token = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        // Credentials stay valid for one hour from issue.
        long expiration = System.currentTimeMillis() + 3600 * 1000;
        // Stored in the order ossPut reads them: secret, token, expiry.
        credentials.put(id, new String[]{secret, token, String.valueOf(expiration)});
        return map("AccessKeyId", id, "AccessKeySecret", secret, "SecurityToken", token, "Expiration", expiration);
    }

    private Object videoList(int liveId) {
        // Integer.valueOf(liveId).equals tolerates videos saved with a null liveId.
        List<Map<String, Object>> mine = videos.values().stream().filter(v -> Integer.valueOf(liveId).equals(v.get("liveId"))).collect(Collectors.toList());
        // The first video of type "0" is the room's main video and is left out of the videos list;
        // with none, liveVideo is null.
        Map<String, Object> head = find(mine, v -> "0".equals(v.get("type")));
        return ok(map("liveVideo", head, "videos", mine.stream().filter(v -> v != head).collect(Collectors.toList())));
    }

    private Map<String, Object> newOrder(Integer userId, Integer liveId, double money, Integer orderType) {
        // The order number is the current time to the second followed by the shared counter padded
        // to four digits, e.g. id 42 adds "0042"; the counter keeps numbers made in the same
        // second apart.
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextId);
        Map<String, Object> room = liveId == null ? null : rooms.get(liveId);
        Map<String, Object> order = map("id", nextId++, "no", no, "userId", userId, "liveId", liveId == null ? 0 : liveId,
                "liveName", room == null ? "" : room.get("name"), "orderType", orderType, "state", 0, "money", money,
                "createTime", System.currentTimeMillis(), "liveStartTime", room == null ? 0L : room.get("startTime"),
                "packageYearStartTime", 0L, "packageYearEndTime", 0L);
        orders.put(no, order);
        return order;
    }

    private Object wxPreOrder(Params p) throws Exception {
        Map<String, Object> order = orders.get(p.s("orderNo"));
        if (order == null) return fail("订单不存在");
        if (order.get("state").equals(1)) return fail("订单已支付");
        // A TreeMap sorts the keys, so the signed text lists them alphabetically: appid, noncestr,
        // package, partnerid, prepayid, timestamp.
        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", gateways.get("wxAppId"));
        pay.put("partnerid", gateways.get("wxMchId"));
        pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        pay.put("package", "Sign=WXPay");
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String content = pay.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        Map<String, Object> data = new LinkedHashMap<>(pay);
        // The timestamp is signed as text but sent as a number of seconds.
        data.put("timestamp", Long.parseLong(pay.get("timestamp")));
        // The sign is the upper-case hex MD5 of the sorted pairs followed by "&key=" and the
        // merchant key.
        data.put("sign", hex(MessageDigest.getInstance("MD5").digest((content + "&key=" + gateways.get("wxKey")).getBytes(StandardCharsets.UTF_8))).toUpperCase());
        // outTradeNo is added after signing, so it is not part of the signed text.
        data.put("outTradeNo", order.get("no"));
        return ok(data);
    }

    private Object aliOrder(Params p) throws Exception {
        Map<String, Object> order = orders.get(p.s("orderNo"));
        if (order == null) return fail("订单不存在");
        if (order.get("state").equals(1)) return fail("订单已支付");
        Map<String, String> pay = new TreeMap<>();
        pay.put("app_id", gateways.get("aliAppId"));
        // total_amount is the price text exactly as sent; an empty orderTitle makes the subject
        // "订单" plus the order number.
        pay.put("biz_content", gson.toJson(map("out_trade_no", order.get("no"), "total_amount", p.s("price"),
                "subject", p.s("orderTitle").isEmpty() ? "订单" + order.get("no") : p.s("orderTitle"), "body", p.s("description"))));
        pay.put("charset", "utf-8");
        pay.put("method", "alipay.trade.app.pay");
        pay.put("sign_type", "RSA2");
        pay.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        pay.put("version", "1.0");
        String content = pay.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        // The sign is Base64 of SHA-256 over the sorted pairs with the key appended; adding it to
        // the TreeMap places it among the other keys in sorted order.
        pay.put("sign", Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest((content + gateways.get("aliKey")).getBytes(StandardCharsets.UTF_8))));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet())
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        return ok(s.toString());
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object data) {
        // Every app answer uses this envelope: ret_flag 1 for success with the result in data.
        return map("ret_flag", 1, "ret_msg", "成功", "data", data);
    }

    private static Map<String, Object> fail(String message) {
        // Failures carry ret_flag 0, the message in ret_msg and null data.
        return map("ret_flag", 0, "ret_msg", message, "data", null);
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, Params p) {
        // pageNo is at least 1; pageSize defaults to 10 and is at least 1.
        int pageNo = Math.max(1, p.has("pageNo") ? p.i("pageNo") : 1);
        int size = p.has("pageSize") ? Math.max(1, p.i("pageSize")) : 10;
        // Example: 23 items with pageNo 3 and size 10 start at 20 and return the last 3; pageNo 5
        // starts at min(23, 40) = 23 and returns none, while totalCount stays 23.
        int from = Math.min(all.size(), (pageNo - 1) * size);
        return map("result", all.subList(from, Math.min(all.size(), from + size)), "totalCount", all.size(), "pageNo", pageNo, "pageSize", size);
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value; insertion order is kept, so the JSON fields come out
        // in the order given.
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) o;
    }

    private static <T> T find(Collection<T> items, Predicate<T> test) {
        // Returns the first match in the collection's iteration order, which for the LinkedHashMap
        // values here is oldest first, or null when none matches.
        for (T item : items) if (test.test(item)) return item;
        return null;
    }

    static Integer num(String s) {
        try {
            // Trims and parses as an integer, so "000042" reads 42 and " 7 " reads 7; null or
            // anything else gives null.
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // Two lower-case hex digits per byte; Formatter treats a negative byte as unsigned, so -1
        // gives "ff".
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    /** A request's parameters, from the query string and the form body alike. */
    static class Params {
        /**
         * Each key maps to every value it was sent with, query values before body values.
         */
        final Map<String, List<String>> values;

        Params(Map<String, List<String>> values) {
            this.values = values;
        }

        /**
         * True for any key sent, even with an empty value, which lets callers clear a field.
         */
        boolean sent(String k) {
            return values.containsKey(k);
        }

        /**
         * True only for a key sent with a first value that is neither empty nor "null".
         */
        boolean has(String k) {
            return values.containsKey(k) && !s(k).isEmpty() && !s(k).equals("null");
        }

        /**
         * The first value sent, or "" when the key is absent.
         */
        String s(String k) {
            return values.containsKey(k) ? values.get(k).get(0) : "";
        }

        List<String> all(String k) {
            return values.getOrDefault(k, Collections.emptyList());
        }

        /** Zero-padded ids ("000042") read as numbers; absent or not a number reads -100, like the app's "no user". */
        int i(String k) {
            // Absent, "null" or non-numeric values all read -100, which never matches a stored id.
            Integer n = num(s(k));
            return n == null ? -100 : n;
        }

        double d(String k) {
            try {
                // A "¥" sign is removed before parsing, so "¥12.5" reads 12.5; absent or
                // non-numeric reads 0.
                return Double.parseDouble(s(k).replace("¥", ""));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Groups keys like videos[2].name into one map per index, in index order. */
        List<Map<String, String>> indexed(String prefix) {
            TreeMap<Integer, Map<String, String>> rows = new TreeMap<>();
            for (String k : values.keySet()) {
                // Only keys of the form prefix[index].field count, e.g. videos[2].name.
                if (!k.startsWith(prefix + "[") || !k.contains("].")) continue;
                // An index that is not a number skips the key; the TreeMap sorts numerically, so
                // index 10 comes after 2.
                Integer index = num(k.substring(prefix.length() + 1, k.indexOf("].")));
                // The field is the text after "].", and its value is the first one sent for the
                // full key.
                if (index != null) rows.computeIfAbsent(index, x -> new HashMap<>()).put(k.substring(k.indexOf("].") + 2), s(k));
            }
            return new ArrayList<>(rows.values());
        }
    }
}
