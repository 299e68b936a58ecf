/*
 * Stand-in for the app's backend server, which can't be had here (see shared API.md for the calls).
 * It listens on 127.0.0.1 only and answers every call from its own state, kept in memory: users,
 * invite codes and inviters, third-party bindings, VIP orders and memberships. The starting state
 * is stubs/server/data.json. Registration accepts any non-empty SMS code: sending SMS is no job
 * of this app, so no code is ever sent or checked against one.
 *
 * Alone: java -cp <gson jar> stubs/server/standin/BackendStandIn.java [port]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class BackendStandIn {
    public static final String DATA_FILE = "stubs/server/data.json";
    private static final String BASE = "/api/v2/";

    private final HttpServer server;
    private final Random random = new Random();
    private JsonObject data;
    private final Set<String> bindings = new HashSet<>();
    private final JsonArray orders = new JsonArray();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        new BackendStandIn(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + BASE);
    }

    public BackendStandIn(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** Back to the starting state of the data file. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        bindings.clear();
        while (orders.size() > 0) orders.remove(0);
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored user with that name, or null. */
    public synchronized JsonObject user(String name) {
        for (JsonElement user : users()) {
            if (name.equals(str(user.getAsJsonObject(), "name"))) return user.getAsJsonObject();
        }
        return null;
    }

    /** The live state, for a test to change. */
    public JsonObject data() {
        return data;
    }

    public synchronized boolean isBound(String provider, String accessToken) {
        return bindings.contains(provider + ":" + accessToken);
    }

    public synchronized JsonArray orders() {
        return orders.deepCopy();
    }

    private static class Reply extends Exception {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonElement body;
        try {
            synchronized (this) {
                body = route(exchange);
            }
            status = exchange.getRequestMethod().equals("POST") ? 201 : body == null ? 204 : 200;
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        }
        byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(HttpExchange exchange) throws Reply, IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String route = method + " " + path;
        switch (route) {
            case "GET bootstrappers":
                return data.get("system_config");
            case "GET users":
                return usersNamed(query.getOrDefault("name", ""));
            case "POST users":
                return register(form);
            case "GET vip/config":
                return data.get("vip_config");
            case "GET gifts":
                return data.get("gifts");
            default:
                break;
        }
        JsonObject user = loggedIn(exchange);
        switch (route) {
            case "GET user/permissions":
                return data.get("permissions");
            case "PUT user/invite-code":
                return fillInviteCode(user, form.getOrDefault("invite_code", ""));
            case "POST vip/orders/alipay":
                return alipayOrder(newOrder(user, form, "alipay"));
            case "POST vip/orders/wechat":
                return wechatOrder(newOrder(user, form, "wechat"));
            case "PATCH vip":
                return upgrade(user, form.getOrDefault("level", ""));
            default:
                break;
        }
        if (method.equals("POST") && path.startsWith("user/socialite/")) {
            return bind(path.substring("user/socialite/".length()), form.getOrDefault("access_token", ""));
        }
        throw error(404, "没有这个接口");
    }

    private JsonArray users() {
        return data.getAsJsonArray("users");
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A user as others see it: no token. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("token");
        return copy;
    }

    private JsonArray usersNamed(String name) {
        JsonArray found = new JsonArray();
        JsonObject user = user(name);
        if (user != null) found.add(publicUser(user));
        return found;
    }

    private JsonObject userWhere(String key, String value) {
        for (JsonElement user : users()) {
            if (value.equals(str(user.getAsJsonObject(), key))) return user.getAsJsonObject();
        }
        return null;
    }

    private JsonObject loggedIn(HttpExchange exchange) throws Reply {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = header != null && header.startsWith("Bearer ")
                ? userWhere("token", header.substring("Bearer ".length())) : null;
        if (user == null) throw error(401, "请先登录");
        return user;
    }

    private JsonObject register(Map<String, String> form) throws Reply {
        String name = form.getOrDefault("name", "");
        String phone = form.getOrDefault("phone", "");
        String inviteCode = form.getOrDefault("invite_code", "");
        if (name.isEmpty() || user(name) != null) throw error(422, "用户名已被占用");
        if (phone.isEmpty() || userWhere("phone", phone) != null) throw error(422, "手机号已被注册");
        if (form.getOrDefault("verifiable_code", "").isEmpty()) throw error(422, "请输入验证码");
        if (inviteCode.isEmpty() || userWhere("invite_code", inviteCode) == null) throw error(422, "邀请码不存在");
        JsonObject user = new JsonObject();
        user.addProperty("id", users().size() + 1);
        user.addProperty("name", name);
        user.addProperty("phone", phone);
        user.addProperty("invite_code", newInviteCode());
        user.addProperty("inviter", 1);
        user.add("vip", JsonNull.INSTANCE);
        user.addProperty("token", UUID.randomUUID().toString());
        users().add(user);
        JsonObject auth = new JsonObject();
        auth.addProperty("token", str(user, "token"));
        auth.add("user", publicUser(user));
        return auth;
    }

    private String newInviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 6; i++) builder.append(chars.charAt(random.nextInt(chars.length())));
            code = builder.toString();
        } while (userWhere("invite_code", code) != null);
        return code;
    }

    private JsonElement fillInviteCode(JsonObject user, String inviteCode) throws Reply {
        JsonObject inviter = userWhere("invite_code", inviteCode);
        if (inviter == null) throw error(422, "邀请码不存在");
        if (inviter == user) throw error(422, "不能填写自己的邀请码");
        if (user.get("inviter").getAsInt() != 0) throw error(422, "你已填写过邀请码");
        user.addProperty("inviter", 1);
        return null;
    }

    private JsonObject bind(String provider, String accessToken) throws Reply {
        if (accessToken.isEmpty()) throw error(422, "缺少授权");
        if (!bindings.add(provider + ":" + accessToken)) throw error(422, "该账号已被绑定");
        JsonObject binding = new JsonObject();
        binding.addProperty("provider", provider);
        return binding;
    }

    /** An order for an enabled level and duration, at that setting's price times count. */
    private JsonObject newOrder(JsonObject user, Map<String, String> form, String channel) throws Reply {
        String level = form.getOrDefault("level", "");
        int duration = Integer.parseInt(form.getOrDefault("duration", "0"));
        int count = Math.max(1, Integer.parseInt(form.getOrDefault("count", "1")));
        JsonObject card = data.getAsJsonObject("vip_config").getAsJsonObject("config").getAsJsonObject(level);
        if (card == null || !card.get("enable").getAsBoolean()) throw error(422, "该会员等级未开放");
        for (JsonElement element : card.getAsJsonArray("setting")) {
            JsonObject setting = element.getAsJsonObject();
            if (setting.get("duration").getAsInt() == duration && setting.get("enable").getAsBoolean()) {
                JsonObject order = new JsonObject();
                order.addProperty("id", orders.size() + 1);
                order.addProperty("user_id", user.get("id").getAsLong());
                order.addProperty("channel", channel);
                order.addProperty("level", level);
                order.addProperty("duration", duration * count);
                order.addProperty("amount", String.format("%.2f", setting.get("price").getAsDouble() * count));
                orders.add(order);
                return order;
            }
        }
        throw error(422, "该会员时长未开放");
    }

    private static JsonObject payData(JsonElement payData) {
        JsonObject reply = new JsonObject();
        reply.add("pay_data", payData);
        return reply;
    }

    private JsonObject alipayOrder(JsonObject order) {
        // This order text holds only out_trade_no, total_amount and subject, with no app_id,
        // biz_content or sign, unlike the signed order string that Alipay's real payV2 takes; it
        // suits the PayTask stub, which answers without checking it and, when a test marks payment
        // as paid, only echoes it back as the result.
        String orderText = "out_trade_no=vip" + order.get("id").getAsInt()
                + "&total_amount=" + str(order, "amount")
                + "&subject=" + str(order, "level") + "-" + order.get("duration").getAsInt();
        return payData(new JsonPrimitive(orderText));
    }

    private JsonObject wechatOrder(JsonObject order) {
        JsonObject pay = new JsonObject();
        pay.addProperty("partnerid", str(data, "wechat_partnerid"));
        pay.addProperty("prepayid", "wx" + order.get("id").getAsInt() + "x" + str(order, "amount").replace(".", ""));
        pay.addProperty("packagestr", "Sign=WXPay");
        pay.addProperty("noncestr", Long.toHexString(random.nextLong()));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign here is the hex of Java's String hashCode over the five joined values, with no
        // key; WeChat Pay checks a sign made with the merchant's API key (MD5 or HMAC-SHA256 over
        // the sorted parameters), so WeChat's own payment service would refuse this pay data.
        pay.addProperty("sign", Integer.toHexString((str(pay, "partnerid") + str(pay, "prepayid")
                + str(pay, "packagestr") + str(pay, "noncestr") + str(pay, "timestamp")).hashCode()));
        return payData(pay);
    }

    private JsonElement upgrade(JsonObject user, String level) throws Reply {
        JsonElement vip = user.get("vip");
        if (!"middle".equals(level) || vip == null || vip.isJsonNull()
                || !"low".equals(str(vip.getAsJsonObject(), "level"))) {
            throw error(422, "只有初级会员可以升级为中级会员");
        }
        vip.getAsJsonObject().addProperty("level", level);
        return vip;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
