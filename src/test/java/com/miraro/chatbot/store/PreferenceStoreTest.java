/*
 * Checks the order in which PreferenceStore.getUuid looks for the uuid, by editing the
 * "ElvaStorage" preferences and the system settings between calls.
 */
package com.miraro.chatbot.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.miraro.chatbot.ChatTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    /** The uuid comes from the preferences first, then the system settings, else it is made and kept. */
    @Test
    public void uuidLookupOrder() throws Exception {
        Activity host = ChatTestSupport.host();
        PreferenceStore store = PreferenceStore.getInstance();
        // With nothing stored, a 32-hex-digit uuid is made, and the second call returning the same
        // string shows that it was kept.
        String made = store.getUuid();
        assertTrue(made.matches("[0-9a-f]{32}"));
        assertEquals(made, store.getUuid());

        // Once "suuid" is removed from the preferences, the "elvaUuid" system setting becomes the
        // source.
        host.getSharedPreferences("ElvaStorage", Context.MODE_PRIVATE).edit().remove("suuid").commit();
        Settings.System.putString(host.getContentResolver(), "elvaUuid", "from-settings");
        assertEquals("from-settings", store.getUuid());

        // A value in the preferences wins over the one in the system settings.
        host.getSharedPreferences("ElvaStorage", Context.MODE_PRIVATE).edit().putString("suuid", "from-prefs").commit();
        assertEquals("from-prefs", store.getUuid());
    }
}
