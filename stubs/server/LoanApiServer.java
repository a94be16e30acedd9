package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/*
 * Stands in for the loan app's web service. The real server cannot be had, so this one answers
 * every URL the app calls (hosts are placeholders; it routes on the last path segment), keeps
 * users and their steps in memory, and computes each answer from what it was sent. The app's JVM
 * reaches it as an HTTP proxy: https comes as CONNECT and is answered with TLS using a key keytool
 * makes for the placeholder hosts; plain http is refused. Plain JDK 17 only.
 * Run: java stubs/server/LoanApiServer.java PORT TLSDIR   (PORT 0 = any free port)
 */
public final class LoanApiServer {
    static final String PASSWORD = "changeit";
    static final String[] HOSTS = {"api.example", "api.lender.example", "lending.example", "lender.example",
            "loans.example", "loanapp.example", "finance-service.example"};
    static final String IMAGES = "https://loans.example/images/";

    // ---- Fixed data ----
    record Product(String id, String name, int invest, int sharePrice, int rate, int years, int month,
                   long minIncome, String desc) {
        long amount() { return (long) invest * sharePrice; }
        int months() { return years * 12 + month; }
    }

    static final List<Product> PRODUCTS = List.of(
            new Product("1", "Personal Starter Loan", 10, 1000, 12, 1, 0, 10000,
                    "A small personal loan repaid over one year."),
            new Product("2", "Salary Plus Loan", 50, 1000, 14, 1, 6, 25000,
                    "For salaried people: a larger amount over a year and a half."),
            new Product("3", "Business Growth Loan", 200, 1000, 16, 2, 0, 60000,
                    "For higher incomes and businesses, repaid over two years."));

    record Agent(String id, String email, String password, String name) {}

    static final List<Agent> AGENTS = List.of(
            new Agent("1", "agent@example.com", "agent123", "Asha Rao"),
            new Agent("2", "partner@example.com", "partner123", "Vikram Das"));

    // investment in rupees, rate in % a year, paid out monthly from the month after start
    record Pack(String id, String dsaId, String name, long investment, int sharePrice, int rate, int years,
                int month, String start) {
        int months() { return years * 12 + month; }
        long monthly() { return investment * rate / 1200; }
    }

    static final List<Pack> PACKAGES = List.of(
            new Pack("101", "1", "Silver Savings Plan", 10000, 100, 12, 1, 6, "2026-03-10"),
            new Pack("102", "1", "Gold Growth Plan", 50000, 500, 10, 2, 0, "2026-09-05"),
            new Pack("201", "2", "Bronze Income Plan", 25000, 250, 9, 3, 0, "2025-11-01"));

    static final String ABOUT = "<h3>About Us</h3><p>We lend small amounts to salaried and self employed people,"
            + " quickly and on flat interest.</p><p>Apply from your phone: check your offers, choose an amount,"
            + " upload your documents and get matched with a lender.</p>";
    static final String CONTACT = "<h3>Contact Us</h3><p>Email: support@loans.example<br>Phone: 1800 200 300"
            + "<br>Hours: Monday to Saturday, 10 am to 6 pm</p>";

