/*
 * Stand-in for the payment server's account API (it can't be had): the routes under /api/ that the SDK's
 * data.api.Api calls for the account screens. The data comes from account-seed.json and is kept in memory,
 * so a delete, a hold or a plan change shows in the next read. No payment is ever completed: a payment
 * stays "created" (unpaid).
 */
package paymentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class AccountRoutes {
    private static final int PAGE_SIZE = 5;
    private static JsonObject data;
    private static final Set<String> xpsTokens = new HashSet<>();

    static void register(HttpServer server) {
        reset();
        server.createContext("/api/", ex -> {
            try {
                JsonObject req = request(ex);
                String[] path = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
                if (str(req, "access_token").isEmpty()) {
                    send(ex, 401, message("error", "Access token is missing"));
                } else {
                    synchronized (AccountRoutes.class) {
                        JsonElement answer = answer(ex.getRequestMethod() + " " + path[0], path.length > 1 ? path[1] : "", req);
                        if (answer == null) send(ex, 404, message("error", "Not found"));
                        else send(ex, 200, answer);
                    }
                }
            } catch (RuntimeException e) {
                send(ex, 500, message("error", String.valueOf(e)));
            }
        });
    }

    /** Puts the seed data back, as on a fresh start. */
    public static synchronized void reset() {
        data = new JsonParser().parse(new InputStreamReader(
                AccountRoutes.class.getResourceAsStream("/account-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        xpsTokens.clear();
    }

    private static JsonElement answer(String route, String id, JsonObject req) {
        JsonObject a = new JsonObject();
        switch (route) {
            case "GET user":
                return data.get("user");
            case "GET items":
                JsonArray page = new JsonArray();
                JsonArray history = data.getAsJsonArray("history");
                for (int i = num(req, "page") * PAGE_SIZE; i < history.size() && page.size() < PAGE_SIZE; i++) page.add(history.get(i));
                a.add("items", page);
                return a;
            case "GET saved-methods":
                a.add("items", data.get("saved_methods"));
                return a;
            case "DELETE saved-methods":
                JsonObject account = find("saved_methods", "id", id);
                if (account == null || !str(account, "txn_id").equals(str(req, "txn_id"))) return null;
                data.getAsJsonArray("saved_methods").remove(account);
                return a;
            case "GET payment-options":
                return data.get("payment_options");
            case "GET plans":
                a.add("items", data.get("plans"));
                return a;
            case "GET subscriptions":
                if (id.isEmpty()) return data.get("subscriptions");
                JsonObject subscription = find("subscriptions", "id", id);
                if (subscription == null) return null;
                a.add("subscription", subscription);
                a.add("charges", subscription.get("charges"));
                return a;
            case "POST subscriptions":
                return subscriptionAction(id, req);
            case "POST payment":
                return payment(id, req);
            default:
                return null;
        }
    }

    private static JsonObject subscriptionAction(String action, JsonObject req) {
        JsonObject sub = find("subscriptions", "id", str(req, "plan".equals(action) ? "id_recurrent_subscription" : "subscription_id"));
        if (sub == null) return null;
        switch (action) {
            case "plan":
                JsonObject plan = find("plans", "id_external", str(req, "changing_plan"));
                if (plan == null) return null;
                JsonObject change = new JsonObject();
                change.add("plan_name", plan.get("name"));
                // the new plan starts with the next charge
                change.add("plan_price", sub.get("date_next_charge"));
                sub.add("next_period_plan_change", change);
                return new JsonObject();
            case "hold":
                String status = str(req, "status");
                if ("canceled".equals(status)) {
                    data.getAsJsonArray("subscriptions").remove(sub);
                } else if ("non_renewing".equals(status)) {
                    sub.addProperty("status", status);
                    sub.addProperty("is_renew_possible", true);
                } else if ("freeze".equals(status) && sub.get("is_hold_possible").getAsBoolean()
                        && !str(req, "period_from").isEmpty() && !str(req, "period_to").isEmpty()) {
                    JsonObject dates = new JsonObject();
                    dates.addProperty("from", str(req, "period_from") + "T12:00:00+0000");
                    dates.addProperty("to", str(req, "period_to") + "T12:00:00+0000");
                    sub.add("scheduled_hold_dates", dates);
                    sub.addProperty("is_scheduled_hold_exist", true);
                    sub.addProperty("is_hold_possible", false);
                } else {
                    JsonObject refused = message("message", "The subscription can't be changed so");
                    refused.addProperty("error_description", "status " + status + " refused");
                    return refused;
                }
                return message("message", "Done");
            case "unhold":
                if (!sub.has("scheduled_hold_dates") && !"freeze".equals(str(sub, "status"))) return message("error", "No hold");
                sub.remove("scheduled_hold_dates");
                sub.addProperty("is_scheduled_hold_exist", false);
                sub.addProperty("is_hold_possible", true);
                sub.addProperty("status", "active");
                return message("message", "The hold is cancelled");
            case "unlink":
                if (sub.remove("payment_account") == null) return message("error", "No payment account");
                return message("message", "The payment account is unlinked");
            default:
                return null;
        }
    }

    /** Payment info (followed by a direct payment for a saved account) and the direct payment itself. */
    private static JsonObject payment(String step, JsonObject req) {
        JsonObject a = new JsonObject();
        if ("direct".equals(step) && !xpsTokens.contains(str(req, "xps_token"))) return null;
        if (step.isEmpty() && num(req, "paymentWithSavedMethod") == 1) {
            if (find("saved_methods", "id", str(req, "saved_method_id")) == null) return null;
            String token = "xps" + (xpsTokens.size() + 1);
            xpsTokens.add(token);
            JsonObject params = new JsonObject();
            params.addProperty("xps_token", token);
            a.addProperty("direct_payment", true);
            a.add("direct_payment_params", params);
            return a;
        }
        JsonObject saved = find("saved_methods", "id", str(req, "saved_method_id"));
        JsonObject method = saved != null ? saved : option(num(req, "pid"));
        if (method == null) return null;
        JsonObject sub = find("subscriptions", "id", str(req, "id_recurrent_subscription"));
        JsonObject item = new JsonObject();
        item.addProperty("title", sub != null ? str(sub, "name") : "");
        item.addProperty("description", str(method, saved != null ? "title" : "name"));
        item.addProperty("price", sub != null ? str(sub.getAsJsonObject("charge"), "amount") + " " + str(sub.getAsJsonObject("charge"), "currency") : "");
        JsonArray items = new JsonArray();
        items.add(item);
        a.add("items", items);
        a.addProperty("status", "created");
        return a;
    }

    private static JsonObject option(int pid) {
        JsonObject options = data.getAsJsonObject("payment_options");
        for (String group : new String[]{"primary_methods", "other_methods"}) {
            for (JsonElement m : options.getAsJsonArray(group)) if (m.getAsJsonObject().get("id").getAsInt() == pid) return m.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The query parameters and the JSON body of a request, in one object. */
    private static JsonObject request(HttpExchange ex) {
        JsonElement body = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject req = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                req.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return req;
    }

    /** A value as text; numbers sent back as decimals ("501.0") read as their whole value. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        String s = e.getAsString();
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    private static int num(JsonObject o, String key) {
        return str(o, key).isEmpty() ? 0 : (int) Double.parseDouble(str(o, key));
    }

    private static JsonObject message(String key, String text) {
        JsonObject o = new JsonObject();
        o.addProperty(key, text);
        return o;
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
