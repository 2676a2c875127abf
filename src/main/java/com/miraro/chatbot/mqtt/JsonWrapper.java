/*
 * Wraps an org.json object so that reads by key never throw. Each getter first checks the key with
 * hasKey and returns null when it is absent, or an empty list in the case of getObjectList. When a
 * value cannot be read as the requested type, the getter prints the stack trace and returns null.
 * Nested objects and arrays of objects come back wrapped again, so callers can walk a message tree
 * with null checks instead of try blocks.
 */
package com.miraro.chatbot.mqtt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
    private JSONObject json;

    public JsonWrapper(JSONObject json) {
        this.json = json;
    }

    public boolean hasKey(String key) {
        // If the wrapped object is null, has throws a NullPointerException that lands here, so
        // every getter treats that case as a missing key.
        try {
            return json.has(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getString(String key) {
        if (!hasKey(key))
            return null;
        try {
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Integer getInt(String key) {
        if (!hasKey(key))
            return null;
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Long getLong(String key) {
        if (!hasKey(key))
            return null;
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JsonWrapper getObject(String key) {
        JSONObject object;
        if (!hasKey(key))
            return null;
        try {
            object = json.getJSONObject(key);
            return new JsonWrapper(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<JsonWrapper> getObjectList(String key) {
        List<JsonWrapper> list = new ArrayList<JsonWrapper>();
        if (!hasKey(key))
            return list;
        try {
            JSONArray array = json.getJSONArray(key);
            if (array != null) {
                // If element i is not an object, the exception leaves the loop and the list keeps
                // only the elements before it; a three-element array failing at index 1 returns
                // one wrapper.
                for (int i = 0; i < array.length(); i++) {
                    list.add(new JsonWrapper(array.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
