package com.privonor.android.sdk.core;

import java.io.Serializable;
import java.util.AbstractMap.SimpleEntry;
import java.util.HashMap;
import java.util.Stack;

/**
 * Request params kept per section, each under its name in lower case (e.g. "payment_system"). Each
 * put of a whole section's params is one step that rollback undoes, restoring that section as it
 * was; single values are set in place.
 */
public class RequestParams implements Serializable {

    public enum Section {
        XPS, PAYMENT_SYSTEM, PURCHASE, TOKEN
    }

    private HashMap<String, HashMap<String, Object>> params = new HashMap<>();
    /**
     * Each entry is a section name and a copy of that section taken before a whole-section put.
     * Single-value puts push nothing, so rollback never undoes them.
     */
    private Stack<SimpleEntry<String, HashMap<String, Object>>> history = new Stack<>();

    public void put(Section section, HashMap<String, Object> values) {
        HashMap<String, Object> current = getSection(section);
        // The copy is taken before putAll. Pushing current itself would save the changed map, and
        // rollback would restore nothing.
        history.push(new SimpleEntry<>(section.name().toLowerCase(), new HashMap<>(current)));
        current.putAll(values);
    }

    public void put(Section section, String key, Object value) {
        getSection(section).put(key, value);
    }

    public void rollback() {
        if (!history.isEmpty()) {
            SimpleEntry<String, HashMap<String, Object>> last = history.pop();
            // This swaps in the saved map for the whole section. With an empty history, rollback
            // does nothing.
            params.put(last.getKey(), last.getValue());
        }
    }

    /**
     * A copy, so a request still being sent is not changed by the next steps.
     */
    public HashMap<String, Object> getParams() {
        HashMap<String, Object> result = new HashMap<>();
        for (String name : params.keySet()) {
            // Each section map is copied one level deep, so the values inside are shared with the
            // live params.
            result.put(name, new HashMap<>(params.get(name)));
        }
        return result;
    }

    private HashMap<String, Object> getSection(Section section) {
        String name = section.name().toLowerCase();
        // A section is created on its first access, so getParams lists only sections that have
        // been touched.
        if (!params.containsKey(name)) {
            params.put(name, new HashMap<String, Object>());
        }
        return params.get(name);
    }
}
