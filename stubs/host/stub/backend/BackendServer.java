/*
 * Stand-in for the app's backend, for tests and runs on this machine (not part of the app): a small
 * server on 127.0.0.1 port 80 (http) and 443 (https, keystore target/stubs.jks, key "stubs", whose
 * password is the system property javax.net.ssl.trustStorePassword) answering the /app paths (over
 * https only: a cleartext call gets 403), web pages and images of shared/SERVER-SPEC.md. Every placeholder host resolves to 127.0.0.1 through
 * stubs/hosts, so it routes by path only. This class is the HTTP side: parameters, the token check,
 * routing, the captcha image, the avatar upload and the pages; Store holds the data and statistics.
 *
 * A test or a run: BackendServer server = BackendServer.start(); ... server.outbox(),
 * server.lastSmsCode(phone), server.lastCaptcha(), server.setLatestVersion(...); server.stop().
 * On its own (from the project root, where target/stubs.jks is; ports 80 and 443 need root):
 *   java -cp <test classes>:<gson jar> -Djavax.net.ssl.trustStorePassword=... stub.backend.BackendServer
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer implements HttpHandler {

    /** The salt of StringUtil.getEncryptionContent. */
    private static final String SALT = "YOUR_SIGN_SALT";
    private static final String KEYSTORE = "target/stubs.jks";
    private static final String SESSION = "STUB_SESSION";
    private static final String CAPTCHA_PATH = "/app/authImage/image/";
    private static final String AVATAR_PATH = "/avatar/";

    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger avatarSeq = new AtomicInteger();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    /** Starts a server with an empty store on 127.0.0.1:80 and :443. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.listen();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[backend stand-in] listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        Thread.currentThread().join();
    }

    private void listen() throws IOException {
        System.setProperty("java.awt.headless", "true");
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this);
        http.setExecutor(executor);
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", this);
            https.setExecutor(executor);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        http.start();
        https.start();
    }

    private static SSLContext sslContext() throws IOException {
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (password == null) {
            throw new IllegalStateException("set -Djavax.net.ssl.trustStorePassword (the password of " + KEYSTORE + ")");
        }
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** Every SMS code and mail "sent", in order: "sms <phone> <code>" or "mail <email> <text>". */
    public List<String> outbox() {
        return store.outbox();
    }

    /** The latest SMS code sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** The text of the latest captcha image. */
    public String lastCaptcha() {
        return store.lastCaptcha();
    }

    /** Every feedback received, as "<owner> <contact> <content>". */
    public List<String> feedback() {
        return store.feedback();
    }

    /** The version that checkNewVersion offers to apps with a lower versionCode; none set: data null. */
    public void setLatestVersion(int code, String name, String content, String url) {
        store.setLatestVersion(code, name, content, url);
    }

    // ---------------------------------------------------------------- requests

    private static final class Req {
        String path, base, session;
        String rawQuery, rawForm;
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        boolean multipart;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req req = parse(ex);
            if (path.startsWith(CAPTCHA_PATH) || path.startsWith(AVATAR_PATH)) {
                byte[] image = store.image(path);
                if (image == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, image[0] == (byte) 0x89 ? "image/png" : image[0] == 'G' ? "image/gif" : "image/jpeg", image);
                }
            } else if (path.startsWith("/web/user/")) {
                String page = page(path, req.p);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/app/") && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/app/")) {
                api(ex, req);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Store.Fail f) {
            json(ex, f.code, null);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.base = (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "127.0.0.1" : host);
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        for (String header : cookies == null ? java.util.Collections.<String>emptyList() : cookies) {
            for (String c : header.split(";")) {
                if (c.trim().startsWith(SESSION + "=")) {
                    req.session = c.trim().substring(SESSION.length() + 1);
                }
            }
        }
        req.rawQuery = ex.getRequestURI().getRawQuery();
        addParams(req.p, req.rawQuery);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            req.rawForm = new String(body, StandardCharsets.ISO_8859_1);
            addParams(req.p, req.rawForm);
        } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            req.multipart = true;
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(req, body, m.group(1));
            }
        }
        return req;
    }

    private static void addParams(Map<String, String> p, String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) {
                p.putIfAbsent(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start += 2;
            int end = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || headerEnd < 0 || headerEnd > end) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, end);
            if (name.find()) {
                if (headers.toLowerCase().contains("filename=")) {
                    req.files.put(name.group(1), data);
                } else {
                    req.p.putIfAbsent(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- the /app paths

    private void api(HttpExchange ex, Req req) throws IOException {
        int code = 0;
        Object data = null;
        try {
            if (!req.path.equals("/app/authImage/generateCode") && !tokenOk(req)) {
                throw new Store.Fail(-3);
            }
            data = route(ex, req);
        } catch (Store.Fail f) {
            code = f.code;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = -1;
        }
        json(ex, code, data);
    }

    /** The reply envelope of every /app path: always status 200, {"code":..., "data":...}. */
    private void json(HttpExchange ex, int code, Object data) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("data", data);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Object route(HttpExchange ex, Req req) {
        Map<String, String> p = req.p;
        switch (req.path) {
            case "/app/user/loginByAccount": return store.loginByAccount(p);
            case "/app/user/register": return store.register(p);
            case "/app/user/registerByPhone": return store.registerByPhone(p);
            case "/app/user/thirdLogin": return store.thirdLogin(p);
            case "/app/user/updateUserInfo": return updateUserInfo(req);
            case "/app/user/retrievePassword": return store.retrievePassword(p, req.session);
            case "/app/user/resetPasswordByPhone": return store.resetPasswordByPhone(p);
            case "/app/user/bindAccount": return store.bindAccount(p);
            case "/app/user/bindEmail": return store.bindEmail(p);
            case "/app/user/bindPhone": return store.bindPhone(p);
            case "/app/sms/sendSMSCodeByRegister": return store.sendSms(p, "register");
            case "/app/sms/sendSMSCodeByResetPassword": return store.sendSms(p, "reset");
            case "/app/sms/sendSMSCodeByBindPhone": return store.sendSms(p, "bind");
            case "/app/authImage/generateCode": return generateCode(ex, req);
            case "/app/version/checkNewVersion": return store.checkNewVersion(p);
            case "/app/feedback/submitFeedback": return store.submitFeedback(p);
            case "/app/step/uploadStep": return store.upload(p, "step");
            case "/app/step/uploadConstantlySport": return store.uploadConstantlySport(p);
            case "/app/step/getStaticsStepByDay": return store.stepByDay(p);
            case "/app/step/getSportDetail": return store.sportDetail(p);
            case "/app/step/getStaticsStepByWeek": return store.stepByWeek(p);
            case "/app/step/getStaticsStepByMonth": return store.stepByMonth(p);
            case "/app/step/getRankingOfToday": return store.rankingOfToday(p);
            case "/app/sleep/uploadByNb201": return store.upload(p, "sleep");
            case "/app/sleep/getStaticsSleepByDay": return store.sleepByDay(p);
            case "/app/sleep/getSleepDetail": return store.sleepDetail(p);
            case "/app/sleep/getStaticsSleepByWeek": return store.sleepByPeriod(p, true);
            case "/app/sleep/getStaticsSleepByMonth": return store.sleepByPeriod(p, false);
            case "/app/sleep/getStaticsSleepByYesterday": return store.sleepYesterday(p);
            case "/app/heartRate/uploadHeartRate": return store.upload(p, "heart");
            case "/app/heartRate/getStaticsByDay": return store.heartByDay(p);
            case "/app/heartRate/getHeartRateDetail": return store.heartRateDetail(p);
            case "/app/heartRate/getStaticsByWeek": return store.heartByPeriod(p, true);
            case "/app/heartRate/getStaticsByMonth": return store.heartByPeriod(p, false);
            default: throw new Store.Fail(-1);
        }
    }

    /** StringUtil.getEncryptionContent: MD5 of the values before "token", in order, plus the salt. */
    private static boolean tokenOk(Req req) {
        Boolean ok = tokenOk(req.rawQuery);
        if (ok == null) {
            ok = tokenOk(req.rawForm);
        }
        return ok != null && ok;
    }

    private static Boolean tokenOk(String raw) {
        if (raw == null) {
            return null;
        }
        StringBuilder values = new StringBuilder();
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (decode(eq < 0 ? part : part.substring(0, eq)).equals("token")) {
                return md5(values + SALT).equalsIgnoreCase(value);
            }
            values.append(value);
        }
        return null;
    }

    private Object updateUserInfo(Req req) {
        String url = null;
        byte[] image = null;
        if (req.multipart) {
            image = req.files.get("headImage");
            if (image == null || image.length == 0) {
                throw new Store.Fail(-108);
            }
            String ext = imageExtension(image);
            if (ext == null) {
                throw new Store.Fail(-106);
            }
            url = AVATAR_PATH + req.p.get("userId") + "/" + avatarSeq.incrementAndGet() + ext;
        }
        Object user = store.updateUserInfo(req.p, url == null ? null : req.base + url);
        if (url != null) {
            store.putImage(url, image);
        }
        return user;
    }

    /** ".jpeg", ".png" or ".gif" after the file's signature, or null when it is no such image. */
    private static String imageExtension(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return ".jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return ".png";
        }
        return b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? ".gif" : null;
    }

    /** A new captcha for the caller's session (a cookie is set when it has none); data is its image URL. */
    private Object generateCode(HttpExchange ex, Req req) {
        if (req.session == null) {
            req.session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + req.session + "; Path=/");
        }
        String[] captcha = store.newCaptcha(req.session);
        String path = CAPTCHA_PATH + captcha[0] + ".png";
        store.putImage(path, captchaPng(captcha[1]));
        return req.base + path;
    }

    private static byte[] captchaPng(String text) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F0E6));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        Random r = new Random();
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + r.nextInt(80), 150 + r.nextInt(80), 150 + r.nextInt(80)));
            g.drawLine(r.nextInt(120), r.nextInt(44), r.nextInt(120), r.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(r.nextInt(110), r.nextInt(110), r.nextInt(110)));
            g.drawString(String.valueOf(text.charAt(i)), 10 + i * 26, 32 + r.nextInt(7) - 3);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- web pages

    private String page(String path, Map<String, String> p) {
        switch (path) {
            case "/web/user/userAgreementView":
                return html("User agreement",
                        "<p>By using this app and its bracelet you agree to these terms.</p>"
                        + "<p>The app stores your profile and the step, sleep and heart-rate records of your bracelet"
                        + " on our server, to show you your statistics. We do not sell your data.</p>"
                        + "<p>The values shown are estimates and no medical advice.</p>");
            case "/web/user/userGuideView":
                return html("User guide",
                        "<ol><li>Charge the bracelet and turn on Bluetooth.</li>"
                        + "<li>Open the Bracelet tab and bind your bracelet.</li>"
                        + "<li>Sign in to keep your records on the server.</li>"
                        + "<li>Home shows today's steps, sleep and heart rate; tap a card for the statistics.</li></ol>");
            case "/web/user/heartRateIntervalView": {
                int max = store.maxHeartRateOf(p.get("userId"));
                String[] names = {"Normal", "Fat burning", "Aerobic", "Anaerobic", "Extreme"};
                StringBuilder rows = new StringBuilder();
                for (int zone = 1; zone <= 5; zone++) {
                    int low = zone == 1 ? 0 : lowest(zone, max);
                    String high = zone == 5 ? "and above" : "to " + (lowest(zone + 1, max) - 1);
                    rows.append("<tr><td>").append(names[zone - 1]).append("</td><td>")
                            .append(low).append(' ').append(high).append(" bpm</td></tr>");
                }
                return html("Heart rate zones", "<p>Maximum heart rate (220 - age): " + max + " bpm.</p>"
                        + "<table border=\"1\"><tr><th>Zone</th><th>Heart rate</th></tr>" + rows + "</table>");
            }
            default:
                return null;
        }
    }

    /** The lowest heart rate in a zone. */
    private static int lowest(int zone, int max) {
        int bpm = 0;
        while (Store.zone(bpm, max) < zone) {
            bpm++;
        }
        return bpm;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- plumbing

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Store.Fail(-2);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
