/*
 * Reads a table of strings from the JSON arrays "head" and "body", each an array of rows. The
 * results are jagged arrays, with each row sized by its own JSON array. For example, a body of
 * [["a","b"],["c"]] gives two rows of lengths 2 and 1.
 */
package com.privonor.android.sdk.form.model;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class XOptionsTable extends XFormOptions {

    /**
     * Indexed as [row][column]. Rows need not all be the same length.
     */
    private String[][] head;
    private String[][] body;

    public String[][] getHead() {
        return head;
    }

    public String[][] getBody() {
        return body;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("head");
        head = new String[array.length()][];
        for (int i = 0; i < head.length; i++) {
            JSONArray rowArray = array.optJSONArray(i);
            head[i] = new String[rowArray.length()];
            for (int j = 0; j < head[i].length; j++) {
                // optString turns number or boolean cells into their text form.
                head[i][j] = rowArray.optString(j);
            }
        }
        // The variable is reused for the body after head has been filled, and the same per-row
        // sizing applies.
        array = jsonObject.optJSONArray("body");
        body = new String[array.length()][];
        for (int i = 0; i < body.length; i++) {
            JSONArray rowArray = array.optJSONArray(i);
            body[i] = new String[rowArray.length()];
            for (int j = 0; j < body[i].length; j++) {
                body[i][j] = rowArray.optString(j);
            }
        }
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints the cell text of every row.
        return "XOptionsTable{" +
                "head=" + Arrays.deepToString(head) +
                ", body=" + Arrays.deepToString(body) +
                '}';
    }
}
