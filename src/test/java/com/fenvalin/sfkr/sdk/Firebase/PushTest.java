/*
 * Sends Firebase messaging intents to MyFirebaseMessagingService and a token-refresh intent to
 * MyFirebaseInstanceIDService, with each service built and started through Robolectric after the
 * game has launched. A push that carries the extra elva=yes and a notification body reaches the
 * game as OnAiHelpDidReceiveNotification with an empty payload. A push that lacks either the extra
 * or the body does not reach the game, and a push without the extra still starts MyJobService.
 * After a refresh, the chat SDK's session settings hold FirebaseInstanceId's current token.
 */
package com.fenvalin.sfkr.sdk.Firebase;

import static com.fenvalin.sfkr.example.GameExample.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenvalin.sfkr.example.GameExample;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miraro.chatbot.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameExample.launch();
    }

    @Test
    public void markedPushWithANotificationTellsTheGameAndSchedulesTheJob() {
        push("elva", "yes", "You have a reply");

        assertEquals("", sent("OnAiHelpDidReceiveNotification"));
        // A marked push both notifies the game and starts MyJobService.
        assertEquals(MyJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushWithoutTheMarkerOrWithoutANotificationDoesNotReachTheGame() {
        push("topic", "news", "Patch notes");
        assertEquals(MyJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // This push has the marker but only data, no notification body.
        push("elva", "yes", null);

        assertNull(sent("OnAiHelpDidReceiveNotification"));
    }

    @Test
    public void refreshedTokenReachesTheChatSdk() {
        // The token is cleared first, so the assertion below passes only if the service itself set
        // the token again.
        SessionManager.getInstance().getSettings().setDeviceToken(null);

        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.ACTION)).create().startCommand(0, 1);

        assertEquals(FirebaseInstanceId.getInstance().getToken(), SessionManager.getInstance().getSettings().getDeviceToken());
    }

    private static void push(String key, String value, String body) {
        // Every push carries EXTRA_FROM, and the key/value pair becomes a data extra of the
        // message.
        Intent message = new Intent(FirebaseMessagingService.ACTION).putExtra(RemoteMessage.EXTRA_FROM, "sender").putExtra(key, value);
        // The notification body is added only when one is given, so a null body yields a data-only
        // message.
        if (body != null) message.putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, body);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }
}
