/*
 * Default game-facing SDK behaviour that subclasses such as SDKManager override. Most hooks are
 * empty, and the rest talk to the game by sending messages to the "SDK_Object" Unity object.
 */
package com.fenvalin.sfkr.sdk;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityBaseSDK {
    protected final String TAG = "Bleach";
    protected final String UNITY_OBJECT = "SDK_Object";
    protected final int GAME_RATE = 10;

    public Activity _activity;
    protected String _platformType = "";
    protected String _notifyUrl = "";

    public void Init() {
        // Takes Unity's current activity; subclasses call super.Init() before they use _activity.
        _activity = UnityPlayer.currentActivity;

    }

    public void Share(String title, String descri, String url) {

    }

    public void Login(String platform) {

    }

    public void LoginRapidly() {
        // Without an override this only calls the empty OnLoginSuccess; SDKManager's version also
        // needs loginType set by an earlier Login.
        OnLoginSuccess();
    }

    public void QuitGame() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnNo3rdExiterProvide", "");
    }

    public void Logout() {
    }

    public void SendRoleInfo(String jsonStr) {
    }

    public void Pay(int itemId, int diamond, int price, String custom, String roleName) {
    }

    public void SendStatisticsEvent(int stats) {
    }

    public void OnApplicationPause(boolean pause) {
    }

    public void OnQuitGame() {
        // Resources are released before the game is told to quit.
        ReleaseResource();
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnQuitGame", "");
    }

    public void OnLoginSuccess() {

    }

    public void OnLogout() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLogout", "");
    }

    public void OnLoginFailed() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginFailed", "");
    }

    public void OnPaySuccess() {
    }

    public void OnPayFailed() {
    }

    public String GetChannelLabel() {
        return _platformType;
    }

    public void ShowCenter() {
    }

    public void ReleaseResource() {
    }

}
