/*
 * Robolectric test that launches the example game and checks its start-up. The chat SDK's device
 * token must end up equal to the Firebase token, each of the four wrapper SDKs must log its init
 * under the Unity tag, and the tracker must log its configuration. logged and sent read what the
 * example recorded while launching.
 */
package com.fenvalin.sfkr;

import static com.fenvalin.sfkr.example.GameExample.logged;
import static com.fenvalin.sfkr.example.GameExample.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvalin.sfkr.example.GameExample;
import com.google.firebase.iid.FirebaseInstanceId;
import com.miraro.chatbot.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void initFromTheLauncherActivityBuildsTheWrappersAndHandsThePushTokenToTheChatSdk() {
        // Cleared first so a token left from an earlier run cannot satisfy the check below.
        SessionManager.getInstance().getSettings().setDeviceToken(null);

        GameExample.launch();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), SessionManager.getInstance().getSettings().getDeviceToken());
        for (String wrapper : new String[]{"GoogleSDK", "FacebookSDK", "ObbDownloaderSDK", "PrivonorSDK"}) {
            // The wrapper name is the failure message, so a failing run names the init that was
            // not logged.
            assertTrue(wrapper, logged("Unity", wrapper + " Init"));
        }
        assertTrue(logged("KochavaTracker", "configured"));
        // the OBB check ran: no expansion file here, so the download service asked for a licence and was refused
        assertEquals("15", sent("OnDownloadStateChangedCallback"));
    }
}
