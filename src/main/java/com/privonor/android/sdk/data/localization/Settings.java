package com.privonor.android.sdk.data.localization;

import java.util.Map;

/**
 * Settings holds a size string and a paystation2 string map, and is used only in toString.
 */
class Settings {

    /**
     * These fields come from "size" and "paystation2". The snake_case rule splits only at
     * capitals, so both names stay unchanged.
     */
    private String size;
    private Map<String, String> paystation2;

    @Override
    public String toString() {
        return "XSettings{" +
                "size='" + size + '\'' +
                ", paystation2=" + paystation2 +
                '}';
    }
}
