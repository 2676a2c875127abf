/*
 * A lazily created, process-wide holder of user, project, settings, translations and API data.
 * Callers reach it through getInstance, and setInstance replaces it. Model classes read
 * translations from it to label rows and status text, and getSectionItems derives navigation
 * entries from the held User.
 */
package com.privonor.android.sdk.data.localization;

import com.privonor.android.sdk.data.api.ApiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Utils {

    private static Utils instance;

    /**
     * When no instance has been set, a new one is constructed with every field null. Until it is
     * populated, getVirtualCurrencyName and getSectionItems throw NullPointerException, while
     * translate returns the key unchanged.
     */
    public static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    private User user;
    private Project project;
    private Settings settings;
    private Map<String, String> translations;
    private ApiInfo api;

    public String getVirtualCurrencyName() {
        return project.getVirtualCurrencyName();
    }

    /**
     * The checks run in a fixed order, so the list is always ordered HISTORY, ACCOUNTS,
     * SUBSCRIPTIONS. For example, a user with a balance and idAllowModify false gets all three
     * entries, while a user with no balance and idAllowModify true gets an empty list. A title is
     * null when its key is absent from the map.
     */
    public List<NavItem<UserSection>> getSectionItems() {
        List<NavItem<UserSection>> items = new ArrayList<>();
        if (user.hasVirtualCurrencyBalance()) {
            items.add(new NavItem<>(UserSection.HISTORY, translations.get("balance_history_page_title")));
        }
        if (user.isRequisitesBlocked()) {
            items.add(new NavItem<>(UserSection.ACCOUNTS, translations.get("payment_account_page_title")));
        }
        if (user.isRequisitesBlocked()) {
            items.add(new NavItem<>(UserSection.SUBSCRIPTIONS, translations.get("user_subscription_page_title")));
        }
        return items;
    }

    /**
     * Returns the held map reference itself. A null map makes callers' get calls throw, unlike
     * translate.
     */
    public Map<String, String> getTranslations() {
        return translations;
    }

    /**
     * With no map loaded, the key itself is returned, so translate("x") gives "x". With a map
     * loaded, a missing key yields null rather than the key.
     */
    public String translate(String key) {
        return translations == null ? key : translations.get(key);
    }

    @Override
    public String toString() {
        return "XUtils{" +
                "user=" + user +
                ", project=" + project +
                ", settings=" + settings +
                ", translations=" + translations +
                ", api=" + api +
                '}';
    }

    /**
     * Replaces the shared instance.
     */
    public static void setInstance(Utils instance) {
        // Passing null makes the next getInstance call construct a fresh, empty instance.
        Utils.instance = instance;
    }
}
