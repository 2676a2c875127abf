/*
 * Stand-in for the payment server's pay station (the checkout half; it can't be had): the routes under
 * /paystation/ that PaymentApi posts its request params to, and the web checkout pages under /pages/
 * that WebDialog opens. The shop comes from checkout-seed.json; favourites are kept in memory.
 * It never completes a payment: every invoice stays unpaid and every payment state fails.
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
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class CheckoutRoutes {
    private static final String[] LISTS = {"virtual_items", "subscriptions", "physical_goods"};
    private static JsonObject seed;
    private static final Set<String> favorites = new HashSet<>();
    private static final AtomicInteger invoices = new AtomicInteger(1000);

    static void register(HttpServer server) {
        seed = new JsonParser().parse(new InputStreamReader(
                CheckoutRoutes.class.getResourceAsStream("/checkout-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        server.createContext("/paystation/", ex -> {
            try {
                JsonElement body = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
                JsonObject req = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                String method = ex.getRequestURI().getPath().substring("/paystation/".length());
                if (!"favorite".equals(method) && str(section(req, "token"), "access_token").isEmpty()) {
                    send(ex, 401, error("1000-0001", "Access token is missing"), "application/json");
                } else {
                    JsonObject answer = answer(method, req, ex.getRequestHeaders().getFirst("Host"));
                    if (answer == null) send(ex, 404, error("1000-0004", "Unknown method " + method), "application/json");
                    else send(ex, 200, answer, "application/json");
                }
            } catch (RuntimeException e) {
                send(ex, 500, error("1000-0003", String.valueOf(e)), "application/json");
            }
        });
        server.createContext("/pages/", ex -> {
            String page = ex.getRequestURI().getPath();
            String query = String.valueOf(ex.getRequestURI().getQuery());
            String html;
            if (page.startsWith("/pages/checkout")) {
                String id = query.replaceAll(".*token=T?(\\d*).*", "$1");
                html = "<p>Payment page (stand-in): no payment is taken here, invoice " + id + " stays unpaid.</p>"
                        + "<a href=\"/pages/status-kiosk?id=" + id + "&key=sig" + id + "\">Back to the shop</a>";
            } else if (page.startsWith("/pages/status-kiosk")) {
                html = "<p>Status: unpaid</p>";
            } else {
                html = "<p>User agreement of the shop (stand-in).</p>";
            }
            send(ex, 200, html, "text/html");
        });
    }

    private static JsonObject answer(String method, JsonObject req, String host) {
        JsonObject purchase = section(req, "purchase");
        JsonObject paymentSystem = section(req, "payment_system");
        JsonObject xps = section(req, "xps");
        JsonObject item = find(str(purchase, "sku"));
        JsonObject result = new JsonObject();
        switch (method) {
            case "checkout_state":
                for (String key : new String[]{"user", "project", "translations", "groups"}) result.add(key, seed.get(key).deepCopy());
                result.getAsJsonObject("project").addProperty("eula_url", "http://" + host + "/pages/eula");
                JsonObject settings = new JsonObject();
                settings.addProperty("purchase_set", item != null);
                settings.addProperty("payment_system_set", paymentSystem.has("pid"));
                result.add("settings", settings);
                result.add("items", new JsonArray());
                return result;
            case "countries":
                String country = str(section(req, "token"), "country");
                result.addProperty("current", country.isEmpty() ? seed.get("country").getAsString() : country);
                result.add("countries", seed.get("countries"));
                return result;
            case "favorite":
                synchronized (favorites) {
                    if (req.has("favorite") && req.get("favorite").getAsBoolean()) favorites.add(str(req, "sku"));
                    else favorites.remove(str(req, "sku"));
                    result.addProperty("sku", str(req, "sku"));
                    result.addProperty("favorite", favorites.contains(str(req, "sku")));
                }
                return result;
            case "virtual_items":
            case "subscriptions":
            case "physical_goods":
                JsonArray items = seed.getAsJsonArray(method).deepCopy();
                for (JsonElement e : items) {
                    synchronized (favorites) {
                        e.getAsJsonObject().addProperty("favorite", favorites.contains(str(e.getAsJsonObject(), "sku")));
                    }
                }
                result.add("items", items);
                return result;
            case "purchase":
                result.addProperty("confirmed", false);
                result.addProperty("text", item == null ? "" : "Buy " + str(item, "name") + " for " + str(item, "virtual_price") + "?");
                return result;
            case "payment_state":
                result.addProperty("success", false);
                result.add("error", error("3000-0001", "The payment was not completed"));
                return result;
            case "operation_result":
                result.addProperty("message", "Operation " + str(xps, "operation_id") + " is not paid");
                return result;
            case "auth":
                result.addProperty("authorized", false);
                return result;
            case "order_info":
                result.addProperty("ready", false);
                return result;
            case "order_summary":
                return summary(item);
            case "order_fields":
                JsonObject pid = element("pid", "select", "Payment method", 0);
                pid.add("options", seed.get("payment_systems"));
                result.add("form", new JsonObject());
                result.getAsJsonObject("form").add("pid", pid);
                return result;
            case "payment_info":
                String invoice = xps.has("xps_fix_invoice") ? str(xps, "xps_fix_invoice") : str(xps, "xps_invoice");
                JsonObject form = new JsonObject();
                result.add("form", form);
                if (!invoice.isEmpty()) {
                    result.addProperty("type", "status");
                    JsonObject hidden = element("invoice", "hidden", "", 0);
                    hidden.addProperty("value", invoice);
                    form.add("invoice", hidden);
                    JsonArray rows = new JsonArray();
                    rows.add(row("Invoice", invoice));
                    rows.add(row("Status", "unpaid"));
                    JsonObject status = new JsonObject();
                    status.addProperty("state", "invoice");
                    status.add("details", new JsonObject());
                    status.getAsJsonObject("details").add("items", rows);
                    result.add("status", status);
                } else if (xps.has("xps_email")) {
                    result.addProperty("type", "form");
                    result.addProperty("token", "T" + invoices.incrementAndGet());
                } else {
                    result.addProperty("type", "form");
                    JsonObject label = element("headInstruction", "label", "Pay with payment method " + str(paymentSystem, "xps_pid"), 0);
                    form.add("headInstruction", label);
                    form.add("email", element("email", "text", "E-mail", 1));
                    result.add("summary", summary(item));
                }
                return result;
            default:
                return null;
        }
    }

    private static JsonObject summary(JsonObject item) {
        JsonObject result = new JsonObject();
        JsonObject finance = new JsonObject();
        double amount = item != null && item.has("amount") ? item.get("amount").getAsDouble() : 0;
        finance.add("subtotal", amount(amount));
        finance.add("fee", amount(0));
        finance.add("total", amount(amount));
        result.add("finance", finance);
        JsonArray items = new JsonArray();
        if (item != null) {
            JsonObject line = new JsonObject();
            line.addProperty("title", str(item, "name"));
            line.addProperty("description", "");
            line.addProperty("image_url", "");
            line.addProperty("price", str(item, "price"));
            line.addProperty("date", str(item, "date"));
            items.add(line);
        }
        result.add("purchase", new JsonObject());
        result.getAsJsonObject("purchase").add("items", items);
        return result;
    }

    private static JsonObject amount(double value) {
        JsonObject result = new JsonObject();
        result.addProperty("value", value);
        result.addProperty("formatted", String.format(java.util.Locale.US, "$%.2f", value));
        return result;
    }

    private static JsonObject element(String name, String type, String title, int mandatory) {
        JsonObject e = new JsonObject();
        e.addProperty("name", name);
        e.addProperty("type", type);
        e.addProperty("title", title);
        e.addProperty("isVisible", "hidden".equals(type) ? 0 : 1);
        e.addProperty("isMandatory", mandatory);
        return e;
    }

    private static JsonObject row(String name, String value) {
        JsonObject r = new JsonObject();
        r.addProperty("name", name);
        r.addProperty("value", value);
        return r;
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    private static JsonObject find(String sku) {
        for (String list : LISTS) {
            for (JsonElement e : seed.getAsJsonArray(list)) {
                if (str(e.getAsJsonObject(), "sku").equals(sku)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject section(JsonObject req, String name) {
        return req.has(name) && req.get(name).isJsonObject() ? req.getAsJsonObject(name) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void send(HttpExchange ex, int code, Object body, String type) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
