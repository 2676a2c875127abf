package com.privonor.android.sdk.data.localization;

/**
 * Eula is a license agreement for the project.
 */
class Eula {

    /**
     * Both fields are exposed only through toString.
     */
    private String url;
    private String label;

    @Override
    public String toString() {
        return "XEula{" +
                "url='" + url + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
