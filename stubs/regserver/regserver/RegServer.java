/*
 * Stand-in for the registration server reg.service.example (not reachable from here): a small
 * working server over HTTPS on this machine's port 443. It checks each request's signature as
 * ServerApi.addSecurityHeaders makes it, with the key of the app's "http_key" meta-data, keeps
 * accounts in memory and answers in the <string> list form that ServerApi.xmlToList reads. Its
 * settings are stubs/regserver/server.properties. It also answers PayPal's page, as unpaid.
 * The hosts file stubs/hosts and the trust store build-android.sh makes point the app at it.
 * See README, "Stand-ins".
 */
package regserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RegServer {
    public static class Account {
        public final String id;
        public String prefix;
        public double balance;
        public String callerId = "";
        public boolean allowCallerId;
        /** Without a SIP password the registrar refuses the account. */
        public String sipPassword;

        Account(String id, String prefix, double balance, boolean allowCallerId, String sipPassword) {
            this.id = id;
            this.prefix = prefix;
            this.balance = balance;
            this.allowCallerId = allowCallerId;
            this.sipPassword = sipPassword;
        }
    }

    private static final long MAX_CLOCK_SKEW_SECONDS = 300;
    private static RegServer running;

    public final Properties settings = new Properties();
    public final Set<String> servedPrefixes = new HashSet<>();
    /** Every request that passed the checks: its path, a space, then its form fields. */
    public final List<String> requests = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final Map<String, String> countriesByAddress = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] httpKey;
    private final HttpsServer server;
    private long nextId = 1000001;

    RegServer(Path home) throws Exception {
        try (InputStream in = new FileInputStream(home.resolve("stubs/regserver/server.properties").toFile())) {
            settings.load(in);
        }
        servedPrefixes.addAll(Arrays.asList(settings.getProperty("served_prefixes").split(",")));
        for (String line : Files.readAllLines(home.resolve("stubs/regserver/countries.txt"))) {
            if (!line.startsWith("#") && !line.isBlank())
                countriesByAddress.put(line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1));
        }
        // The app and this server share the key of the app's own settings.
        Matcher key = Pattern.compile("android:name=\"http_key\"\\s+android:value=\"([^\"]*)\"")
                .matcher(Files.readString(home.resolve("src/main/AndroidManifest.xml")));
        if (!key.find())
            throw new IllegalStateException("no http_key meta-data in the manifest");
        httpKey = key.group(1).getBytes(StandardCharsets.UTF_8);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(home.resolve("target/stub-tls/server.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
    }

    /** The server of this process, started on first use from the project folder. */
    public static synchronized RegServer running() throws Exception {
        if (running == null) {
            running = new RegServer(Path.of("").toAbsolutePath());
            running.server.start();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null)
            running.server.stop(0);
        running = null;
    }

    public static void main(String[] args) throws Exception {
        running();
        System.out.println("registration server stand-in on https://reg.service.example (127.0.0.1:443)");
    }

    public synchronized Account account(String id) {
        return accounts.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/xml; charset=utf-8";
        String reply;
        try {
            synchronized (this) {
                if (path.equals("/cgi-bin/webscr")) {
                    // PayPal's page: billing is not rebuilt here, so no payment ever completes.
                    type = "text/html; charset=utf-8";
                    reply = "<html><body><h1>Payment not completed</h1><p>No payment was taken.</p></body></html>";
                } else {
                    Map<String, String> params = parseForm(new String(body, StandardCharsets.UTF_8));
                    String refusal = checkSignature(exchange, path, body);
                    if (refusal == null && params.containsKey("phone") && !params.containsKey("tip"))
                        refusal = "no tip";
                    if (refusal == null && params.containsKey("tip") && !params.get("tip").equals(tip(params.get("phone"))))
                        refusal = "wrong tip";
                    if (refusal != null) {
                        status = 403;
                        type = "text/plain";
                        reply = "refused: " + refusal;
                    } else {
                        requests.add(path + " " + params);
                        reply = toXml(answer(path, params, exchange.getRemoteAddress().getAddress().getHostAddress()));
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain";
            reply = "error: " + e;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Null when the request is signed with the shared key, recently and only once; else why not. */
    private String checkSignature(HttpExchange exchange, String path, byte[] body) {
        String timestamp = exchange.getRequestHeaders().getFirst("X-Timestamp");
        String nonce = exchange.getRequestHeaders().getFirst("X-Nonce");
        String signature = exchange.getRequestHeaders().getFirst("X-Signature");
        if (timestamp == null || nonce == null || signature == null)
            return "unsigned";
        try {
            if (Math.abs(System.currentTimeMillis() / 1000L - Long.parseLong(timestamp)) > MAX_CLOCK_SKEW_SECONDS)
                return "stale timestamp";
            String payload = exchange.getRequestMethod() + "\n" + path + "\n" + timestamp + "\n" + nonce + "\n"
                    + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(body));
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(httpKey, "HmacSHA256"));
            byte[] expected = HexFormat.of().formatHex(hmac.doFinal(payload.getBytes(StandardCharsets.UTF_8)))
                    .getBytes(StandardCharsets.US_ASCII);
            if (!MessageDigest.isEqual(expected, signature.getBytes(StandardCharsets.US_ASCII)))
                return "bad signature";
        } catch (NumberFormatException e) {
            return "bad timestamp";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return nonces.add(nonce) ? null : "nonce used before";
    }

    /** The account checksum: digits weighted 7, 3, 7, ... summed, then times 3 plus 5371. */
    static String tip(String account) {
        int sum = 0;
        for (int i = 0; i < account.length(); i++) {
            int digit = Character.digit(account.charAt(i), 10);
            if (digit < 0)
                return "";
            sum += digit * (i % 2 == 0 ? 7 : 3);
        }
        return String.valueOf(sum * 3 + 5371);
    }

    private List<String> answer(String path, Map<String, String> params, String callerAddress) {
        switch (path) {
            case "/sipbilling1/getcountry.php":
                return List.of(countryOf(callerAddress));
            case "/voicechange/new_user3.php": {
                String id = String.valueOf(nextId++);
                String promo = settings.getProperty("promo_minutes");
                byte[] secret = new byte[8];
                random.nextBytes(secret);
                String sipPassword = settings.getProperty("sip_registration").equals("1")
                        ? HexFormat.of().formatHex(secret) : "";
                accounts.put(id, new Account(id, params.getOrDefault("country", ""), Double.parseDouble(promo),
                        settings.getProperty("allow_caller_id").equals("1"), sipPassword));
                return List.of("0", id, promo);
            }
            case "/voicechange/net_error.php":
                return List.of("0");
            default:
                break;
        }
        Account account = accounts.get(params.getOrDefault("phone", ""));
        if (account == null)
            return List.of("2");
        switch (path) {
            case "/voicechange/init3.php":
                return init(account, params.getOrDefault("prefix", ""), callerAddress);
            case "/voicechange/get_credit.php":
                return List.of("0", balance(account), settings.getProperty("message_flag"),
                        settings.getProperty("message_text"), settings.getProperty("message_url"));
            case "/voicechange/verupdate1.php":
                return List.of("0");
            case "/voicechange/canchange_callerid.php":
                return List.of("0", account.allowCallerId ? "1" : "0", settings.getProperty("caller_id_refusal"));
            case "/voicechange/update_callerid1.php":
                account.callerId = params.getOrDefault("callerid", "");
                return List.of("0", account.callerId);
            default:
                return List.of("-1");
        }
    }

    /**
     * An account made before the app knew its country takes the one the app names now, else the
     * one of the caller's address; a country the service does not serve is refused with 999.
     */
    private List<String> init(Account account, String prefix, String callerAddress) {
        if (account.prefix.isEmpty())
            account.prefix = prefix.isEmpty() ? countryOf(callerAddress).split(",")[1] : prefix;
        if (!servedPrefixes.contains(account.prefix))
            return List.of("999");
        String[] reply = new String[37];
        Arrays.fill(reply, "");
        reply[0] = "0";
        reply[1] = account.id;
        reply[2] = settings.getProperty("price_plan");
        reply[3] = balance(account);
        reply[4] = callSettings(settings.getProperty("sip_domain") + ";" + account.id + ";" + account.sipPassword);
        reply[6] = settings.getProperty("message_flag");
        reply[7] = settings.getProperty("message_text");
        reply[8] = settings.getProperty("message_url");
        reply[11] = account.callerId;
        reply[28] = "1";
        reply[29] = account.allowCallerId ? "1" : "0";
        reply[36] = account.prefix;
        return Arrays.asList(reply);
    }

    /**
     * Base64 of a 12-byte IV and the AES-GCM encryption of the SIP settings under the SHA-256 of
     * the call settings key, which only the app holds besides this server.
     */
    private String callSettings(String plain) {
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(settings.getProperty("call_settings_key").getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String balance(Account account) {
        return String.format(java.util.Locale.ROOT, "%.2f", account.balance);
    }

    private String countryOf(String address) {
        String best = "";
        for (String prefix : countriesByAddress.keySet()) {
            if (address.startsWith(prefix) && prefix.length() > best.length())
                best = prefix;
        }
        return countriesByAddress.getOrDefault(best, "United States,1");
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String toXml(List<String> values) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<result>\n");
        for (String value : values) {
            xml.append("  <string>").append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</string>\n");
        }
        return xml.append("</result>\n").toString();
    }
}
