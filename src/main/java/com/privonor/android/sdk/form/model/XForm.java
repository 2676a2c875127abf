/*
 * Builds a form model from a JSON object whose object-valued entries each become an XFormElement.
 * Entries are registered in three ways: in insertion order, by name, and as a value map keyed by
 * "xps_" plus the name. setValue keeps an element and that map in step. getVisibleElements
 * rebuilds and orders the visible subset, so call parse before reading anything.
 */
package com.privonor.android.sdk.form.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONObject;

public class XForm implements JsonParsable {

    private ArrayList<XFormElement> elements = new ArrayList<>();
    private ArrayList<XFormElement> visibleElements = new ArrayList<>();
    /**
     * With duplicate names, the later element replaces the earlier one here, but both stay in
     * elements.
     */
    private HashMap<String, XFormElement> elementsByName = new HashMap<>();
    private HashMap<String, Object> values = new HashMap<>();

    /**
     * Counts every added element, duplicates included, and is used only by toString.
     */
    private int size;

    @Override
    public void parse(JSONObject jsonObject) {
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Entries whose value is not a JSON object give null here and are skipped.
            JSONObject elementObj = jsonObject.optJSONObject(key);
            if (elementObj != null) {
                XFormElement element = new XFormElement();
                element.parse(elementObj);
                addElement(element);
            }
        }
    }

    public XFormElement getElement(String name) {
        return elementsByName.get(name);
    }

    public HashMap<String, Object> getValues() {
        return values;
    }

    public ArrayList<XFormElement> getVisibleElements() {
        // Rebuilt from elements on each call, so visibility changes made after parsing are picked
        // up.
        visibleElements = new ArrayList<>();
        for (XFormElement item : elements) {
            if (item.isVisible()) {
                visibleElements.add(item);
            }
        }

        // Known fields come in this order; unlisted ones sort before them
        final List<String> names = Arrays.asList("headInstruction", "tradeExamples", "cardNumber", "cardPin", "email", "couponCode");
        Comparator<XFormElement> comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByOrder((XFormElement) o1, (XFormElement) o2);
            }

            public int compareByOrder(XFormElement e1, XFormElement e2) {
                // For example, "cardNumber" has index 2 and "email" has index 4, so cardNumber
                // sorts first. Any unlisted name has index -1.
                return Integer.valueOf(names.indexOf(e1.getName())).compareTo(names.indexOf(e2.getName()));
            }
        };

        // Collections.sort is stable, so elements with equal rank, such as all unlisted ones, keep
        // their parse order.
        Collections.sort(visibleElements, comparator);

        return visibleElements;
    }

    private void addElement(XFormElement element) {
        // The coupon field is always hidden, whatever its isVisible flag says.
        if ("couponCode".equals(element.getName())) {
            element.setVisible(false);
        }
        elements.add(element);
        if (element.isVisible()) {
            visibleElements.add(element);
        }
        elementsByName.put(element.getName(), element);
        if (element.getValue() != null) {
            // For example, an element named email with value "a@b" is stored under the key
            // "xps_email".
            values.put("xps_" + element.getName(), element.getValue());
        }
        size++;
    }

    public void setValue(String name, String value) {
        // Names with no registered element are ignored, so the value map gains no unknown keys.
        if (getElement(name) != null) {
            getElement(name).setValue(value);
            values.put("xps_" + name, value);
        }
    }

    public boolean hasElement(String name) {
        return elementsByName.containsKey(name);
    }

    @Override
    public String toString() {
        return "\nXForm{" +
                "size=" + size +
                ", list=" + elements +
                '}';
    }
}
