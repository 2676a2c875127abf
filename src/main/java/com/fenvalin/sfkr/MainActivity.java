package com.fenvalin.sfkr;

import android.content.Intent;

import com.fenvalin.sfkr.sdk.SDKManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's player activity, forwarding the lifecycle calls the SDKs need to SDKManager once the
 * game has initialised it with this activity (SDKManager.Init).
 */
public class MainActivity extends UnityPlayerActivity {

    /**
     * True only once Init has taken this instance; until then, and for any other instance, nothing
     * is forwarded.
     */
    private boolean sdkReady() {
        return SDKManager.getInstance()._activity == this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdkReady()) SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sdkReady()) SDKManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdkReady()) SDKManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // SDKManager sees OnDestroy before super tears the activity down.
        if (sdkReady()) SDKManager.getInstance().OnDestroy();
        super.onDestroy();
    }
}
