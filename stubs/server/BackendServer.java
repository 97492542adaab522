/*
 * BackendServer: the backend replacement for the app's tests and runs. A JDK-only HTTPS server that
 * answers every endpoint of ../../../shared/endpoints.md, routing on the path alone (any Host). State
 * (users, OTPs, access rights, registration log, news, reports, responses, photos) is kept in memory,
 * seeded from a small properties file with one admin account.
 *
 * Run (Java 17 single-file source launch):
 *   java stubs/server/BackendServer.java <seed-file> <truststore-path> [port]
 * At start it makes a self-signed certificate (CN=hope-server.example, SAN for every host name the app
 * uses and 127.0.0.1) with the JDK's keytool, writes a new trust store (PKCS12, password "changeit")
 * holding it at <truststore-path>, and serves HTTPS on 127.0.0.1:<port> (default 443).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public class BackendServer {

    static final String PASS = "changeit";
    static final String FOTO_PREFIX = "/ic/hope-android/foto/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String GAGAL = "gagal";
    static final String SUCCESS = "success";

    // ---- state (guarded by the BackendServer instance lock) ----
    static class User { String userid, name, nickname = "", password, nik = "", email, phone, image = "",
            adminHope = "", idkel = "", referensi = "", vaPermata = "", vaKoperasi = "", vaBni = ""; }
    static class Otp { String code; LocalDateTime made; boolean used; }
    static class News { int id; String judul, isi, isiHtml, status, publisher, waktu; String[] slides = {"", "", "", ""}; }
    static class Report { int id; String judul, keterangan, alamat, time, status, jenis, foto, lat, lon, publisher,
            altitude, accuracy, bearing, fkMenu, idkel; }
    static class Response { int reportId; String keterangan, userid, time; }

    final List<User> users = new ArrayList<>();
    final Map<String, List<Otp>> otps = new HashMap<>();
    final Map<String, Set<String>> access = new HashMap<>();
    final List<String> registrationLog = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final List<Response> responses = new ArrayList<>();
    final Map<String, byte[]> photos = new HashMap<>();
    int nextNewsId = 1, nextReportId = 1, nextPhoto = 1;
    final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java BackendServer.java <seed-file> <truststore-path> [port]");
            System.exit(2);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        BackendServer state = new BackendServer();
        state.seed(Paths.get(args[0]));
        SSLContext ssl = makeTls(Paths.get(args[1]));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", state::handle);
        server.start();
        System.out.println("BackendServer listening on 127.0.0.1:" + port);
    }

    // ---- seed ----
    void seed(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { p.load(r); }
        User u = new User();
        u.userid = p.getProperty("userid", "1").trim();
        u.name = p.getProperty("name", "").trim();
        u.nickname = u.name;
        u.phone = p.getProperty("telephone_number", "").trim();
        u.password = p.getProperty("password", "");
        u.email = p.getProperty("email", "").trim();
        u.adminHope = p.getProperty("admin_hope", "").trim();
        u.idkel = p.getProperty("idkel", "").trim();
        users.add(u);
    }

    // ---- TLS ----
    static SSLContext makeTls(Path truststore) throws Exception {
        Path dir = Files.createTempDirectory("backend-tls");
        Path ks = dir.resolve("server.p12"), cert = dir.resolve("server.cer");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=hope-server.example",
                "-ext", "SAN=dns:hope-server.example,dns:backend.example,dns:server.example,dns:api.example,dns:va.example,ip:127.0.0.1",
                "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
        run(keytool, "-exportcert", "-alias", "server", "-file", cert.toString(),
                "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", PASS);
        Path ts = truststore.toAbsolutePath();
        if (ts.getParent() != null) Files.createDirectories(ts.getParent());
        Files.deleteIfExists(ts);
        run(keytool, "-importcert", "-noprompt", "-alias", "hope-server", "-file", cert.toString(),
                "-keystore", ts.toString(), "-storetype", "PKCS12", "-storepass", PASS);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + String.join(" ", cmd) + "\n" + out);
    }

    // ---- HTTP ----
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> in = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            in.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "https://" + (host == null ? "hope-server.example" : host);
            if (path.startsWith(FOTO_PREFIX)) {
                byte[] img;
                synchronized (this) { img = photos.get(path.substring(FOTO_PREFIX.length())); }
                if (img == null) send(ex, 404, "text/plain; charset=utf-8", GAGAL.getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", img);
                return;
            }
            String reply;
            synchronized (this) { reply = route(path, in, base); }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", GAGAL.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = reply.startsWith("{") || reply.startsWith("[") ? "application/json; charset=utf-8"
                    : "text/html; charset=utf-8";
            send(ex, 200, type, reply.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", GAGAL.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    /** Form body: key=value pairs split on the first '='. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(dec(k), dec(v));
        }
        return m;
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static String f(Map<String, String> in, String key) { String v = in.get(key); return v == null ? "" : v.trim(); }
    static String now() { return LocalDateTime.now().format(TIME); }

    // ---- routing ----
    String route(String path, Map<String, String> in, String base) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/STBC/api/createva3/")) return createVa(in);
        switch (name) {
            case "login.php": return login(in);
            case "cektelepon.php": return userByPhone(f(in, "txtTelepon")) != null ? SUCCESS : GAGAL;
            case "insert_user_otp_tahap_1_sms.php": return otp1(in);
            case "insert_user_otp_tahap_2_sms.php": return otp2(in);
            case "insert_user_otp_tahap_3_sms.php": return otp3(in);
            case "insert_user_hope.php": return insertUser(in);
            case "cekhakakses_v2.php": return access.getOrDefault(f(in, "txtEmailHakAkses"), Set.of())
                    .contains(f(in, "txtAplikasi")) ? SUCCESS : GAGAL;
            case "insert_hakakses_v2.php": return insertAccess(in);
            case "insert_log_daftar_gagal.php": return logRegistration(in);
            case "insert_user_foto2.php": return userPhoto(in, base);
            case "update_password.php": return updatePassword(in);
            case "identitas_user_id.php": return identity(in);
            case "admin_list_berita.php": return listNews(in);
            case "admin_insert_berita.php": return insertNews(in);
            case "admin_update_berita.php": return updateNews(in);
            case "admin_insert_berita_slider1.php": return slider(in, base, 1);
            case "admin_insert_berita_slider2.php": return slider(in, base, 2);
            case "admin_insert_berita_slider3.php": return slider(in, base, 3);
            case "insert_darurat2.php": return insertReport(in, base);
            case "listmasalahvirus.php": return listReports(f(in, "status"), null);
            case "listmasalahsaya.php": return listReports(f(in, "status"), f(in, "email"));
            case "update_masalah_virus.php": return updateReport(in);
            case "insert_ambil_virus.php": return insertResponse(in);
            case "listlihatupdatekuning.php": return listResponses(in);
            case "map_virus.php": return map(in, true);
            case "map_virus2.php": return map(in, false);
            default: return null;
        }
    }

    User userByPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User userByEmail(String email) {
        if (email.isEmpty()) return null;
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User userById(String id) {
        for (User u : users) if (u.userid.equals(id)) return u;
        return null;
    }

    // ---- users, OTP, registration ----
    String login(Map<String, String> in) {
        User u = userByPhone(f(in, "txtTelepon"));
        String pw = in.getOrDefault("txtPassword", "");
        if (u == null || !u.password.equals(pw)) return json(obj("result", GAGAL));
        return json(obj("result", SUCCESS, "userid", u.userid, "name", u.name, "email", u.email,
                "telephone_number", u.phone, "image", u.image, "admin_hope", u.adminHope, "idkel", u.idkel));
    }

    String otp1(Map<String, String> in) {
        String phone = f(in, "txtTelepon");
        if (phone.isEmpty()) return GAGAL;
        Otp o = new Otp();
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.made = LocalDateTime.now();
        otps.computeIfAbsent(phone, k -> new ArrayList<>()).add(o);
        System.out.println("SMS to " + phone + ": " + o.code);
        return SUCCESS;
    }

    String otp2(Map<String, String> in) {
        List<Otp> list = otps.getOrDefault(f(in, "telepon"), List.of());
        List<Object> result = new ArrayList<>();
        if (!list.isEmpty()) result.add(obj("OTP", list.get(list.size() - 1).code));
        return json(obj("result", result));
    }

    String otp3(Map<String, String> in) {
        List<Otp> list = otps.getOrDefault(f(in, "txtTelepon"), List.of());
        Otp latest = list.isEmpty() ? null : list.get(list.size() - 1);
        if (latest == null || latest.used || !latest.code.equals(f(in, "txtOTP"))
                || Duration.between(latest.made, LocalDateTime.now()).compareTo(Duration.ofMinutes(5)) > 0) return GAGAL;
        latest.used = true;
        return SUCCESS;
    }

    String createVa(Map<String, String> in) {
        String digits = f(in, "CUSTOMER_PHONE").replaceAll("[^0-9]", "");
        if (digits.isEmpty() || f(in, "CUSTOMER_NAME").isEmpty())
            return json(obj("data", obj("status", "400", "virtual_account", "", "va_status", "", "type", "",
                    "message", "customer name and phone are required")));
        String va = "8808" + (digits.startsWith("0") ? digits.substring(1) : digits);
        return json(obj("data", obj("status", "000", "virtual_account", va, "va_status", "ACTIVE",
                "type", "OPEN", "message", "Virtual account created for " + f(in, "CUSTOMER_NAME"))));
    }

    String insertUser(Map<String, String> in) {
        String phone = f(in, "txtTelephoneNumber");
        if (phone.isEmpty() || userByPhone(phone) != null) return GAGAL;
        int max = 0;
        for (User u : users) try { max = Math.max(max, Integer.parseInt(u.userid)); } catch (NumberFormatException ignored) { }
        User u = new User();
        u.userid = String.valueOf(max + 1);
        u.nickname = f(in, "txtNickName");
        u.name = f(in, "txtName");
        u.password = in.getOrDefault("txtPassword", "");
        u.nik = f(in, "txtNik");
        u.email = f(in, "txtEmailDaftar");
        u.phone = phone;
        u.referensi = f(in, "txtReferensi");
        u.vaPermata = f(in, "txtVaPermata");
        u.vaKoperasi = f(in, "txtVaKoperasi");
        u.vaBni = f(in, "txtVaBni");
        users.add(u);
        return SUCCESS;
    }

    String insertAccess(Map<String, String> in) {
        String email = f(in, "txtEmailHakAkses"), app = f(in, "txtAplikasi");
        if (userByEmail(email) == null || app.isEmpty()) return GAGAL;
        access.computeIfAbsent(email, k -> new TreeSet<>()).add(app);
        return SUCCESS;
    }

    String logRegistration(Map<String, String> in) {
        String line = now() + " | " + f(in, "txtNama") + " | " + f(in, "txtTelepon") + " | " + f(in, "txtEmail")
                + " | " + f(in, "txtPesan");
        registrationLog.add(line);
        System.out.println("Registration log: " + line);
        return SUCCESS;
    }

    String userPhoto(Map<String, String> in, String base) {
        User u = userByEmail(f(in, "txtEmail"));
        if (u == null) return GAGAL;
        String url = storePhoto(in.get("txtFoto"), "user" + u.userid, base);
        if (url == null) return GAGAL;
        u.image = url;
        return SUCCESS;
    }

    String updatePassword(Map<String, String> in) {
        User u = userByPhone(f(in, "txtUser"));
        String pw = in.getOrDefault("txtPassword", "");
        if (u == null || pw.isEmpty()) return GAGAL;
        u.password = pw;
        return SUCCESS;
    }

    String identity(Map<String, String> in) {
        String id = f(in, "id");
        List<Object> result = new ArrayList<>();
        for (User u : users)
            if (!id.isEmpty() && (u.userid.equals(id) || u.phone.equals(id))) {
                result.add(obj("userid", u.userid, "name", u.name, "email", u.email, "telephone_number", u.phone));
                break;
            }
        return json(obj("result", result));
    }

    // ---- photos ----
    /** Decodes a Base64 image, stores it, returns its URL; null when it is not a JPEG or PNG. */
    String storePhoto(String b64, String prefix, String base) {
        if (b64 == null || b64.isBlank()) return null;
        byte[] img;
        try { img = Base64.getMimeDecoder().decode(b64); } catch (IllegalArgumentException e) { return null; }
        boolean jpeg = img.length > 3 && (img[0] & 0xff) == 0xFF && (img[1] & 0xff) == 0xD8 && (img[2] & 0xff) == 0xFF;
        boolean png = img.length > 8 && (img[0] & 0xff) == 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        if (!jpeg && !png) return null;
        String name = prefix + "_" + (nextPhoto++) + ".jpg";
        photos.put(name, img);
        return base + FOTO_PREFIX + name;
    }

    // ---- news ----
    static final Set<String> NEWS_STATUS = Set.of("belum-publish", "sudah-publish");

    String listNews(Map<String, String> in) {
        int limit;
        try { limit = Integer.parseInt(f(in, "txtlimit")); } catch (NumberFormatException e) { limit = 10; }
        String status = f(in, "txtstatus");
        List<Object> out = new ArrayList<>();
        for (int i = news.size() - 1; i >= 0 && out.size() < limit; i--) {
            News n = news.get(i);
            if (!n.status.equals(status)) continue;
            out.add(obj("id_berita", n.id, "judul_berita", n.judul, "isi_berita", n.isi, "isi_berita_html", n.isiHtml,
                    "status", n.status, "publisher", n.publisher, "waktu_publish", n.waktu,
                    "slide_poto1", n.slides[0], "slide_poto2", n.slides[1], "slide_poto3", n.slides[2],
                    "slide_poto4", n.slides[3]));
        }
        return json(out);
    }

    String insertNews(Map<String, String> in) {
        String judul = f(in, "txtJudul");
        if (judul.isEmpty()) return GAGAL;
        News n = new News();
        n.id = nextNewsId++;
        n.judul = judul;
        n.isi = in.getOrDefault("txtIsi", "");
        n.isiHtml = html(n.isi);
        n.status = "belum-publish";
        n.publisher = f(in, "txtPublisher");
        n.waktu = now();
        news.add(n);
        return json(obj("result", SUCCESS, "id_berita", String.valueOf(n.id)));
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r\n", "\n").replace("\n", "<br>");
    }

    News newsById(String id) {
        for (News n : news) if (String.valueOf(n.id).equals(id)) return n;
        return null;
    }

    String updateNews(Map<String, String> in) {
        News n = newsById(f(in, "txtIdBerita"));
        String status = f(in, "txtStatus");
        if (n == null || !NEWS_STATUS.contains(status)) return GAGAL;
        n.status = status;
        return SUCCESS;
    }

    String slider(Map<String, String> in, String base, int slot) {
        News n = newsById(f(in, "txtIdBerita"));
        if (n == null) return GAGAL;
        String url = storePhoto(in.get("txtFoto"), "berita" + n.id + "_slide" + slot, base);
        if (url == null) return GAGAL;
        n.slides[slot - 1] = url;
        return SUCCESS;
    }

    // ---- reports and responses ----
    static final Set<String> REPORT_STATUS = Set.of("Belum_diproses", "Selesai_diproses");

    static Double num(String s) {
        try { double d = Double.parseDouble(s.trim()); return Double.isFinite(d) ? d : null; }
        catch (NumberFormatException | NullPointerException e) { return null; }
    }

    String insertReport(Map<String, String> in, String base) {
        String judul = f(in, "txtJudul"), lat = f(in, "txtLatitude"), lon = f(in, "txtLongitude");
        if (judul.isEmpty() || num(lat) == null || num(lon) == null) return GAGAL;
        int id = nextReportId;
        String url = storePhoto(in.get("txtFoto"), "laporan" + id, base);
        if (url == null) return GAGAL;
        nextReportId++;
        Report r = new Report();
        r.id = id;
        r.judul = judul;
        r.keterangan = f(in, "txtKeterangan");
        r.alamat = f(in, "txtAlamat");
        r.lat = lat;
        r.lon = lon;
        r.altitude = f(in, "txtAltitude");
        r.accuracy = f(in, "txtAccuracy");
        r.bearing = f(in, "txtBearing");
        r.time = f(in, "txtTimeofrequest").isEmpty() ? now() : f(in, "txtTimeofrequest");
        r.publisher = f(in, "txtPublisher");
        r.jenis = f(in, "txtJenisMasalah");
        r.fkMenu = f(in, "txtFkmenumasalah");
        r.idkel = f(in, "txtIdKel");
        r.foto = url;
        r.status = "Belum_diproses";
        reports.add(r);
        return SUCCESS;
    }

    Map<String, Object> reportJson(Report r) {
        User u = userByEmail(r.publisher);
        return obj("id_km", String.valueOf(r.id), "judul_komplain", r.judul, "keterangan_komplain", r.keterangan,
                "alamat_komplain", r.alamat, "timeofrequest", r.time, "name", u == null ? "" : u.name,
                "telephone_number", u == null ? "" : u.phone, "status", r.status, "name_masalah", r.jenis,
                "foto", r.foto, "latitude", r.lat, "longitude", r.lon, "publisher", r.publisher);
    }

    String listReports(String status, String email) {
        List<Object> out = new ArrayList<>();
        for (Report r : reports)
            if (r.status.equals(status) && (email == null || r.publisher.equalsIgnoreCase(email))) out.add(reportJson(r));
        return json(out);
    }

    Report reportById(String id) {
        for (Report r : reports) if (String.valueOf(r.id).equals(id)) return r;
        return null;
    }

    String updateReport(Map<String, String> in) {
        Report r = reportById(f(in, "txtIdKm"));
        String status = f(in, "txtItem");
        if (r == null || !REPORT_STATUS.contains(status)) return GAGAL;
        r.status = status;
        return SUCCESS;
    }

    String insertResponse(Map<String, String> in) {
        Report r = reportById(f(in, "txtIdKomplainMasalahT"));
        if (r == null) return GAGAL;
        Response t = new Response();
        t.reportId = r.id;
        t.userid = f(in, "txtUsersT");
        t.keterangan = f(in, "txtIsi");
        t.time = now();
        responses.add(t);
        return SUCCESS;
    }

    String listResponses(Map<String, String> in) {
        String id = f(in, "txtIdMasalah");
        List<Object> out = new ArrayList<>();
        for (Response t : responses) {
            if (!String.valueOf(t.reportId).equals(id)) continue;
            User u = userById(t.userid);
            out.add(obj("id_komplain_masalah_t", t.reportId, "keterangan", t.keterangan, "fk_users_t", t.userid,
                    "name", u == null ? "" : u.name, "waktu_tanggapan", t.time));
        }
        return json(out);
    }

    String map(Map<String, String> in, boolean filter) {
        Double lat = num(in.get("latitude")), lon = num(in.get("longitude")), dist = num(in.get("distance"));
        List<Object> out = new ArrayList<>();
        if (!filter || (lat != null && lon != null && dist != null)) {
            for (Report r : reports) {
                if (filter && haversineKm(lat, lon, num(r.lat), num(r.lon)) > dist) continue;
                User u = userByEmail(r.publisher);
                out.add(obj("name", u == null ? "" : u.name, "telepon", u == null ? "" : u.phone,
                        "latitude", r.lat, "longitude", r.lon));
            }
        }
        return json(obj("map", json(out)));
    }

    static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- JSON, by hand ----
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                str(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else str(sb, v.toString());
    }

    static void str(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
