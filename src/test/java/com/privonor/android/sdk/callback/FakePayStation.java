/*
 * Runs a local HttpServer that answers every path under /paystation/ with the status and body
 * queued for the method named after that prefix, and logs each request body next to its method
 * name. Tests queue answers with answer or fail, point the client at url(), and afterwards read
 * what was sent with count and request. The answers map and the calls list are touched both by the
 * server's handler thread and by the test thread, which is why they are read and written under
 * locks. stop shuts the server down.
 */
package com.privonor.android.sdk.callback;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The test's own pay station: answers each method with the answers last given for it, in turn (the
 * last one repeats), and records the request params it receives.
 */
public class FakePayStation {
    private final HttpServer server;
    private final Map<String, Deque<Object[]>> answers = new HashMap<>();
    private final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

    public FakePayStation() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/paystation/", ex -> {
            // The method is the part of the path after the prefix; for example, a request to
            // /paystation/auth looks up the answers for auth.
            String method = ex.getRequestURI().getPath().substring("/paystation/".length());
            Object[] answer;
            synchronized (answers) {
                Deque<Object[]> queue = answers.get(method);
                // With no queue for the method the reply is 404 with an empty object. With two or
                // more answers the head is removed, so they go out in turn, while the last one is
                // only peeked and so repeats for every later call. A call to answer with no json
                // leaves an empty queue, whose peek gives null.
                answer = queue == null ? new Object[]{404, "{}"} : queue.size() > 1 ? queue.poll() : queue.peek();
            }
            // The call is logged before the reply is sent, so a test waiting on count can see it
            // while the response is still being written.
            calls.add(new String[]{method, read(ex.getRequestBody())});
            byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // The exact byte length is given, so the body is sent with a fixed length; an empty
            // body gives 0, which HttpServer takes as chunked.
            ex.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Replaces the answers of the method with these, given in turn. */
    public void answer(String method, String... json) {
        Deque<Object[]> queue = new ArrayDeque<>();
        // Every queued answer starts with status 200; only fail changes that.
        for (String answer : json) queue.add(new Object[]{200, answer});
        synchronized (answers) {
            answers.put(method, queue);
        }
    }

    public void fail(String method, int code, String json) {
        // Queues a single answer and then rewrites its status. For example, fail of checkout_state
        // with 401 gives a 401 with that body on every call, since a lone answer repeats.
        answer(method, json);
        answers.get(method).peek()[0] = code;
    }

    public int count(String method) {
        int n = 0;
        synchronized (calls) {
            // Counts every logged call of the method, whatever status its reply had.
            for (String[] call : calls) if (call[0].equals(method)) n++;
        }
        return n;
    }

    /** The params of the last request of this method. */
    public JSONObject request(String method) throws Exception {
        synchronized (calls) {
            // Walks from the end so that the newest request of the method wins, returning null if
            // there was none. The body must parse as a JSON object, or the JSONObject constructor
            // throws.
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(method)) return new JSONObject(calls.get(i)[1]);
            }
        }
        return null;
    }

    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1, then decodes the collected bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
