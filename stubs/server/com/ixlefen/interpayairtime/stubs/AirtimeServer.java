/*
 * Stand-in for the app's server, which cannot be had here. It answers the calls that the app
 * makes (Constants.*_URL, posted under Constants.BASE_URL) from what it holds in memory: users,
 * one-time codes (written to its log in place of a text message), the networks of Ghana numbers,
 * operator products abroad (from products.json beside it) and transactions. Every request must
 * carry Constants.APP_ID and signature = HMAC-SHA256 of its salt under Constants.APP_KEY.
 * Run it alone: see README.md.
 */
package com.ixlefen.interpayairtime.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlefen.interpayairtime.Utilities.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AirtimeServer {

    /** Ghana's networks by the two digits after +233. */
    private static final String[][] NETWORKS = {
            {"MTN", "24", "25", "53", "54", "55", "59"},
            {"VODAFONE", "20", "50"},
            {"AIRTELTIGO", "26", "27", "56", "57"}};

    private final HttpServer server;
    private final JsonObject countries;
    private final Map<String, Function<JsonObject, JsonObject>> methods = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final List<JsonObject> transactions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public AirtimeServer(int port) throws IOException {
        countries = JsonParser.parseReader(new InputStreamReader(
                AirtimeServer.class.getResourceAsStream("/products.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        methods.put(Constants.SEARCH_USER_URL, this::searchUser);
        methods.put(Constants.SEND_AUTH_URL, this::sendAuthCode);
        methods.put(Constants.REGISTER_USER_URL, this::registerUser);
        methods.put(Constants.UPDATE_USER_URL, this::updateUser);
        methods.put(Constants.GET_MOBILE_NETWORK, this::mobileNetwork);
        methods.put(Constants.PRODUCTS_URL, this::products);
        methods.put(Constants.TRANSACTION_URL, request -> transaction(request, false));
        methods.put(Constants.SOCHITEL_TRANSACTION_URL, request -> transaction(request, true));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** What Constants.BASE_URL is set to for the app to use this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AirtimeServer server = new AirtimeServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening at " + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Function<JsonObject, JsonObject> method = methods.get(path.substring(path.lastIndexOf('/') + 1));
        JsonObject reply;
        try (Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8")) {
            JsonObject request = JsonParser.parseString(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}").getAsJsonObject();
            if (method == null) {
                reply = fail("Unknown method " + path + ".");
            } else if (!Constants.APP_ID.equals(text(request, "app_id")) || text(request, "salt") == null
                    || !sign(text(request, "salt")).equals(text(request, "signature"))) {
                reply = fail("Invalid app id or signature.");
            } else {
                reply = method.apply(request);
            }
        } catch (RuntimeException e) {
            reply = fail("Bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(method == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject searchUser(JsonObject request) {
        JsonObject user = users.get(text(request, "ussd_entity_code"));
        if (user == null) {
            // The app reads Pin before the status, and tells an unknown number by a null message.
            JsonObject reply = fail(null);
            reply.add("Pin", JsonNull.INSTANCE);
            return reply;
        }
        JsonObject reply = user.deepCopy();
        reply.addProperty("status_code", 1);
        reply.addProperty("status_message", "User found.");
        return reply;
    }

    private JsonObject sendAuthCode(JsonObject request) {
        String mobile = required(request, "mobile");
        String code = String.format("%04d", random.nextInt(10000));
        System.out.println("[stand-in server] one-time code for " + mobile + ": " + code);
        JsonObject reply = ok("Code sent to " + mobile + ".");
        reply.addProperty("code", code);
        return reply;
    }

    private JsonObject registerUser(JsonObject request) {
        String mobile = required(request, "ussd_entity_code");
        if (users.containsKey(mobile)) {
            return fail("Mobile number already registered.");
        }
        JsonObject user = new JsonObject();
        user.addProperty("first_name", required(request, "firstName"));
        user.addProperty("last_name", required(request, "lastName"));
        user.addProperty("ussd_entity_code", mobile);
        user.addProperty("ussdEntityId", String.valueOf(users.size() + 1));
        user.addProperty("Pin", required(request, "pin"));
        users.put(mobile, user);
        return ok("Account created.");
    }

    private JsonObject updateUser(JsonObject request) {
        String id = required(request, "ussdEntityId");
        for (JsonObject user : users.values()) {
            if (id.equals(text(user, "ussdEntityId"))) {
                user.addProperty("first_name", required(request, "firstName"));
                user.addProperty("last_name", required(request, "lastName"));
                user.addProperty("Pin", required(request, "pin"));
                return ok("User updated.");
            }
        }
        return fail("User not found.");
    }

    private JsonObject mobileNetwork(JsonObject request) {
        String digits = required(request, "mobile_number").replaceAll("\\D", "");
        if (digits.length() == 12 && digits.startsWith("233")) {
            for (String[] network : NETWORKS) {
                for (int i = 1; i < network.length; i++) {
                    if (digits.startsWith(network[i], 3)) {
                        JsonObject reply = ok("Network found.");
                        reply.addProperty("mobile_network", network[0]);
                        return reply;
                    }
                }
            }
        }
        JsonObject reply = fail("No network for this number.");
        reply.add("mobile_network", JsonNull.INSTANCE);
        return reply;
    }

    private JsonObject products(JsonObject request) {
        String digits = required(request, "msisdn").replaceAll("\\D", "");
        JsonObject country = null;
        String found = "";
        for (Map.Entry<String, JsonElement> entry : countries.entrySet()) {
            if (digits.startsWith(entry.getKey()) && entry.getKey().length() > found.length()) {
                found = entry.getKey();
                country = entry.getValue().getAsJsonObject();
            }
        }
        if (country == null) {
            return fail("No products for this number.");
        }
        JsonObject reply = country.deepCopy();
        reply.addProperty("status_code", 1);
        reply.addProperty("status_message", "Products found.");
        return reply;
    }

    private JsonObject transaction(JsonObject request, boolean abroad) {
        if (!users.containsKey(text(request, "initiator_mobile"))) {
            return fail("Initiator is not registered.");
        }
        double amount;
        try {
            amount = Double.parseDouble(required(request, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            return fail("Invalid amount.");
        }
        if (abroad) {
            JsonObject product = product(text(request, "Country_Code"), text(request, "Operator_ID"), text(request, "Product_ID"));
            if (product == null) {
                return fail("No such product for this operator.");
            }
            JsonObject price = product.getAsJsonObject("price");
            if ("range".equals(text(product, "priceType"))) {
                String min = text(price.getAsJsonObject("Min"), "User");
                String max = text(price.getAsJsonObject("Max"), "User");
                if (amount < Double.parseDouble(min) || amount > Double.parseDouble(max)) {
                    return fail("Amount must be between " + min + " and " + max + ".");
                }
            } else if (amount != Double.parseDouble(text(price, "user"))) {
                return fail("Amount must be " + text(price, "user") + ".");
            }
        }
        JsonObject record = request.deepCopy();
        record.remove("salt");
        record.remove("signature");
        transactions.add(record);
        String reference = String.format("TX%06d", transactions.size());
        System.out.println("[stand-in server] transaction " + reference + ": " + record);
        return ok("Transaction successful. Reference " + reference + ".");
    }

    private JsonObject product(String countryId, String operatorId, String productId) {
        for (Map.Entry<String, JsonElement> entry : countries.entrySet()) {
            JsonObject country = entry.getValue().getAsJsonObject();
            if (text(country, "country_id").equals(countryId) && text(country, "operator_id").equals(operatorId)) {
                for (JsonElement product : country.getAsJsonArray("Get_Opr_Products")) {
                    if (text(product.getAsJsonObject(), "id").equals(productId)) {
                        return product.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static String sign(String salt) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Constants.APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(salt.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject request, String key) {
        String value = text(request, key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is missing");
        }
        return value;
    }

    private static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 1);
        reply.addProperty("status_message", message);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", 0);
        reply.addProperty("status_message", message);
        return reply;
    }
}
