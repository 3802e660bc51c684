// Local replacement for the app's backend server (the real one cannot be had): an HTTPS server
// on this machine with in-memory state, the catalogue read from one data file, and test hooks.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The server: routing by path, the JSON envelope, the session lookup, media, and the shared state.
 * Endpoints live in the *Api classes; every call runs under this object's lock.
 */
public class Backend {
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastDone;
    /** Base of every absolute URL this server hands out. */
    static final String HOST = "https://app-server.example/";
    private static final int PAGE_SIZE = 10;
    /** Endpoints that need no session. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("userApp/loginCode", "userApp/login",
            "userApp/registerLicense", "userApp/aboutUs", "systemApp/andInfo", "coach/assignPlan"));
    private static Backend instance;

    interface Api {
        Object call(Call c);
    }

    /** An error reply: its message is shown to the user. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }

        Fail(String msg) {
            this(1, msg);
        }
    }

    /** One page of a paged list. */
    static class Paged {
        final List<?> list;
        final int totalPage;

        Paged(List<?> all, Call c) {
            int page = (int) Math.max(1, c.num("currentPage"));
            int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
            list = new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
            totalPage = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random random = new SecureRandom();
    private final Map<String, Api> routes = new HashMap<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    private final HttpsServer server;

    // State, guarded by this.
    Map<String, Object> cat;
    final Map<Long, Map<String, Object>> stores = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> loops = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    Map<String, Object> version;
    final Map<String, String> failing = new HashMap<>();
    private volatile String lastMedia;
    long seq;
    private long dayOffset;

    private Backend() throws Exception {
        System.setProperty("java.awt.headless", "true");
        reset();
        UserApi.register(this);
        MsgApi.register(this);
        TrainApi.register(this);
        InfoApi.register(this);
        ShopApi.register(this);
        RecordApi.register(this);
        int port = Integer.getInteger("backend.port", 443);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("backend.host", "127.0.0.1")), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend();
            } catch (Exception e) {
                throw new IllegalStateException("backend server failed to start", e);
            }
        }
        return instance;
    }

    public void stop() {
        synchronized (Backend.class) {
            server.stop(0);
            if (instance == this) {
                instance = null;
            }
        }
    }

    public static void main(String[] args) {
        Backend b = start();
        System.out.println("backend listening on https:/" + b.server.getAddress() + "/");
    }

    void on(String path, Api api) {
        routes.put(path, api);
    }

    private static SSLContext ssl() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/server.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("files/") || path.startsWith("media/")) {
                media(ex, path);
            } else if (path.startsWith("share/")) {
                send(ex, 200, "text/html; charset=utf-8", sharePage(path).getBytes(StandardCharsets.UTF_8));
            } else {
                Call c = new Call(ex);
                send(ex, 200, "application/json; charset=utf-8", reply(path, c).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            lastDone = System.nanoTime();
            inFlight.decrementAndGet();
        }
    }

    private synchronized String reply(String path, Call c) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            Api api = routes.get(path);
            if (api == null) {
                throw new Fail(404, "接口不存在");
            }
            if (failing.containsKey(path)) {
                throw new Fail(500, failing.remove(path));
            }
            if (!OPEN.contains(path)) {
                c.user = sessions.get(c.str("loginKey"));
                if (c.user == null) {
                    throw new Fail(401, "请先登录");
                }
            }
            Object result = api.call(c);
            out.put("code", 0);
            if (result instanceof String) {
                out.put("msg", result);
                out.put("result", result);
            } else if (result instanceof Paged) {
                out.put("msg", "成功");
                out.put("result", obj("list", ((Paged) result).list));
                out.put("page", obj("totalPage", ((Paged) result).totalPage));
            } else {
                out.put("msg", "成功");
                out.put("result", result);
            }
        } catch (Fail f) {
            out.clear();
            out.put("code", f.code);
            out.put("msg", f.getMessage());
        }
        return gson.toJson(out);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }

    /** Uploads under /files/, generated pictures and videos under /media/. */
    private void media(HttpExchange ex, String path) throws IOException {
        lastMedia = path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        byte[] data;
        String type;
        if (path.startsWith("files/")) {
            data = files.get(name);
            type = "image/jpeg";
        } else if (ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")) {
            String format = ext.equals("jpeg") ? "jpg" : ext;
            data = pictures.computeIfAbsent(name, n -> picture(n, format));
            type = "image/" + (format.equals("jpg") ? "jpeg" : format);
        } else {
            data = new byte[32 * 1024];
            new Random(name.hashCode()).nextBytes(data);
            type = ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, data);
        }
    }

    /** A small solid-colour picture whose colour follows from the name. */
    private static byte[] picture(String name, String format) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF).brighter());
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The share link's page: share/&lt;uid&gt;.html shows that user's training totals. */
    private synchronized String sharePage(String path) {
        String id = path.replaceAll("\\D", "");
        User u = null;
        for (User x : users) {
            if (String.valueOf(x.uid).equals(id)) {
                u = x;
            }
        }
        String body = u == null ? "<p>暂无记录</p>"
                : "<h3>" + u.nick + "的训练记录</h3><p>累计训练 " + RecordApi.totalDays(u) + " 天，共 "
                + RecordApi.totalMinutes(u) + " 分钟</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>训练记录</title></head><body>" + body
                + "</body></html>";
    }

    // ---- shared state helpers ----

    LocalDate today() {
        return LocalDate.now().plusDays(dayOffset);
    }

    String now() {
        return LocalDateTime.now().plusDays(dayOffset).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User existing(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    Map<String, Object> store(long id) {
        Map<String, Object> s = stores.get(id);
        if (s == null) {
            throw new Fail("门店不存在");
        }
        return s;
    }

    String storeName(User u) {
        return u.storeId == 0 ? "" : str(store(u.storeId).get("name"));
    }

    /** Makes and keeps a 6-digit code for the phone and prints it (the SMS gateway's part). */
    void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
    }

    /** Checks a code sent to the phone; a code is good for one use. */
    void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            throw new Fail("验证码错误");
        }
        codes.remove(phone);
    }

    /** Keeps the uploaded JPEG part and returns its URL. */
    String upload(Call c, String part) {
        byte[] data = c.files.get(part);
        if (data == null || data.length == 0) {
            throw new Fail("请选择图片");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        files.put(name, data);
        return HOST + "files/" + name;
    }

    void message(User u, int type, long storeId, String title, String content) {
        User.Msg m = new User.Msg();
        m.id = ++seq;
        m.type = type;
        m.storeId = storeId;
        m.title = title;
        m.content = content;
        m.time = now();
        u.messages.add(0, m);
    }

    /** Joins the user to a store (the store counts one more member). */
    void join(User u, long storeId) {
        Map<String, Object> s = store(storeId);
        if (u.storeId != storeId) {
            u.storeId = storeId;
            s.put("userNum", num(s.get("userNum")) + 1);
        }
    }

    /** The coach's action: gives a user at stat 5 the plan of the data file (stat 6). */
    String assign(User u) {
        if (u.stat != 5) {
            throw new Fail("用户尚未完成问卷，不能分配计划");
        }
        u.planStart = today();
        u.stat = 6;
        message(u, 2, u.storeId, "训练计划已制定", "教练已为您制定好训练计划，快去开始训练吧");
        return "已分配训练计划";
    }

    String inviteUser(User u, long storeId) {
        store(storeId);
        u.invitations.add(new long[] {++seq, storeId});
        return "已发送邀请";
    }

    // ---- test hooks ----

    /** The last SMS code generated for the phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The coach gives the user the plan from the data file: stat 5 → 6. */
    public synchronized void assignPlan(String phone) {
        assign(existing(phone));
    }

    /** A store invites the user (shown by trainApp/indexStat until answered). */
    public synchronized void invite(String phone, long storeId) {
        inviteUser(existing(phone), storeId);
    }

    /** Sets the user's training tab stat (no app call sets stat 3, app membership to open). */
    public synchronized void setStat(String phone, int stat) {
        existing(phone).stat = stat;
    }

    /** Confirms a pending WeChat order and grants what it bought. */
    public synchronized void setPaid(String orderCode) {
        ShopApi.paid(this, orderCode);
    }

    /** The code of the user's last WeChat order, or null. */
    public synchronized String lastOrder(String phone) {
        long uid = existing(phone).uid;
        String code = null;
        for (Map<String, Object> o : orders.values()) {
            if (num(o.get("uid")) == uid) {
                code = str(o.get("code"));
            }
        }
        return code;
    }

    /** What systemApp/andInfo answers; andVersion "" means no update. */
    public synchronized void setVersion(String andVersion, String andName, String description, String andDown) {
        version = obj("andVersion", andVersion, "andName", andName, "andUpdateDescription", description,
                "andDown", andDown);
    }

    /** Sends the user a message: type 1 system, 2 from the user's store. */
    public synchronized void sendMessage(String phone, int type, String title, String content) {
        User u = existing(phone);
        message(u, type, type == 2 ? u.storeId : 0, title, content);
    }

    /** Moves the server's clock on by whole days (the plan's day follows it). */
    public synchronized void advanceDays(int days) {
        dayOffset += days;
    }

    /** The stored profile and state of a user, or null. */
    public synchronized Map<String, Object> user(String phone) {
        User u = userByPhone(phone);
        if (u == null) {
            return null;
        }
        Map<String, Object> m = UserApi.bean(this, u);
        m.put("loginKey", u.loginKey);
        m.put("isNewUser", u.isNewUser);
        m.put("stat", u.stat);
        m.put("planStart", u.planStart == null ? "" : u.planStart.toString());
        m.put("invitations", u.invitations.size());
        m.put("records", u.records.size());
        for (int i = 1; i <= 4; i++) {
            m.put("info" + i, u.info.get(i));
        }
        return m;
    }

    /** Feedback sent with adviceApp/add: phone, content, time. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The next call to the endpoint fails with this message, as a server error would. */
    public synchronized void failNext(String path, String msg) {
        failing.put(path, msg);
    }

    /** The path of the last file asked for under /files/ or /media/, or null. */
    public String lastMedia() {
        return lastMedia;
    }

    /** True when no request is under way and none has ended in the last 200 ms. */
    public boolean idle() {
        return inFlight.get() == 0 && System.nanoTime() - lastDone > 200_000_000L;
    }

    /** Clears every user and all state, and reads the catalogue again. */
    public synchronized void reset() {
        String path = System.getProperty("backend.catalogue", "stubs/server/catalogue.json");
        Gson reader = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            cat = reader.fromJson(in, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read catalogue " + path, e);
        }
        stores.clear();
        for (Object s : list(cat.get("stores"))) {
            stores.put(num(map(s).get("id")), map(s));
        }
        loops.clear();
        for (Object l : list(cat.get("loops"))) {
            Map<String, Object> loop = map(l);
            loops.put(num(loop.get("id")), loop);
            fillMd5(map(loop.get("warm")));
            for (Object a : list(loop.get("actions"))) {
                fillMd5(map(map(a).get("action")));
            }
        }
        users.clear();
        sessions.clear();
        codes.clear();
        lastCodes.clear();
        orders.clear();
        feedback.clear();
        failing.clear();
        lastMedia = null;
        files.clear();
        seq = 0;
        dayOffset = 0;
        setVersion("", "", "", "");
    }

    /** Video md5 (the app's cache file name): the md5 of the path, "" without a video. */
    private static void fillMd5(Map<String, Object> video) {
        if (video != null && str(video.get("md5")).isEmpty()) {
            video.put("md5", str(video.get("path")).isEmpty() ? "" : md5(str(video.get("path"))));
        }
    }

    // ---- small data helpers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? Collections.emptyList() : (List<Object>) o;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static long num(Object o) {
        return (long) dbl(o);
    }

    static double dbl(Object o) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
