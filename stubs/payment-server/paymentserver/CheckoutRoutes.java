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
        JsonObject a = new JsonObject();
        switch (method) {
            case "checkout_state":
                for (String key : new String[]{"user", "project", "translations", "groups"}) a.add(key, seed.get(key).deepCopy());
                a.getAsJsonObject("project").addProperty("eula_url", "http://" + host + "/pages/eula");
                JsonObject settings = new JsonObject();
                settings.addProperty("purchase_set", item != null);
                settings.addProperty("payment_system_set", paymentSystem.has("pid"));
                a.add("settings", settings);
                a.add("items", new JsonArray());
                return a;
            case "countries":
                String country = str(section(req, "token"), "country");
                a.addProperty("current", country.isEmpty() ? seed.get("country").getAsString() : country);
                a.add("countries", seed.get("countries"));
                return a;
            case "favorite":
                synchronized (favorites) {
                    if (req.has("favorite") && req.get("favorite").getAsBoolean()) favorites.add(str(req, "sku"));
                    else favorites.remove(str(req, "sku"));
                    a.addProperty("sku", str(req, "sku"));
                    a.addProperty("favorite", favorites.contains(str(req, "sku")));
                }
                return a;
            case "virtual_items":
            case "subscriptions":
            case "physical_goods":
                JsonArray items = seed.getAsJsonArray(method).deepCopy();
                for (JsonElement e : items) {
                    synchronized (favorites) {
                        e.getAsJsonObject().addProperty("favorite", favorites.contains(str(e.getAsJsonObject(), "sku")));
                    }
                }
                a.add("items", items);
                return a;
            case "purchase":
                a.addProperty("confirmed", false);
                a.addProperty("text", item == null ? "" : "Buy " + str(item, "name") + " for " + str(item, "virtual_price") + "?");
                return a;
            case "payment_state":
                a.addProperty("success", false);
                a.add("error", error("3000-0001", "The payment was not completed"));
                return a;
            case "operation_result":
                a.addProperty("message", "Operation " + str(xps, "operation_id") + " is not paid");
                return a;
            case "auth":
                a.addProperty("authorized", false);
                return a;
            case "order_info":
                a.addProperty("ready", false);
                return a;
            case "order_summary":
                return summary(item);
            case "order_fields":
                JsonObject pid = element("pid", "select", "Payment method", 0);
                pid.add("options", seed.get("payment_systems"));
                a.add("form", new JsonObject());
                a.getAsJsonObject("form").add("pid", pid);
                return a;
            case "payment_info":
                String invoice = xps.has("xps_fix_invoice") ? str(xps, "xps_fix_invoice") : str(xps, "xps_invoice");
                JsonObject form = new JsonObject();
                a.add("form", form);
                if (!invoice.isEmpty()) {
                    a.addProperty("type", "status");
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
                    a.add("status", status);
                } else if (xps.has("xps_email")) {
                    a.addProperty("type", "form");
                    a.addProperty("token", "T" + invoices.incrementAndGet());
                } else {
                    a.addProperty("type", "form");
                    JsonObject label = element("headInstruction", "label", "Pay with payment method " + str(paymentSystem, "xps_pid"), 0);
                    form.add("headInstruction", label);
                    form.add("email", element("email", "text", "E-mail", 1));
                    a.add("summary", summary(item));
                }
                return a;
            default:
                return null;
        }
    }

    private static JsonObject summary(JsonObject item) {
        JsonObject s = new JsonObject();
        JsonObject finance = new JsonObject();
        double amount = item != null && item.has("amount") ? item.get("amount").getAsDouble() : 0;
        finance.add("subtotal", amount(amount));
        finance.add("fee", amount(0));
        finance.add("total", amount(amount));
        s.add("finance", finance);
        JsonArray items = new JsonArray();
        if (item != null) {
            JsonObject i = new JsonObject();
            i.addProperty("title", str(item, "name"));
            i.addProperty("description", "");
            i.addProperty("image_url", "");
            i.addProperty("price", str(item, "price"));
            i.addProperty("date", str(item, "date"));
            items.add(i);
        }
        s.add("purchase", new JsonObject());
        s.getAsJsonObject("purchase").add("items", items);
        return s;
    }

    private static JsonObject amount(double value) {
        JsonObject a = new JsonObject();
        a.addProperty("value", value);
        a.addProperty("formatted", String.format(java.util.Locale.US, "$%.2f", value));
        return a;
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
