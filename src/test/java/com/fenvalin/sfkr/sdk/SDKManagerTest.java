/*
 * Calls the SDKManager entry points the game uses and checks what comes back. Results show up as
 * messages to the game, log lines, started activities or values in the chat SDK's session
 * settings. Google and Facebook logins are read from the OnLoginSuccess payload through
 * loginSuccess, while failed sign-ins and unknown platforms only log. A Facebook login is answered
 * again with the same uid and token but no name, LoginRapidly sends that same uid, and after
 * Logout a login sends nothing. Other tests cover quit, share, the checkout activity, player data
 * for the chat SDK and the address SDKOpenUrl opens for each kind.
 */
package com.fenvalin.sfkr.sdk;

import static com.fenvalin.sfkr.example.GameExample.logged;
import static com.fenvalin.sfkr.example.GameExample.sent;
import static com.fenvalin.sfkr.example.GameExample.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.fenvalin.sfkr.MainActivity;
import com.fenvalin.sfkr.example.GameExample;
import com.miraro.chatbot.model.DeviceInfo;
import com.miraro.chatbot.session.SessionManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private MainActivity game;
    private SDKManager sdk;

    @Before
    public void setUp() {
        game = GameExample.launch();
        sdk = SDKManager.getInstance();
    }

    @Test
    public void googleSignInResultComesBackThroughTheLauncherActivity() throws Exception {
        JSONObject login = new JSONObject(loginSuccess("google"));
        // The channel id differs by platform, as the Facebook value below shows.
        assertEquals("pf_android_googleplay_sshg10", login.getString("channelid"));
        assertEquals("player", login.getString("username"));
        assertFalse(login.getString("uid").isEmpty());
        assertFalse(login.getString("token").isEmpty());
    }

    @Test
    public void failedSignInAndUnknownPlatformOnlyLog() {
        // With no account on the device, Google sign-in fails, so nothing is sent and only a log
        // line remains.
        shadowOf(AccountManager.get(game)).removeAllAccounts();

        assertNull(loginSuccess("google"));
        assertTrue(logged("Unity", "google sign failed:"));
        assertNull(loginSuccess("other"));
        assertTrue(logged("Unity", "SDKManager::Login not have platform width:other"));
    }

    @Test
    public void facebookLoginAsksMeThenAnswersFromTheCacheUntilLogout() throws Exception {
        JSONObject login = new JSONObject(loginSuccess("facebook"));
        assertEquals("pf_android_facebook_sshg", login.getString("channelid"));
        assertEquals("Player One", login.getString("username"));

        UnityPlayer.messages.clear();
        // A second login returns the same uid and token but an empty username, so the answer does
        // not come from a new profile request.
        JSONObject cached = new JSONObject(loginSuccess("facebook"));
        assertEquals("", cached.getString("username"));
        assertEquals(login.getString("uid"), cached.getString("uid"));
        assertEquals(login.getString("token"), cached.getString("token"));

        UnityPlayer.messages.clear();
        // LoginRapidly answers with the uid of the earlier Facebook login.
        sdk.LoginRapidly();
        assertEquals(login.getString("uid"), new JSONObject(sent("OnLoginSuccess")).getString("uid"));

        sdk.Logout();
        assertEquals("", sent("OnLogout"));
        UnityPlayer.messages.clear();
        // After Logout, a Facebook login sends no OnLoginSuccess.
        sdk.Login("facebook");
        assertNull(sent("OnLoginSuccess"));
    }

    @Test
    public void facebookLoginSucceedsWithoutANameWhenTheProfileRequestFails() throws Exception {
        // With no active network the profile request fails, yet the login still succeeds with a
        // token and an empty username.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        JSONObject login = new JSONObject(loginSuccess("facebook"));
        assertEquals("", login.getString("username"));
        assertFalse(login.getString("token").isEmpty());
    }

    @Test
    public void quitHooksAnswerTheGame() {
        sdk.QuitGame();
        sdk.OnQuitGame();

        assertEquals("", sent("OnNo3rdExiterProvide"));
        assertEquals("", sent("OnQuitGame"));
    }

    @Test
    public void shareAnswersTheGameThroughTheShareDialog() {
        // Share's answer arrives only after the game settles, which is why settle runs before the
        // read.
        sdk.Share("title", "desc", "https://example.com/page");
        settle(game, 100);

        assertEquals("Share success", sent("OnShareSuccess"));
    }

    @Test
    public void privonorPayOpensThePaymentSdk() {
        sdk.PrivonorPay("user-token");

        assertEquals("com.privonor.android.sdk.view.CheckoutActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void openServiceHandsThePlayerToTheChatSdk() throws Exception {
        sdk.SDKOpenService("server-1", "Bob", "42", "10", "3");

        DeviceInfo player = SessionManager.getInstance().getSettings();
        assertEquals("42", player.getUserId());
        assertEquals("server-1", player.getServerId());
        assertEquals("Bob", player.getPlayerName());
        // SDKOpenService("server-1", "Bob", "42", "10", "3") sets server id, player name and user
        // id from its first three arguments and puts the fifth into the custom data JSON as
        // vipLevel.
        assertEquals("3", new JSONObject(player.getCustomData()).getString("vipLevel"));
    }

    @Test
    public void openUrlViewsTheUrlOrTheFacebookPageForTheInstalledApp() {
        sdk.SDKOpenUrl("app", "https://example.com/news");
        assertEquals("https://example.com/news", nextStarted().getDataString());
        // Without the Facebook app installed, the page id opens as the web address of the page.
        sdk.SDKOpenUrl("fb", "12345");
        assertEquals("https://www.facebook.com/12345", nextStarted().getDataString());
        installFacebook(3002850);
        sdk.SDKOpenUrl("fb", "12345");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/12345", nextStarted().getDataString());
        installFacebook(3002849);
        sdk.SDKOpenUrl("fb", "12345");
        assertEquals("fb://page/12345", nextStarted().getDataString());

        // The "web" kind starts no activity.
        sdk.SDKOpenUrl("web", "https://example.com");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The game's login call; the OnLoginSuccess payload it brings, or null. */
    private String loginSuccess(String platform) {
        sdk.Login(platform);
        settle(game, 100);
        // This returns the latest OnLoginSuccess payload, so callers clear UnityPlayer.messages
        // first when an earlier login must not count.
        return sent("OnLoginSuccess");
    }

    private void installFacebook(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.versionCode = versionCode;
        // After this, the package manager reports com.facebook.katana at the given version code,
        // which decides the link SDKOpenUrl builds.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