    // Status moves of the detail steps: route -> {from, to} and the form fields each one stores.
    static final Map<String, String[]> STEPS = Map.of(
            "save_user_basic_detail", new String[]{"6", "7", "username pan dob"},
            "save_user_company_details", new String[]{"9", "11", "company_name designation office_address total_exp"},
            "save_user_business_details", new String[]{"10", "11", "nature_of_business total_exp business_org_typ"
                    + " business_name business_address business_landmark business_number"},
            "save_user_other_detail", new String[]{"11", "12", "std_code pin_code lon_purpose house_typ"},
            "save_user_bank_details", new String[]{"14", "15", "account_holder_name bank_name account_number ifsc_code"});
    // Keys of fetch_user_detail's result that must be there even before they are set.
    static final String RESULT_KEYS = "username email_id contact marital-status qualification present_Address"
            + " landmark father_name emp_type income salary_type pan dob";
    static final Set<String> NO_TOKEN = Set.of("verifyOTP", "verifyotp_nw", "resendotp", "password_chk");
    static final Set<String> USER_ROUTES = Set.of("verifyOTP", "verifyotp_nw", "resendotp", "password_chk",
            "save_user_pswd", "update_pswd", "get_loan_offer", "view_loan_offers", "fetch_user_detail",
            "confirm_loan_plan", "save_user_basic_detail", "request_loan_amount", "user_loan_request",
            "save_user_personal_detail", "save_user_company_details", "save_user_business_details",
            "save_user_other_detail", "user_confirmation", "document_status", "save_user_idproof_detail",
            "save_user_address_detail", "save_user_extra_info_detail", "confirmation_update",
            "save_user_bank_details", "loan_match", "user_installments");

    // ---- State ----
    static final class User {
        final String id, contact;
        String otp = "", token = "", password = "", status = "1", loanId = "";
        final Map<String, String> data = new HashMap<>();
        String idDoc = "0", extDoc = "0", addrDoc = "0"; // "0" none, "2" verified, "3" rejected
        boolean addressNeeded = true;
        Map<String, String> request;                     // amount, monthly_emi, monthly_interest
        List<Map<String, Object>> installments;

        User(String id, String contact) { this.id = id; this.contact = contact; }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> byContact = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();   // the last text sent to each number
    private final SecureRandom random = new SecureRandom();
    private final ServerSocket server;
    private final SSLContext tls;
    private final Thread acceptor = new Thread(this::acceptLoop, "loan-api-accept");
    private int nextUser = 1;

    private LoanApiServer(ServerSocket server, SSLContext tls) { this.server = server; this.tls = tls; }

