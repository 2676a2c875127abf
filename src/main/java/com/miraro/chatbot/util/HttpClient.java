/*
 * Builds the body from the JSON object if one is set, otherwise from the form parameters. It
 * writes the body in 4096-byte chunks, recording the percent sent under the URL in StringUtils,
 * then reads the whole answer as UTF-8. Non-200 answers and any exception end in null, with
 * exceptions logged. The connection is disconnected on every path through the finally block.
 */
package com.miraro.chatbot.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs form parameters or a JSON body to one URL and returns the response body, or null on any
 * failure. The body's upload progress is kept under the URL (StringUtils.getProgress).
 */
public class HttpClient {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    private String url;
    private Map<String, String> params;
    private JSONObject jsonBody;

    public HttpClient(String url) {
        this.url = url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setJsonBody(JSONObject jsonBody) {
        this.jsonBody = jsonBody;
    }

    public String execute() {
        return send();
    }

    public String send() {
        HttpURLConnection conn = null;
        try {
            byte[] body;
            String contentType;
            // A JSON body takes priority over params when both are set.
            if (jsonBody != null) {
                body = jsonBody.toString().getBytes("UTF-8");
                contentType = "application/json; charset=utf-8";
            } else {
                body = encode(params).getBytes("UTF-8");
                contentType = "application/x-www-form-urlencoded; charset=utf-8";
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Declares the exact length up front so the body streams out without being buffered
            // whole first.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            for (int off = 0; off < body.length; off += 4096) {
                out.write(body, off, Math.min(4096, body.length - off));
                // Progress counts the bytes written through the end of each chunk, and the long
                // math keeps the product from overflowing. A 10000-byte body reports 40, 81 and
                // then 100. An empty body skips the loop, so the division by zero is never
                // reached.
                StringUtils.setProgress(url, (int) ((off + Math.min(4096, body.length - off)) * 100L / body.length));
            }
            out.close();
            // Marks completion even for an empty body, where the loop wrote nothing.
            StringUtils.setProgress(url, 100);
            // Any status other than 200 yields null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            Logger.getInstance().log("http " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Null params yield an empty body, and a null value is sent as empty. Pairs are joined with
     * '&' and URL-encoded, so {"a": "x y"} becomes "a=x+y".
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(StringUtils.emptyIfNull(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
