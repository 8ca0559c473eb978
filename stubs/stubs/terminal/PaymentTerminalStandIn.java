/*
 * A stand-in for the shop's CalriRa semi-integrated payment terminal (the "Adyen PAX" brand of the
 * payment terminal setting), which calrira.pay.CalriRaSiPayManager talks to: JSON over HTTPS, POST
 * /JTerminal with {"requestId", "method", "details"}, answered with the same requestId and method
 * and the method's result details. A payment terminal is a device and is not rebuilt: this one
 * takes the card-not-present sale (method Perform_CNP_Transaction) that a card keyed in on the bill
 * sends, and the card-present sale (Perform_Transaction, the card presented at the terminal) of the
 * bill's Adyen PAX card option, and answers each from what was sent. It declines a keyed card number
 * that fails the Luhn check, an expiry date (MMYY) that is no month or has passed, a CVV2 that is not
 * 3 or 4 digits and an amount that is not above zero, each with its own result code and message; it
 * takes the rest, keeps the sale and answers result code 0 with its own id of the transaction
 * (transTpeId). Other methods are answered HTTP 404.
 *
 * It listens on this machine's loopback address at a free port, with a certificate made for it by
 * the JDK's keytool (the app trusts any certificate of its terminal). The app's payment terminal
 * setting (ShopRepository.savePaymentTerminalConfig: ip, port, brand ADY_PAX) points at host() and
 * port().
 */
package stubs.terminal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PaymentTerminalStandIn implements AutoCloseable {
    public static final int APPROVED = 0;
    public static final int INVALID_CARD = 1001;
    public static final int CARD_EXPIRED = 1002;
    public static final int INVALID_CVV = 1003;
    public static final int INVALID_AMOUNT = 1004;

    /** A sale the terminal took. */
    public static final class Sale {
        public final String transTpeId;
        public final String transPosId;
        public final String cardEnding;
        public final long amount;
        public final int currency;

        Sale(String transTpeId, String transPosId, String cardEnding, long amount, int currency) {
            this.transTpeId = transTpeId;
            this.transPosId = transPosId;
            this.cardEnding = cardEnding;
            this.amount = amount;
            this.currency = currency;
        }
    }

    private final HttpsServer server;
    private final List<Sale> sales = new CopyOnWriteArrayList<>();

    /** A terminal on the loopback address at a free port. */
    public PaymentTerminalStandIn() throws IOException, GeneralSecurityException, InterruptedException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/JTerminal", this::answer);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "terminal-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The address the terminal setting's ip is set to. */
    public String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    /** The port the terminal setting's port is set to. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The sales the terminal took, in order. */
    public List<Sale> sales() {
        return new ArrayList<>(sales);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement method = request.get("method");
            boolean present = method != null && "Perform_Transaction".equals(method.getAsString());
            if (!"POST".equals(exchange.getRequestMethod()) || method == null
                    || !(present || "Perform_CNP_Transaction".equals(method.getAsString()))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            JsonObject response = new JsonObject();
            response.add("requestId", request.get("requestId"));
            response.add("method", method);
            response.add("details", sale(request.getAsJsonObject("details"), present));
            byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** A sale of what [details] hold; a card [present]ed at the terminal has no keyed card to check. */
    private synchronized JsonObject sale(JsonObject details, boolean present) {
        String pan = text(details, "CNPTransPAN");
        String expiry = text(details, "CNPTranExpDate");
        long amount = details.has("amount") ? details.get("amount").getAsLong() : 0;
        JsonObject result = new JsonObject();
        if (!present && !passesLuhn(pan)) {
            return declined(result, INVALID_CARD, "Invalid card number");
        }
        if (!present && (!expiry.matches("(0[1-9]|1[0-2])\\d{2}") || YearMonth.of(2000 + Integer.parseInt(expiry.substring(2)),
                Integer.parseInt(expiry.substring(0, 2))).isBefore(YearMonth.now()))) {
            return declined(result, CARD_EXPIRED, "Card expired");
        }
        if (!present && !text(details, "CNPTransCVV2").matches("\\d{3,4}")) {
            return declined(result, INVALID_CVV, "Invalid CVV2");
        }
        if (amount <= 0) {
            return declined(result, INVALID_AMOUNT, "Invalid amount");
        }
        String id = String.format(Locale.US, "TPE%06d", sales.size() + 1);
        int currency = details.has("currency") ? details.get("currency").getAsInt() : 0;
        sales.add(new Sale(id, text(details, "transPOSID"), present ? "" : pan.substring(pan.length() - 4), amount, currency));
        result.addProperty("resultCode", APPROVED);
        result.addProperty("resultMsg", "Approved");
        result.addProperty("transTpeId", id);
        return result;
    }

    private static JsonObject declined(JsonObject result, int code, String message) {
        result.addProperty("resultCode", code);
        result.addProperty("resultMsg", message);
        return result;
    }

    private static String text(JsonObject details, String name) {
        JsonElement value = details.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean passesLuhn(String pan) {
        if (!pan.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** TLS with a key pair and self-signed certificate that keytool makes for this terminal. */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException, InterruptedException {
        File store = File.createTempFile("terminal-stand-in", ".p12");
        store.delete();
        char[] password = "terminal".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "terminal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=payment-terminal", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password)).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        } finally {
            store.delete();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