    // ---- Test API ----
    public static LoanApiServer start(int port, Path tlsDir) throws Exception {
        makeTlsMaterial(tlsDir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(tlsDir.resolve("server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        LoanApiServer s = new LoanApiServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), ctx);
        s.acceptor.setDaemon(true);
        s.acceptor.start();
        return s;
    }

    public int port() { return server.getLocalPort(); }

    /** The last SMS sent to this number, or null. */
    public synchronized String lastSms(String contact) { return sms.get(contact); }

    /** Stands in for the SMS gateway: the OTP goes to the phone, never into a response. */
    private void sendOtp(User u) {
        u.otp = String.valueOf(1000 + random.nextInt(9000));
        sms.put(u.contact, "Your OTP is " + u.otp);
        System.out.println("SMS to " + u.contact + ": " + sms.get(u.contact));
    }

    public void stop() {
        try {
            server.close();
            acceptor.join(5000);   // the listening socket is gone once the accept thread has left
        } catch (IOException | InterruptedException ignored) { }
    }

    /** The trust store holding the server's certificate (made if missing). */
    public static Path trustStore(Path tlsDir) throws Exception {
        makeTlsMaterial(tlsDir);
        return tlsDir.resolve("truststore.p12");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = Path.of(args.length > 1 ? args[1] : "target/stub-tls");
        LoanApiServer s = start(port, dir);
        System.out.println(s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- TLS material: server.p12 (key "stub"), server.crt (PEM), truststore.p12 ----
    static synchronized void makeTlsMaterial(Path dir) throws Exception {
        Path key = dir.resolve("server.p12"), trust = dir.resolve("truststore.p12"), crt = dir.resolve("server.crt");
        if (Files.exists(key) && Files.exists(trust)) return;
        Files.createDirectories(dir);
        Files.deleteIfExists(key);
        Files.deleteIfExists(trust);
        Files.deleteIfExists(crt);
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : HOSTS) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.example", "-ext", san.toString(), "-keystore", key.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", key.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-file", crt.toString());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", crt.toString(), "-keystore",
                trust.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---- Transport ----
    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                if (server.isClosed()) {
                    s.close();
                    break;
                }
                Thread t = new Thread(() -> serve(s), "loan-api-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket raw) {
        Socket s = raw;
        try {
            s.setSoTimeout(150_000);
            InputStream in = s.getInputStream();
            List<String> head = readHead(in);
            if (head.isEmpty()) return;
            String[] line = head.get(0).split(" ");
            if (line.length < 2) return;
            if (line[0].equals("CONNECT")) {
                String[] hp = line[1].split(":");
                OutputStream o = s.getOutputStream();
                o.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                o.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, hp[0],
                        hp.length > 1 ? Integer.parseInt(hp[1]) : 443, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                s = ssl;
                in = s.getInputStream();
                head = readHead(in);
                if (head.isEmpty()) return;
                line = head.get(0).split(" ");
                if (line.length < 2) return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String h : head.subList(1, head.size())) {
                int c = h.indexOf(':');
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            OutputStream out = s.getOutputStream();
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            int len = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(len);
            if (s == raw && line[1].startsWith("http://"))   // the service is served over https only
                respond(out, 403, "application/json; charset=utf-8", json(fail("Please use https.")).getBytes(StandardCharsets.UTF_8));
            else
                answer(out, line[1], headers.getOrDefault("content-type", ""), body);
        } catch (Exception e) {
            if (!(e instanceof IOException)) e.printStackTrace();
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private static List<String> readHead(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String l = line.toString(StandardCharsets.ISO_8859_1);
                if (l.endsWith("\r")) l = l.substring(0, l.length() - 1);
                if (l.isEmpty()) return lines;
                lines.add(l);
                line.reset();
            } else {
                line.write(b);
            }
        }
        return lines;
    }

    private void answer(OutputStream out, String target, String type, byte[] body) throws IOException {
        String path = target.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        String route = path.substring(path.lastIndexOf('/') + 1);
        if (route.endsWith(".png")) {
            respond(out, 200, "image/png", png(route.substring(0, route.length() - 4)));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, fields, files);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int e = pair.indexOf('=');
                String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
                fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> result;
        synchronized (this) {
            result = handle(route, fields, files);
        }
        int code = 200;
        if (result == null) {
            code = 404;
            result = fail("Unknown service: " + route);
        }
        respond(out, code, "application/json; charset=utf-8", json(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 403 ? " Forbidden" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = type.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];   // leading CRLF so the first boundary looks like the rest
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headStart = indexOf(data, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart - 2);
            int next = indexOf(data, delim, headEnd);
            if (headStart < 2 || headEnd < 0 || next < 0) break;
            String partHead = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
            String name = attribute(partHead, "name"), file = attribute(partHead, "filename");
            if (name != null) {
                if (file != null) files.put(name, content);
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String head, String attr) {
        Matcher m = Pattern.compile("(?i)[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static final Map<String, byte[]> PNGS = new HashMap<>();

    /** A small picture with the name on a colour taken from the name. */
    static synchronized byte[] png(String name) throws IOException {
        byte[] cached = PNGS.get(name);
        if (cached != null) return cached;
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 160, 100);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
        g.drawString(name, 10, 55);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        PNGS.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---- Answers ----
    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] instanceof Number ? kv[i + 1].toString() : kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = obj("status", "true", "msg", msg);
        m.putAll(obj(kv));
        return m;
    }

    static Map<String, Object> fail(String msg) { return obj("status", "false", "msg", msg); }

    /** A message naming the blank or absent fields, or null when all are there. */
    static String missing(Map<String, String> p, String names) {
        List<String> gone = new ArrayList<>();
        for (String n : names.split(" ")) if (p.get(n) == null || p.get(n).isBlank()) gone.add(n.replace('_', ' '));
        return gone.isEmpty() ? null : "Please provide: " + String.join(", ", gone);
    }

    Map<String, Object> handle(String route, Map<String, String> p, Map<String, byte[]> f) {
        switch (route) {
            case "about_us": return page(ABOUT);
            case "contact_us": return page(CONTACT);
            case "save_user_contact": case "login": return contact(route, p);
            case "dsa_login": case "dsa_package_list": case "get_interest_rate_based_on_amount": return dsa(route, p);
            default: if (!USER_ROUTES.contains(route)) return null;
        }
        String miss = missing(p, NO_TOKEN.contains(route) ? "user_id" : "user_id auth_token");
        if (miss != null) return fail(miss);
        User u = users.get(p.get("user_id").trim());
        if (u == null) return fail("No user found for this user id. Please register again.");
        if (p.containsKey("auth_token") && (u.token.isEmpty() || !u.token.equals(p.get("auth_token"))))
            return fail("Your session has expired. Please log in again.");
        Map<String, Object> r = userRoute(route, u, p, f);
        if (r.get("status").equals("true")) r.putIfAbsent("current_status", u.status);
        return r;
    }

    private Map<String, Object> page(String html) {
        return ok("Success", "result", json(obj("content", html)));   // read as text and parsed again
    }

    private Map<String, Object> contact(String route, Map<String, String> p) {
        String miss = missing(p, "contact");
        if (miss != null) return fail(miss);
        String contact = p.get("contact").trim();
        if (!contact.matches("\\d{10}")) return fail("Please enter a valid 10 digit mobile number.");
        User u = byContact.get(contact);
        if (u == null) {
            if (route.equals("login")) return fail("This mobile number is not registered.");
            u = new User(String.valueOf(nextUser++), contact);
            users.put(u.id, u);
            byContact.put(contact, u);
        }
        u.data.put("dev_token", p.getOrDefault("dev_token", "").trim());   // for push messages
        sendOtp(u);
        Map<String, Object> r = ok("An OTP has been sent to " + contact + ".", "user_id", u.id, "contact", u.contact,
                "current_status", u.status, "loan_id", u.loanId);
        if (route.equals("login")) r.put("auth_token", u.token);
        return r;
    }

    private Map<String, Object> userRoute(String route, User u, Map<String, String> p, Map<String, byte[]> f) {
        String miss;
        switch (route) {
            case "verifyOTP": case "verifyotp_nw": {
                if ((miss = missing(p, "otp")) != null) return fail(miss);
                if (u.otp.isEmpty() || !u.otp.equals(p.get("otp").trim()))
                    return fail("The OTP you entered is incorrect. Please try again.");
                u.otp = "";
                u.token = newToken();
                move(u, "1", "2");
                return ok("OTP verified.", "user_id", u.id, "auth_token", u.token);
            }
            case "resendotp": {
                sendOtp(u);
                return ok("A new OTP has been sent to " + u.contact + ".");
            }
            case "save_user_pswd": case "update_pswd": {
                if ((miss = missing(p, "password")) != null) return fail(miss);
                u.password = p.get("password");
                move(u, "2", "4");
                return ok("Password saved.");
            }
            case "password_chk": {
                if ((miss = missing(p, "password")) != null) return fail(miss);
                if (u.password.isEmpty()) return fail("No password is set yet. Please verify your number first.");
                if (!u.password.equals(p.get("password"))) return fail("Incorrect password. Please try again.");
                if (u.token.isEmpty()) u.token = newToken();
                return ok("Signed in.", "current_status", u.status, "auth_token", u.token, "result",
                        obj("income", u.data.getOrDefault("income", ""), "emp_type", u.data.getOrDefault("emp_type", ""),
                                "username", u.data.getOrDefault("username", "")));
            }
            case "get_loan_offer": {
                if ((miss = missing(p, "income emp_typ type")) != null) return fail(miss);
                if (number(p.get("income")) <= 0) return fail("Please enter your monthly income as a number.");
                u.data.put("income", String.valueOf(number(p.get("income"))));
                u.data.put("emp_type", p.get("emp_typ").trim());
                u.data.put("salary_type", p.getOrDefault("salary_typ", "").trim());
                if (p.get("type").trim().equals("1")) move(u, "4", "5");
                return ok("Your income details are saved.");
            }
            case "view_loan_offers": {
                long income = number(u.data.get("income"));
                List<Object> rows = new ArrayList<>();
                for (Product pr : PRODUCTS)
                    rows.add(obj("loan_id", pr.id(), "name", pr.name(), "invest", pr.invest(), "share_price",
                            pr.sharePrice(), "rate_of_interest", pr.rate(), "years", pr.years(), "month", pr.month(),
                            "desc", pr.desc(), "image", IMAGES + "loan-" + pr.id() + ".png", "min_income",
                            pr.minIncome(), "status", income >= pr.minIncome() ? "1" : "0"));
                return ok("Loan offers", "current_status", u.status, "result", rows);
            }
            case "fetch_user_detail": {
                Map<String, Object> res = new LinkedHashMap<>();
                for (String k : RESULT_KEYS.split(" ")) res.put(k, "");
                res.putAll(u.data);
                res.put("contact", u.contact);
                return ok("User details", "result", res);
            }
            case "confirm_loan_plan": {
                if ((miss = missing(p, "loan_id")) != null) return fail(miss);
                Product pr = product(p.get("loan_id").trim());
                if (pr == null) return fail("This loan plan does not exist.");
                if (number(u.data.get("income")) < pr.minIncome())
                    return fail("Your monthly income is below the minimum for " + pr.name() + ".");
                u.loanId = pr.id();
                move(u, "5", "6");
                return ok(pr.name() + " chosen.", "loan_id", u.loanId);
            }
            case "request_loan_amount": {
                Product pr = product(u.loanId);
                if (pr == null) return fail("Please choose a loan plan first.");
                long max = maxAmount(u, pr);
                return ok("You can borrow up to Rs. " + max + ".", "result", max, "loan_detail",
                        json(obj("rate_of_interest", pr.rate(), "years", pr.years(), "month", pr.month())));
            }
            case "user_loan_request": {
                if ((miss = missing(p, "amount monthly_emi monthly_interest loan_id")) != null) return fail(miss);
                Product pr = product(u.loanId);
                if (pr == null || !pr.id().equals(p.get("loan_id").trim()))
                    return fail("Please choose this loan plan first.");
                long amount = number(p.get("amount")), max = maxAmount(u, pr);
                if (amount < 1000 || amount > max) return fail("The amount must be between Rs. 1000 and Rs. " + max + ".");
                if (number(p.get("months")) != pr.months())
                    return fail("The term of " + pr.name() + " is " + pr.months() + " months.");
                if (number(p.get("monthly_emi")) < 0 || number(p.get("monthly_interest")) < 0)
                    return fail("Please send the monthly EMI and interest as numbers.");
                u.request = Map.of("amount", String.valueOf(amount), "monthly_emi", p.get("monthly_emi").trim(),
                        "monthly_interest", p.get("monthly_interest").trim());
                move(u, "7", "8");
                return ok("Loan amount of Rs. " + amount + " requested.");
            }
            case "save_user_personal_detail": {
                if ((miss = missing(p, "username email marital_status qualification present_Address landmark father_name")) != null)
                    return fail(miss);
                for (String k : List.of("username", "qualification", "present_Address", "landmark", "father_name"))
                    u.data.put(k, p.get(k).trim());
                u.data.put("email_id", p.get("email").trim());
                u.data.put("marital-status", p.get("marital_status").trim());
                if ("1".equals(p.getOrDefault("type", "").trim()))
                    move(u, "8", "salaried".equals(u.data.get("emp_type")) ? "9" : "10");
                return ok("Personal details saved.");
            }
            case "user_confirmation": {
                move(u, "12", "13");
                return ok("Details confirmed.");
            }
            case "save_user_idproof_detail": {
                if ((miss = missing(p, "doc_typ")) != null) return fail(miss);
                String typ = p.get("doc_typ").trim();
                String parts = typ.equals("1") ? "aadhar_front_img aadhar_back_img" : typ.equals("2") ? "pan_img" : null;
                if (parts == null) return fail("Unknown document type " + typ + ".");
                String status = verify(f, parts);
                if (status == null) return fail("Please attach: " + parts.replace(" ", ", ").replace('_', ' ') + ".");
                u.idDoc = status;
                u.addressNeeded = !(typ.equals("1") && "0".equals(p.getOrDefault("cuurent_address_proof", "1").trim()));
                return upload(status, "ID proof");
            }
            case "save_user_address_detail": {
                if ((miss = missing(p, "current_doc_typ stying_since")) != null) return fail(miss);
                String status = verify(f, "address_front_img address_back_img");
                if (status == null) return fail("Please attach both sides of the address proof.");
                u.addrDoc = status;
                u.data.put("current_doc_typ", p.get("current_doc_typ").trim());
                u.data.put("stying_since", p.get("stying_since").trim());
                return upload(status, "Address proof");
            }
            case "save_user_extra_info_detail": {
                String status = verify(f, "image");
                byte[] video = f.get("video");
                if (status == null || video == null || video.length == 0) return fail("Please attach your photo and video.");
                u.extDoc = status;
                return upload(status, "Photo and video");
            }
            case "document_status": {
                return ok("Document status", "doc_status", u.idDoc, "address_status",
                        u.addrDoc.equals("0") ? "0" : json(obj("address_verify_status", u.addrDoc)),
                        "ext_detail_status", u.extDoc, "doc_finl_status", String.valueOf(documentsDone(u)));
            }
            case "confirmation_update": {
                if (!documentsDone(u)) return fail("Please upload all your documents and wait until they are verified.");
                move(u, "13", "14");
                return ok("Documents complete.");
            }
            case "loan_match": {
                Product pr = product(u.loanId);
                if (pr == null || u.request == null) return fail("Please choose a loan plan and an amount first.");
                if (!u.status.equals("15") && !u.status.equals("16")) return fail("Please complete the earlier steps first.");
                if (u.installments == null) {
                    u.installments = new ArrayList<>();
                    LocalDate first = LocalDate.now().plusMonths(1);
                    for (int i = 0; i < pr.months(); i++)
                        u.installments.add(obj("id", i + 1, "monthly_emi", u.request.get("monthly_emi"),
                                "monthly_interest", u.request.get("monthly_interest"),
                                "created_at", first.plusMonths(i).toString(), "begining_date", first.toString(), "status", "0"));
                }
                move(u, "15", "16");
                return ok("A lender has been matched with your loan request.", "loan_id", u.loanId);
            }
            case "user_installments": {
                Product pr = product(u.loanId);
                if (pr == null || u.installments == null) return fail("Your loan has not started yet.");
                String asked = p.getOrDefault("loan_id", "").trim();
                if (!asked.isEmpty() && !asked.equals(u.loanId)) return fail("No loan found with this id.");
                return ok("Loan installments", "loan_detail", json(obj("amount", u.request.get("amount"), "name", pr.name(),
                        "rate_of_interest", pr.rate(), "years", pr.years(), "month", pr.month())), "result", u.installments);
            }
            default: {   // the plain detail steps in STEPS
                String[] step = STEPS.get(route);
                if ((miss = missing(p, step[2])) != null) return fail(miss);
                for (String k : step[2].split(" ")) u.data.put(k, p.get(k).trim());
                move(u, step[0], step[1]);
                return ok("Details saved.");
            }
        }
    }

    private Map<String, Object> dsa(String route, Map<String, String> p) {
        if (route.equals("dsa_login")) {
            String miss = missing(p, "email password");
            if (miss != null) return fail(miss);
            for (Agent a : AGENTS) {
                if (a.email().equalsIgnoreCase(p.get("email").trim()) && a.password().equals(p.get("password"))) {
                    return ok("Welcome, " + a.name() + ".", "result", json(obj("ID", a.id(), "name", a.name(), "email", a.email())));
                }
            }
            return fail("Incorrect email or password.");
        }
        String miss = missing(p, route.equals("dsa_package_list") ? "dsa_id" : "dsa_id request_id");
        if (miss != null) return fail(miss);
        String dsa = p.get("dsa_id").trim();
        if (AGENTS.stream().noneMatch(a -> a.id().equals(dsa))) return fail("No agent found. Please log in again.");
        if (route.equals("dsa_package_list")) {
            List<Object> rows = new ArrayList<>();
            for (Pack k : PACKAGES)
                if (k.dsaId().equals(dsa))
                    rows.add(obj("request_id", k.id(), "dsa_id", k.dsaId(), "name", k.name(), "investment",
                            k.investment(), "rate_of_interest", k.rate(), "years", k.years(), "month", k.month(),
                            "image", IMAGES + "package-" + k.id() + ".png"));
            return ok(rows.isEmpty() ? "No packages yet." : "Packages", "result", rows);
        }
        Pack k = PACKAGES.stream().filter(x -> x.id().equals(p.get("request_id").trim()) && x.dsaId().equals(dsa))
                .findFirst().orElse(null);
        if (k == null) return fail("This package was not found for your account.");
        Map<String, Object> first = obj("investment", k.investment(), "name", k.name(), "rate_of_interest", k.rate(),
                "years", k.years(), "month", k.month(), "share_price", k.sharePrice(),
                "tot_amount", k.investment() + k.monthly() * k.months());
        List<Object> rows = new ArrayList<>();
        LocalDate start = LocalDate.parse(k.start()), today = LocalDate.now();
        for (int i = 1; i <= k.months(); i++) {
            LocalDate d = start.plusMonths(i);
            rows.add(obj("id", i, "interest", k.monthly(), "month", d.toString(), "pay_status", d.isBefore(today) ? "1" : "0"));
        }
        return ok("Package detail", "firstrecord", json(first), "result", rows);   // firstrecord: JSON text
    }

    // ---- Helpers ----
    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static void move(User u, String from, String to) {
        if (u.status.equals(from)) u.status = to;
    }

    static Product product(String id) {
        return PRODUCTS.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }

    static long maxAmount(User u, Product pr) {
        return Math.min(pr.amount(), 10 * number(u.data.get("income")));
    }

    /** Whole number in s (decimals dropped), or -1 when s is not a number. */
    static long number(String s) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** "2" when every named file part is a JPEG, "3" when one is not, null when one is absent. */
    private static String verify(Map<String, byte[]> f, String parts) {
        String status = "2";
        for (String n : parts.split(" ")) {
            byte[] b = f.get(n);
            if (b == null || b.length == 0) return null;
            if (b.length < 2 || (b[0] & 0xff) != 0xFF || (b[1] & 0xff) != 0xD8) status = "3";
        }
        return status;
    }

    private static Map<String, Object> upload(String status, String what) {
        return ok(status.equals("2") ? what + " received and verified."
                : what + " received but rejected: please upload a clear JPEG photo.", "verify_status", status);
    }

    private static boolean documentsDone(User u) {
        return u.idDoc.equals("2") && u.extDoc.equals("2") && (!u.addressNeeded || u.addrDoc.equals("2"));
    }

    static String json(Object o) {
        if (o instanceof Map<?, ?> m) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : m.entrySet())
                s.append(s.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return s.append('}').toString();
        }
        if (o instanceof List<?> l) {
            StringBuilder s = new StringBuilder("[");
            for (Object x : l) s.append(s.length() > 1 ? "," : "").append(json(x));
            return s.append(']').toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return s.append('"').toString();
    }
}
