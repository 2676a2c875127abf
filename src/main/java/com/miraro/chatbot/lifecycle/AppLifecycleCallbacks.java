/*
 * Tracks, in static flags, whether the app has finished starting up and whether the Unity or
 * Cocos2d-x engine classes are on the classpath. Constructing the callback records the start time
 * and probes both engines by reflection. Launch is then marked either when the launcher activity
 * is created or, through a single call to checkStartupDelay, once more than three seconds have
 * passed since construction. All flags are static, so each new instance overwrites the shared
 * start time.
 */
package com.miraro.chatbot.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * 监听应用组件状态。
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Becomes true only through markLaunched and is not reset anywhere in this class.
     */
    static boolean launched;
    static boolean isUnity;
    static boolean isCocos;
    /**
     * Construction time in milliseconds, the base for the three-second check in checkStartupDelay.
     */
    static long createTime;
    /**
     * Guards checkStartupDelay so its time check runs at most once, whatever the elapsed time at
     * that first call.
     */
    static boolean startupChecked;

    public AppLifecycleCallbacks() {
        createTime = System.currentTimeMillis();
        Log.d("Aihelp", "MainLifecycleCallback created.");

        try {
            // When the class is absent, forName throws ClassNotFoundException, the flag keeps its
            // previous value, and the exception is swallowed.
            final Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
            isUnity = true;
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。isUnity：" + isUnity);
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。类：" + unityClass.getName() +
                    ".父类：" + unityClass.getSuperclass().getName());

        } catch (ClassNotFoundException ignore) {
        }

        try {
            final Class<?> cocosClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            isCocos = true;
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。isUnity：" + isCocos);
            Log.d("Aihelp", "MainLifecycleCallback 构造函数。类：" + cocosClass.getName() +
                    ".父类：" + cocosClass.getSuperclass().getName());
        } catch (ClassNotFoundException ignore) {
        }

    }

    /**
     * Only the first call does anything, so if it comes too early, launch then depends on
     * onActivityCreated. For example, with createTime 1000, a first call at 3500 marks nothing and
     * a later call at 5000 returns early.
     */
    public static void checkStartupDelay() {
        if (startupChecked) return;

        startupChecked = true;
        // 创建之后已经超过 3s 了，认为是启动完成
        if (System.currentTimeMillis() > createTime + 3000) markLaunched();
    }

    static void markLaunched() {
        if (launched) return;
        
        launched = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The launcher activity's class name, read from the package's launch intent; null when the
        // package has no launcher activity.
        final Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        final String app = launch == null ? null : launch.getComponent().getClassName();
        String current = activity.getComponentName().getClassName();
        // An empty or missing launcher name also marks launch, so then the first created activity
        // of any kind counts.
        if (TextUtils.isEmpty(app) || app.equals(current)) {
            markLaunched();
        }

        Log.d("Aihelp", "消息回调 onActivityCreated。当前Activity：" + current + ".应用Lancer Activity：" + app);
    }

    /**
     * The remaining lifecycle callbacks take no action.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
