/*
 * Stand-in for the app's backend, for tests and runs on this machine (not part of the app): the data
 * side of BackendServer. It keeps users, SMS codes, captchas and uploaded records in memory and
 * computes every statistic from the stored records (shared/SERVER-SPEC.md sections 1 and 3).
 * SMS and mail cannot be sent here: each one is added to the outbox instead.
 *
 * Settled where the spec leaves a doubt:
 * - records belong to "u<userId>" when userId is sent, else to "p<phoneId>"; an upload replaces the
 *   record of the same owner, bracelet (wearId) and time;
 * - a day's steps per bracelet are the larger of the hourly sum and the live total of
 *   uploadConstantlySport; active minutes are steps / 100 per hour, at most 60 an hour;
 * - weeks run Monday to Sunday; week and month values are per-day (per-night) averages of the days
 *   with data, except totalMileage, totalCalorie and the month's mileage and calorie (sums);
 * - a sleep segment belongs to the night ending on the day of (start + 12 h), i.e. the wake-up date;
 *   sleep types 2 deep, 3 awake, any other light; totalTime = deep + light;
 * - heart-rate zones: percent of (220 - age) below 60 normal, 60 fat-burn, 70 aerobic, 80 anaerobic,
 *   90 and up extreme; age from the birthday, 30 when unknown.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

final class Store {

    /** An app error: the reply carries this code. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("code " + code, null, false, false);
            this.code = code;
        }
    }

    static final class User {
        long id;
        String email, phone, password, nickname, avatar, birthday;
        int sex = 1, height = 170, weight = 60, activityTarget = 8000, registerType, unit = 1;
        String wechatId, wechatNickname, qqId, qqNickname, weiboNickname;
    }

    /** One uploaded record: steps (a step, b calorie, c mileage), live (same), sleep (a minutes, b type), heart (a bpm). */
    static final class Rec {
        final String wear;
        final LocalDateTime time;
        final int a, b, c;

        Rec(String wear, LocalDateTime time, int a, int b, int c) {
            this.wear = wear;
            this.time = time;
            this.a = a;
            this.b = b;
            this.c = c;
        }
    }

    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]");
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{5,15}");
    private static final int SMS_INTERVAL_S = 60, CODE_LIFE_S = 600;

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private long nextUserId = 10001;
    /** kind + owner -> (time|wear -> record), ordered by time. */
    private final Map<String, TreeMap<String, Rec>> records = new HashMap<>();
    /** phone|purpose -> {code, sent-at seconds}. */
    private final Map<String, Object[]> smsCodes = new HashMap<>();
    /** captcha id -> {code, session, issued-at seconds}. */
    private final Map<String, Object[]> captchas = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private Map<String, Object> latestVersion;
    private int latestVersionCode;
    private String lastCaptcha;

    // ---------------------------------------------------------------- outbox, images, version

    synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    synchronized String lastSmsCode(String phone) {
        String code = null;
        for (String line : outbox) {
            String[] f = line.split(" ");
            if (f[0].equals("sms") && f[1].equals(phone)) {
                code = f[2];
            }
        }
        return code;
    }

    synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    private void send(String line) {
        outbox.add(line);
        System.out.println("[backend stand-in] " + line);
    }

    synchronized void putImage(String path, byte[] bytes) {
        images.put(path, bytes);
    }

    synchronized byte[] image(String path) {
        return images.get(path);
    }

    synchronized void setLatestVersion(int code, String name, String content, String url) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionName", name);
        v.put("content", content);
        v.put("url", url);
        latestVersion = v;
        latestVersionCode = code;
    }

    synchronized Object checkNewVersion(Map<String, String> p) {
        int current = num(p, "versionCode");
        return latestVersion != null && latestVersionCode > current ? latestVersion : null;
    }

    synchronized Object submitFeedback(Map<String, String> p) {
        feedback.add(owner(p) + " " + p.get("contact") + " " + need(p, "content"));
        return null;
    }

    // ---------------------------------------------------------------- accounts

    synchronized Object loginByAccount(Map<String, String> p) {
        String account = need(p, "account");
        String password = need(p, "password");
        User u = null;
        for (User x : users.values()) {
            if (account.equalsIgnoreCase(x.email) || account.equals(x.phone)) {
                u = x;
            }
        }
        if (u == null) {
            throw new Fail(-107);
        }
        if (!password.equalsIgnoreCase(u.password)) {
            throw new Fail(-103);
        }
        return userInfo(u);
    }

    synchronized Object register(Map<String, String> p) {
        String email = need(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            throw new Fail(-101);
        }
        if (byEmail(email) != null) {
            throw new Fail(-102);
        }
        User u = newUser(1, p.get("nickname"));
        u.email = email;
        u.password = need(p, "password");
        return userInfo(u);
    }

    synchronized Object registerByPhone(Map<String, String> p) {
        String phone = phone(p, "phoneNumber");
        if (byPhone(phone) != null) {
            throw new Fail(-113);
        }
        String password = need(p, "password");
        useSms(phone, "register", p.get("code"));
        User u = newUser(2, p.get("nickname"));
        u.phone = phone;
        u.password = password;
        return userInfo(u);
    }

    synchronized Object thirdLogin(Map<String, String> p) {
        int type = num(p, "type");
        String id = need(p, "id");
        User u = byThirdId(type, id);
        if (u == null) {
            u = newUser(type == 1 ? 3 : 4, p.get("nickname"));
            u.avatar = p.get("headImg");
            bindThird(u, type, id, p.get("nickname"));
        }
        return userInfo(u);
    }

    synchronized Object updateUserInfo(Map<String, String> p, String avatarUrl) {
        User u = user(p);
        if (p.get("nickname") != null) {
            u.nickname = p.get("nickname");
        }
        if (p.get("birthday") != null) {
            u.birthday = p.get("birthday");
        }
        u.sex = p.get("sex") != null ? num(p, "sex") : u.sex;
        u.height = p.get("height") != null ? num(p, "height") : u.height;
        u.weight = p.get("weight") != null ? num(p, "weight") : u.weight;
        u.activityTarget = p.get("activityTarget") != null ? num(p, "activityTarget") : u.activityTarget;
        u.unit = p.get("unit") != null ? num(p, "unit") : u.unit;
        if (avatarUrl != null) {
            u.avatar = avatarUrl;
        }
        return userInfo(u);
    }

    synchronized Object retrievePassword(Map<String, String> p, String session) {
        String email = need(p, "email");
        String captcha = captcha(p.get("code"), session);
        User u = byEmail(email);
        if (u == null) {
            throw new Fail(-104);
        }
        captchas.remove(captcha);
        String plain = String.format("%08d", random.nextInt(100000000));
        u.password = BackendServer.md5(plain);
        send("mail " + u.email + " Your new password is " + plain);
        return null;
    }

    synchronized Object resetPasswordByPhone(Map<String, String> p) {
        String phone = need(p, "phoneNumber");
        User u = byPhone(phone);
        if (u == null) {
            throw new Fail(-107);
        }
        String password = need(p, "password");
        useSms(phone, "reset", p.get("code"));
        u.password = password;
        return userInfo(u);
    }

    synchronized Object bindAccount(Map<String, String> p) {
        User u = user(p);
        int type = num(p, "type");
        String id = need(p, "id");
        User other = byThirdId(type, id);
        if (other != null && other != u) {
            throw new Fail(-110);
        }
        bindThird(u, type, id, p.get("nickname"));
        return userInfo(u);
    }

    synchronized Object bindEmail(Map<String, String> p) {
        User u = user(p);
        String email = need(p, "email");
        if (!EMAIL.matcher(email).matches()) {
            throw new Fail(-101);
        }
        User other = byEmail(email);
        if (other != null && other != u) {
            throw new Fail(-102);
        }
        u.email = email;
        return null;
    }

    synchronized Object bindPhone(Map<String, String> p) {
        User u = user(p);
        String phone = phone(p, "phone");
        User other = byPhone(phone);
        if (other != null && other != u) {
            throw new Fail(-113);
        }
        useSms(phone, "bind", p.get("code"));
        u.phone = phone;
        return userInfo(u);
    }

    synchronized Object sendSms(Map<String, String> p, String purpose) {
        if (purpose.equals("bind")) {
            user(p);
        }
        String phone = phone(p, "phoneNumber");
        User holder = byPhone(phone);
        if (purpose.equals("reset") ? holder == null : holder != null && !holder.equals(userOrNull(p))) {
            throw new Fail(purpose.equals("reset") ? -107 : -113);
        }
        long now = Instant.now().getEpochSecond();
        Object[] old = smsCodes.get(phone + "|" + purpose);
        if (old != null && now - (Long) old[1] < SMS_INTERVAL_S) {
            throw new Fail(-5);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "|" + purpose, new Object[]{code, now});
        send("sms " + phone + " " + code);
        return null;
    }

    /** Makes a captcha for the session and returns {id, code}. */
    synchronized String[] newCaptcha(String session) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        captchas.put(id, new Object[]{code.toString(), session, Instant.now().getEpochSecond()});
        lastCaptcha = code.toString();
        return new String[]{id, code.toString()};
    }

    // ---------------------------------------------------------------- uploads

    synchronized Object upload(Map<String, String> p, String kind) {
        String owner = owner(p);
        String wear = p.get("wearId");
        if (wear == null || wear.isEmpty()) {
            throw new Fail(-109);
        }
        List<Rec> recs = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(need(p, "content")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                LocalDateTime t = LocalDateTime.parse(o.get("time").getAsString(), IN);
                if (kind.equals("step")) {
                    recs.add(new Rec(wear, t, o.get("step").getAsInt(), o.get("calorie").getAsInt(), o.get("mileage").getAsInt()));
                } else if (kind.equals("sleep")) {
                    recs.add(new Rec(wear, t, o.get("sleepTime").getAsInt(), o.get("sleepType").getAsInt(), 0));
                } else {
                    recs.add(new Rec(wear, t, o.get("number").getAsInt(), 0, 0));
                }
            }
        } catch (RuntimeException e) {
            if (e instanceof Fail) {
                throw e;
            }
            throw new Fail(-2);
        }
        for (Rec r : recs) {
            put(kind, owner, r);
        }
        return null;
    }

    synchronized Object uploadConstantlySport(Map<String, String> p) {
        String owner = owner(p);
        String wear = p.get("wearId");
        if (wear == null || wear.isEmpty()) {
            throw new Fail(-109);
        }
        int calorie = p.get("calorie") != null ? num(p, "calorie") : 0;
        int mileage = p.get("mileage") != null ? num(p, "mileage") : 0;
        put("live", owner, new Rec(wear, LocalDate.now().atStartOfDay(), num(p, "step"), calorie, mileage));
        return null;
    }

    private void put(String kind, String owner, Rec r) {
        TreeMap<String, Rec> m = records.get(kind + owner);
        if (m == null) {
            records.put(kind + owner, m = new TreeMap<>());
        }
        m.put(r.time.format(DT) + "|" + r.wear, r);
    }

    private Iterable<Rec> recs(String kind, String owner) {
        TreeMap<String, Rec> m = records.get(kind + owner);
        return m == null ? new ArrayList<Rec>() : m.values();
    }

    // ---------------------------------------------------------------- steps

    /** day -> {step, calorie, mileage, active minutes}, summed over the owner's bracelets. */
    private TreeMap<LocalDate, int[]> stepDays(String owner) {
        Map<String, int[]> perWear = new HashMap<>();
        for (Rec r : recs("step", owner)) {
            int[] v = perWear.computeIfAbsent(r.time.toLocalDate() + "|" + r.wear, k -> new int[4]);
            v[0] += r.a;
            v[1] += r.b;
            v[2] += r.c;
            v[3] += Math.min(60, (Math.max(r.a, 0) + 99) / 100);
        }
        for (Rec r : recs("live", owner)) {
            int[] v = perWear.computeIfAbsent(r.time.toLocalDate() + "|" + r.wear, k -> new int[4]);
            if (r.a > v[0]) {
                v[3] += (r.a - v[0] + 99) / 100;
                v[0] = r.a;
                v[1] = Math.max(v[1], r.b);
                v[2] = Math.max(v[2], r.c);
            }
        }
        TreeMap<LocalDate, int[]> days = new TreeMap<>();
        for (Map.Entry<String, int[]> e : perWear.entrySet()) {
            int[] d = days.computeIfAbsent(LocalDate.parse(e.getKey().split("\\|")[0]), k -> new int[4]);
            for (int i = 0; i < 4; i++) {
                d[i] += e.getValue()[i];
            }
        }
        return days;
    }

    synchronized Object stepByDay(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<LocalDate, int[]> e : stepDays(owner(p)).entrySet()) {
            int[] v = e.getValue();
            list.add(obj("date", e.getKey().toString(), "step", v[0], "mileage", v[2], "calorie", v[1], "activityTime", v[3]));
        }
        return list;
    }

    synchronized Object sportDetail(Map<String, String> p) {
        String owner = owner(p);
        LocalDate date = date(p);
        TreeMap<LocalDateTime, int[]> hours = new TreeMap<>();
        for (Rec r : recs("step", owner)) {
            if (r.time.toLocalDate().equals(date)) {
                int[] v = hours.computeIfAbsent(r.time.withMinute(0).withSecond(0), k -> new int[3]);
                v[0] += r.a;
                v[1] += r.b;
                v[2] += r.c;
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<LocalDateTime, int[]> e : hours.entrySet()) {
            int[] v = e.getValue();
            list.add(obj("time", e.getKey().format(DT), "step", v[0], "calorie", v[1], "mileage", v[2]));
        }
        return list;
    }

    synchronized Object stepByWeek(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<int[]>> e : group(stepDays(owner(p)), true).entrySet()) {
            int[] s = sum(e.getValue());
            int n = e.getValue().size();
            LocalDate monday = LocalDate.parse(e.getKey());
            list.add(obj("beginDate", monday.toString(), "endDate", monday.plusDays(6).toString(),
                    "avgStep", s[0] / n, "totalMileage", s[2], "totalCalorie", s[1], "avgActivityTime", s[3] / n));
        }
        return list;
    }

    synchronized Object stepByMonth(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<int[]>> e : group(stepDays(owner(p)), false).entrySet()) {
            int[] s = sum(e.getValue());
            int n = e.getValue().size();
            list.add(obj("date", e.getKey(), "step", s[0] / n, "mileage", s[2], "calorie", s[1], "activityTime", s[3] / n));
        }
        return list;
    }

    synchronized Object rankingOfToday(Map<String, String> p) {
        User me = userOrNull(p);
        LocalDate today = LocalDate.now();
        List<Object[]> ranked = new ArrayList<>();
        for (User u : users.values()) {
            int[] v = stepDays("u" + u.id).get(today);
            if (v != null && v[0] > 0) {
                ranked.add(new Object[]{u, v[0]});
            }
        }
        ranked.sort((x, y) -> (Integer) y[1] - (Integer) x[1]);
        int ranking = 0, step = 0;
        List<Object> items = new ArrayList<>();
        for (Object[] r : ranked) {
            User u = (User) r[0];
            items.add(obj("nickname", u.nickname, "step", r[1], "headImg", u.avatar));
            if (u == me) {
                ranking = items.size();
                step = (Integer) r[1];
            }
        }
        return obj("ranking", ranking, "step", step, "userSteps", items);
    }

    // ---------------------------------------------------------------- sleep

    /** night (wake-up date) -> its segments in time order. */
    private TreeMap<LocalDate, List<Rec>> nights(String owner) {
        TreeMap<LocalDate, List<Rec>> nights = new TreeMap<>();
        for (Rec r : recs("sleep", owner)) {
            nights.computeIfAbsent(r.time.plusHours(12).toLocalDate(), k -> new ArrayList<>()).add(r);
        }
        return nights;
    }

    private static int sleepType(Rec r) {
        return r.b == 2 || r.b == 3 ? r.b : 1;
    }

    /** {total, deep, light, awake, fell asleep, woke} of a night; the times as LocalDateTime. */
    private static Object[] night(List<Rec> segs) {
        int[] m = new int[4];
        LocalDateTime asleep = null, up = null;
        for (Rec r : segs) {
            int type = sleepType(r);
            m[type == 2 ? 1 : type == 3 ? 3 : 2] += r.a;
            if (type != 3) {
                asleep = asleep == null ? r.time : asleep;
                up = up == null || r.time.plusMinutes(r.a).isAfter(up) ? r.time.plusMinutes(r.a) : up;
            }
        }
        if (asleep == null) {
            asleep = segs.get(0).time;
            up = segs.get(segs.size() - 1).time.plusMinutes(segs.get(segs.size() - 1).a);
        }
        m[0] = m[1] + m[2];
        return new Object[]{m, asleep, up};
    }

    synchronized Object sleepByDay(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<LocalDate, List<Rec>> e : nights(owner(p)).entrySet()) {
            Object[] n = night(e.getValue());
            int[] m = (int[]) n[0];
            list.add(obj("date", e.getKey().toString(), "totalTime", m[0], "deepTime", m[1], "shallowTime", m[2],
                    "reviveTime", m[3], "latencyTime", ((LocalDateTime) n[1]).format(DT), "upTime", ((LocalDateTime) n[2]).format(DT)));
        }
        return list;
    }

    synchronized Object sleepDetail(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        List<Rec> segs = nights(owner(p)).get(date(p));
        for (Rec r : segs == null ? new ArrayList<Rec>() : segs) {
            list.add(obj("beginTime", r.time.format(DT), "endTime", r.time.plusMinutes(r.a).format(DT), "time", r.a, "type", sleepType(r)));
        }
        return list;
    }

    synchronized Object sleepByPeriod(Map<String, String> p, boolean week) {
        TreeMap<String, List<Object[]>> groups = new TreeMap<>();
        for (Map.Entry<LocalDate, List<Rec>> e : nights(owner(p)).entrySet()) {
            groups.computeIfAbsent(key(e.getKey(), week), k -> new ArrayList<>()).add(night(e.getValue()));
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object[]>> e : groups.entrySet()) {
            int[] s = new int[4];
            long asleep = 0, up = 0;
            for (Object[] n : e.getValue()) {
                for (int i = 0; i < 4; i++) {
                    s[i] += ((int[]) n[0])[i];
                }
                asleep += fromNoon((LocalDateTime) n[1]);
                up += fromNoon((LocalDateTime) n[2]);
            }
            int c = e.getValue().size();
            Map<String, Object> o = week
                    ? obj("beginDate", e.getKey(), "endDate", LocalDate.parse(e.getKey()).plusDays(6).toString())
                    : obj("date", e.getKey());
            o.putAll(obj("latencyTime", timeOfDay(asleep / c), "upTime", timeOfDay(up / c),
                    "totalTime", s[0] / c, "deepTime", s[1] / c, "shallowTime", s[2] / c, "reviveTime", s[3] / c));
            list.add(o);
        }
        return list;
    }

    /** The night that ended today, i.e. the sleep of yesterday evening. */
    synchronized Object sleepYesterday(Map<String, String> p) {
        List<Rec> segs = nights(owner(p)).get(LocalDate.now());
        if (segs == null) {
            return null;
        }
        int[] m = (int[]) night(segs)[0];
        return obj("deepTime", m[1], "shallowTime", m[2]);
    }

    private static long fromNoon(LocalDateTime t) {
        return (t.getHour() * 60 + t.getMinute() + 720) % 1440;
    }

    private static String timeOfDay(long minutesFromNoon) {
        long m = (minutesFromNoon + 720) % 1440;
        return String.format("%02d:%02d:00", m / 60, m % 60);
    }

    // ---------------------------------------------------------------- heart rate

    /** day -> {sum, count, max, min}. */
    private TreeMap<LocalDate, int[]> heartDays(String owner) {
        TreeMap<LocalDate, int[]> days = new TreeMap<>();
        for (Rec r : recs("heart", owner)) {
            int[] v = days.computeIfAbsent(r.time.toLocalDate(), k -> new int[]{0, 0, 0, Integer.MAX_VALUE});
            v[0] += r.a;
            v[1]++;
            v[2] = Math.max(v[2], r.a);
            v[3] = Math.min(v[3], r.a);
        }
        return days;
    }

    synchronized Object heartByDay(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<LocalDate, int[]> e : heartDays(owner(p)).entrySet()) {
            int[] v = e.getValue();
            list.add(obj("time", e.getKey().toString(), "average", Math.round((float) v[0] / v[1]), "height", v[2], "lowest", v[3], "testDays", 1));
        }
        return list;
    }

    synchronized Object heartByPeriod(Map<String, String> p, boolean week) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<int[]>> e : group(heartDays(owner(p)), week).entrySet()) {
            int sum = 0, count = 0, max = 0, min = Integer.MAX_VALUE;
            for (int[] v : e.getValue()) {
                sum += v[0];
                count += v[1];
                max = Math.max(max, v[2]);
                min = Math.min(min, v[3]);
            }
            Map<String, Object> o = week
                    ? obj("beginTime", e.getKey(), "endTime", LocalDate.parse(e.getKey()).plusDays(6).toString())
                    : obj("time", e.getKey());
            o.putAll(obj("average", Math.round((float) sum / count), "height", max, "lowest", min, "testDays", e.getValue().size()));
            list.add(o);
        }
        return list;
    }

    synchronized Object heartRateDetail(Map<String, String> p) {
        String owner = owner(p);
        LocalDate date = date(p);
        int max = maxHeartRate(owner.startsWith("u") ? users.get(Long.parseLong(owner.substring(1))) : null);
        List<Object> rates = new ArrayList<>();
        int[] zones = new int[6];
        for (Rec r : recs("heart", owner)) {
            if (r.time.toLocalDate().equals(date)) {
                int zone = zone(r.a, max);
                zones[zone]++;
                rates.add(obj("time", r.time.format(DT), "hearRate", r.a, "type", zone));
            }
        }
        int n = Math.max(rates.size(), 1);
        Map<String, Object> percent = obj("normal", Math.round(zones[1] * 100f / n), "fatLoss", Math.round(zones[2] * 100f / n),
                "aerobics", Math.round(zones[3] * 100f / n), "anaerobicExercise", Math.round(zones[4] * 100f / n),
                "extreme", Math.round(zones[5] * 100f / n));
        return obj("heartRates", rates, "sportPercent", percent);
    }

    /** Zone 1-5 of a heart rate: below 60, 70, 80, 90 percent of the maximum, and above. */
    static int zone(int bpm, int max) {
        int pct = bpm * 100 / max;
        return pct < 60 ? 1 : pct < 70 ? 2 : pct < 80 ? 3 : pct < 90 ? 4 : 5;
    }

    /** 220 - age; age from the "year-month" birthday, 30 when unknown. */
    static int maxHeartRate(User u) {
        int age = 30;
        try {
            YearMonth born = YearMonth.parse(u.birthday.trim().replaceAll("^(\\d{4})-(\\d)$", "$1-0$2"));
            age = (int) born.until(YearMonth.now(), java.time.temporal.ChronoUnit.YEARS);
        } catch (RuntimeException e) {
            // no user or no readable birthday: the default age
        }
        return 220 - age;
    }

    synchronized int maxHeartRateOf(String userId) {
        try {
            return maxHeartRate(userId == null ? null : users.get(Long.parseLong(userId)));
        } catch (NumberFormatException e) {
            return maxHeartRate(null);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String key(LocalDate day, boolean week) {
        return week ? day.with(DayOfWeek.MONDAY).toString() : day.format(MONTH);
    }

    private static TreeMap<String, List<int[]>> group(TreeMap<LocalDate, int[]> days, boolean week) {
        TreeMap<String, List<int[]>> groups = new TreeMap<>();
        for (Map.Entry<LocalDate, int[]> e : days.entrySet()) {
            groups.computeIfAbsent(key(e.getKey(), week), k -> new ArrayList<>()).add(e.getValue());
        }
        return groups;
    }

    private static int[] sum(List<int[]> rows) {
        int[] s = new int[rows.get(0).length];
        for (int[] r : rows) {
            for (int i = 0; i < s.length; i++) {
                s[i] += r[i];
            }
        }
        return s;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private Map<String, Object> userInfo(User u) {
        TreeMap<LocalDate, int[]> days = stepDays("u" + u.id);
        int total = 0, mileage = 0, done = 0;
        for (int[] v : days.values()) {
            total += v[0];
            mileage += v[2];
            done += v[0] >= u.activityTarget ? 1 : 0;
        }
        return obj("id", u.id, "nickname", u.nickname, "email", u.email, "phone", u.phone, "avatar", u.avatar,
                "birthday", u.birthday, "sex", u.sex, "height", u.height, "weight", u.weight,
                "activityTarget", u.activityTarget, "registerType", u.registerType,
                "wechatNickname", u.wechatNickname, "qqNickname", u.qqNickname, "weiboNickname", u.weiboNickname,
                "averageStep", days.isEmpty() ? 0 : total / days.size(), "totalMileage", mileage, "targetDone", done);
    }

    private User newUser(int registerType, String nickname) {
        User u = new User();
        u.id = nextUserId++;
        u.registerType = registerType;
        u.nickname = nickname;
        users.put(u.id, u);
        return u;
    }

    private void bindThird(User u, int type, String id, String nickname) {
        if (type == 1) {
            u.wechatId = id;
            u.wechatNickname = nickname;
        } else {
            u.qqId = id;
            u.qqNickname = nickname;
        }
    }

    private User byThirdId(int type, String id) {
        if (type != 1 && type != 2) {
            throw new Fail(-2);
        }
        for (User u : users.values()) {
            if (id.equals(type == 1 ? u.wechatId : u.qqId)) {
                return u;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user named by userId: -2 when absent or no number, -107 when unknown. */
    private User user(Map<String, String> p) {
        User u = userOrNull(p);
        if (u == null) {
            need(p, "userId");
            throw new Fail(-107);
        }
        return u;
    }

    private User userOrNull(Map<String, String> p) {
        if (p.get("userId") == null) {
            return null;
        }
        try {
            return users.get(Long.parseLong(p.get("userId")));
        } catch (NumberFormatException e) {
            throw new Fail(-2);
        }
    }

    /** The owner of records: "u" + userId when sent (it must exist), else "p" + phoneId. */
    private String owner(Map<String, String> p) {
        return p.get("userId") != null ? "u" + user(p).id : "p" + need(p, "phoneId");
    }

    private void useSms(String phone, String purpose, String code) {
        Object[] sent = smsCodes.get(phone + "|" + purpose);
        if (sent == null || code == null || !sent[0].equals(code.trim())
                || Instant.now().getEpochSecond() - (Long) sent[1] > CODE_LIFE_S) {
            throw new Fail(-112);
        }
        smsCodes.remove(phone + "|" + purpose);
    }

    /** The id of the captcha the code matches: the session's latest one, or without a session any recent unused one. */
    private String captcha(String code, String session) {
        long now = Instant.now().getEpochSecond();
        boolean known = false;
        for (Object[] c : captchas.values()) {
            known |= c[1].equals(session);
        }
        session = known ? session : null;
        String match = null;
        for (Map.Entry<String, Object[]> e : captchas.entrySet()) {
            Object[] c = e.getValue();
            boolean mine = session == null || session.equals(c[1]);
            if (mine && session != null) {
                match = null;
            }
            if (mine && code != null && ((String) c[0]).equalsIgnoreCase(code.trim()) && now - (Long) c[2] <= CODE_LIFE_S) {
                match = e.getKey();
            }
        }
        if (match == null) {
            throw new Fail(-105);
        }
        return match;
    }

    private static String phone(Map<String, String> p, String name) {
        String phone = need(p, name);
        if (!PHONE.matcher(phone).matches()) {
            throw new Fail(-111);
        }
        return phone;
    }

    private static LocalDate date(Map<String, String> p) {
        try {
            return LocalDate.parse(need(p, "date").substring(0, 10));
        } catch (RuntimeException e) {
            throw e instanceof Fail ? e : new Fail(-2);
        }
    }

    static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new Fail(-2);
        }
        return v;
    }

    static int num(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(need(p, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(-2);
        }
    }
}
