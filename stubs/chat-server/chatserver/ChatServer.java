/*
 * Stand-in for the customer-service chat server (it can't be had). On this machine it serves the HTTP endpoints the
 * chat SDK calls - the config request, the three FAQ sets (from faq.json beside this file) and the two ping reports -
 * and runs an MQTT broker (Moquette, a served package) whose ChatBroker answers the SDK's commands.
 */
package chatserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ChatServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 8088;
    public static final int MQTT_PORT = 1883;
    /** The ping reports received ("report: ..." form posts, "notify: ..." JSON posts), oldest first; a GET lists them. */
    private static final List<String> reports = new CopyOnWriteArrayList<String>();
    static final JsonObject faqData = new JsonParser().parse(new InputStreamReader(
            ChatServer.class.getResourceAsStream("faq.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    private static HttpServer http;

    /** Starts both servers once; a server already listening on a port (another run's) is taken as this one. */
    public static synchronized void start() throws IOException {
        if (http != null) return;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
            server.createContext("/elva/api/initset", ex -> reply(ex, config()));
            server.createContext("/elva/faq/", ex -> {
                String path = ex.getRequestURI().getPath();
                reply(ex, faq(path.substring(path.lastIndexOf('/') + 1), form(ex)));
            });
            server.createContext("/elva/ping/", ex -> {
                if (ex.getRequestMethod().equals("GET")) {
                    reply(ex, new GsonBuilder().disableHtmlEscaping().create().toJson(reports));
                    return;
                }
                String path = ex.getRequestURI().getPath();
                reports.add(path.substring(path.lastIndexOf('/') + 1) + ": " + body(ex));
                reply(ex, "{\"code\":0,\"received\":" + reports.size() + "}");
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            http = server;
        } catch (BindException alreadyRunning) {
            return;
        }
        if (!listening(MQTT_PORT)) {
            ChatBroker.start(HOST, MQTT_PORT);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("chat server stand-in: http://" + HOST + ":" + HTTP_PORT + "/elva/ and mqtt://" + HOST + ":" + MQTT_PORT);
    }

    /** The server settings, with a network diagnosis (ping) of this host asked at each poll. */
    static String config() {
        String base = "http://" + HOST + ":" + HTTP_PORT + "/elva/";
        JsonObject settings = new JsonObject();
        settings.addProperty("svrip", HOST);
        settings.addProperty("svrport", String.valueOf(MQTT_PORT));
        settings.addProperty("upload", base + "upload");
        settings.addProperty("show_url", base + "faq/show");
        settings.addProperty("faqdata", base + "faq/faq");
        settings.addProperty("faqYYdata", base + "faq/yy");
        settings.addProperty("faqdataForm", base + "faq/form");
        settings.addProperty("point", "chat-server-standin");
        settings.addProperty("initPeriod", 300);
        settings.addProperty("topic", "topic");
        settings.addProperty("chatLength", "200");
        JsonObject nsd = new JsonObject();
        nsd.addProperty("is_open", true);
        nsd.addProperty("is_hit", true);
        nsd.addProperty("app_notify_url", base + "ping/notify");
        settings.add("nsd_config", nsd);
        JsonObject hosts = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(HOST);
        hosts.add("host", list);
        settings.add("nsd_host", hosts);
        settings.addProperty("nsd_result_callbackurl", base + "ping/report");
        return settings.toString();
    }

    /** A FAQ set in the asked language (or its base language); "0" when the client's key is current. */
    static String faq(String set, Map<String, String> params) {
        String lang = language(params.get("l"));
        if (lang == null || !faqData.getAsJsonObject(lang).has(set)) return null;
        JsonArray list = faqData.getAsJsonObject(lang).getAsJsonArray(set);
        String key = lang + "-" + Integer.toHexString(list.toString().hashCode());
        JsonObject answer = new JsonObject();
        answer.addProperty("isrefresh", key.equals(params.get("faqkey")) ? "0" : "1");
        answer.addProperty("faqkey", key);
        if (!key.equals(params.get("faqkey"))) answer.add("faqlist", list);
        return answer.toString();
    }

    /** "fr_FR" is served as "fr"; null when the data has neither. */
    static String language(String lang) {
        if (lang == null) return null;
        if (faqData.has(lang)) return lang;
        String base = lang.split("_")[0];
        return faqData.has(base) ? base : null;
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket(HOST, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body(ex).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(json == null ? 404 : 200, json == null ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
