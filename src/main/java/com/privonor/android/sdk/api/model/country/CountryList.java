/*
 * Parses the pickable countries and the current ISO code. It resolves that code to a list position
 * so a picker can show the names and the selection.
 */
package com.privonor.android.sdk.api.model.country;

import com.privonor.android.sdk.core.model.JsonParsable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The countries the user may pick, and the current one by its ISO code.
 */
public class CountryList implements JsonParsable {

    private ArrayList<Country> countries = new ArrayList<>();
    private String current;

    @Override
    public void parse(JSONObject jsonObject) {
        current = jsonObject.optString("current");
        JSONArray array = jsonObject.optJSONArray("countries");
        // Entries are appended in answer order. That order is the index shared by getCountryNames,
        // getCountry and getSelectedIndex.
        for (int i = 0; array != null && i < array.length(); i++) {
            Country country = new Country();
            country.iso = array.optJSONObject(i).optString("iso");
            country.name = array.optJSONObject(i).optString("name");
            countries.add(country);
        }
    }

    public String getCurrentCountryName() {
        int index = getSelectedIndex();
        // When the code matches no country, the code itself is shown. Current "DE" with only
        // France listed gives "DE"; with Germany listed at index 1 it gives that entry's name.
        return index < 0 ? current : countries.get(index).name;
    }

    public ArrayList<String> getCountryNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Country country : countries) {
            names.add(country.name);
        }
        return names;
    }

    public Country getCountry(int index) {
        return countries.get(index);
    }

    /**
     * Linear search by exact ISO match; returns -1 when nothing matches, including when current is
     * "".
     */
    public int getSelectedIndex() {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).iso.equals(current)) {
                return i;
            }
        }
        return -1;
    }

    public static class Country {
        private String iso;
        private String name;

        public String getIso() {
            return iso;
        }
    }
}
