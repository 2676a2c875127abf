package com.fenvalin.sfkr.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.fenvalin.sfkr.MainActivity;
import com.fenvalin.sfkr.billing.PermissionHelper;
import com.fenvalin.sfkr.sdk.Downloader.SampleDownloaderService;
import com.fenvalin.sfkr.sdk.Firebase.MyFirebaseInstanceIDService;
import com.fenvalin.sfkr.sdk.Firebase.MyFirebaseMessagingService;
import com.fenvalin.sfkr.sdk.SDKManager;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import chatserver.ChatServer;
import paymentserver.PaymentServer;

/**
 * Plays the game's part, with Robolectric as Android: starts the stand-in servers, launches MainActivity as Unity
 * would, calls SDKManager.Init() and then each call of the system property "calls" (one a line: an SDKManager method
 * and its arguments, "" for an empty one), and prints every UnitySendMessage and log line. Android's part: the
 * activities started are printed and run (those started for a result answer it), started services get their
 * intents, bound ones their binders; dialogs shown are printed. A few lines play the system or the user:
 * "Push k=v... [notification body]", "TokenRefresh", "CheckPermissions", "Press positive|negative" (a button of
 * the dialog shown).
 * Run it with ./example.sh "Login google" ...; `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /** The game's activity as launched, to drive its lifecycle. */
    public static ActivityController<MainActivity> controller;
    private static Map<String, Service> services;
    private static List<Intent.FilterComparison> bindIntents;
    private static Object lastDialog;
    private static int startId;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        PaymentServer.start(PaymentServer.PORT);
        ChatServer.start();
        MainActivity game = launch();
        for (String line : System.getProperty("calls", "").split("\n")) {
            if (line.trim().length() > 0) call(game, line.trim());
        }
        settle(game, 1500);
    }

    /** A fresh device with a Google and a Facebook account and Play's billing service; the game started and Init called. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        services = new HashMap<String, Service>();
        bindIntents = new ArrayList<Intent.FilterComparison>();
        lastDialog = null;
        UnityPlayer.messages.clear();
        com.facebook.login.LoginManager.getInstance().d(); // the Facebook stand-in's session outlives a Robolectric run
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("Player One", "com.facebook.auth.login"));
        Intent billing = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = InAppBillingService.PACKAGE;
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(billing, info);
        serve(billing, InAppBillingService.class);
        serve(new Intent(app, SampleDownloaderService.class), SampleDownloaderService.class);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        SDKManager.getInstance().Init();
        settle(game, 150);
        return game;
    }

    /** The payload of the last message the game got for this method (on any object), or null. */
    public static String sent(String method) {
        String payload = null;
        for (String[] m : UnityPlayer.messages) {
            if (m[1].equals(method)) payload = m[2];
        }
        return payload;
    }

    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) return true;
        }
        return false;
    }

    private static void serve(Intent bindIntent, Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        services.put(type.getName(), service);
        bindIntents.add(new Intent.FilterComparison(bindIntent));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(bindIntent));
    }

    /** Runs one call line and lets what it started happen. */
    private static void call(MainActivity game, String line) throws Exception {
        System.out.println("> " + line);
        String[] w = line.split(" +");
        String[] args = Arrays.copyOfRange(w, 1, w.length);
        Application app = RuntimeEnvironment.getApplication();
        if (w[0].equals("Push")) {
            Intent push = new Intent(FirebaseMessagingService.ACTION).setClass(app, MyFirebaseMessagingService.class);
            StringBuilder body = new StringBuilder();
            for (String a : args) {
                if (a.contains("=")) push.putExtra(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
                else body.append(body.length() > 0 ? " " : "").append(a);
            }
            if (body.length() > 0) push.putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, body.toString());
            app.startService(push);
        } else if (w[0].equals("TokenRefresh")) {
            app.startService(new Intent(FirebaseInstanceIdService.ACTION).setClass(app, MyFirebaseInstanceIDService.class));
        } else if (w[0].equals("CheckPermissions")) {
            PermissionHelper.getInstance(game).checkPermissions();
        } else if (w[0].equals("Press")) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(args[0].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            Method method = null;
            for (Method m : SDKManager.class.getMethods()) {
                if (m.getName().equals(w[0]) && m.getParameterTypes().length == args.length) method = m;
            }
            if (method == null) {
                System.out.println("no SDKManager method " + w[0] + " with " + args.length + " argument(s)");
                return;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> t = method.getParameterTypes()[i];
                String a = args[i].equals("\"\"") ? "" : args[i];
                values[i] = t == int.class ? Integer.valueOf(a) : t == boolean.class ? Boolean.valueOf(a) : a;
            }
            try {
                Object result = method.invoke(SDKManager.getInstance(), values);
                if (method.getReturnType() != void.class) System.out.println(w[0] + " -> " + result);
            } catch (InvocationTargetException e) {
                System.out.println(w[0] + " threw " + e.getCause());
            }
        }
        settle(game, 150);
    }

    /**
     * Plays Android until nothing has happened for quietMs: runs the main looper (its clock kept with real time),
     * hands started services their intents, prints and runs started activities, prints dialogs.
     */
    public static void settle(MainActivity game, long quietMs) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity shadowGame = shadowOf(game);
        long quiet = 0;
        while (quiet < quietMs) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                startService(intent);
            }
            Map<Intent, Integer> forResult = new IdentityHashMap<Intent, Integer>();
            ShadowActivity.IntentForResult request;
            while ((request = shadowGame.getNextStartedActivityForResult()) != null) {
                forResult.put(request.intent, request.requestCode);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                Integer requestCode = forResult.containsKey(intent) ? forResult.get(intent) : -1;
                System.out.println("startActivity " + intent.toUri(0) + (requestCode >= 0 ? " for request " + requestCode : ""));
                run(game, intent, requestCode);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                busy = true;
                lastDialog = dialog;
                System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
            if (busy) {
                quiet = 0;
            } else {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                quiet += 25;
            }
        }
    }

    private static void startService(Intent intent) {
        // Robolectric lists the intents of bindService calls among the started ones
        if (intent.getExtras() == null && bindIntents.contains(new Intent.FilterComparison(intent))) return;
        if (intent.getComponent() == null) {
            System.out.println("startService " + intent + " (no such service here)");
            return;
        }
        Service service = services.get(intent.getComponent().getClassName());
        try {
            if (service == null) {
                service = Robolectric.setupService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
                services.put(intent.getComponent().getClassName(), service);
            }
        } catch (ClassNotFoundException e) {
            System.out.println("startService " + intent + " (no such service here)");
            return;
        }
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Runs a started activity of this program; one started for a result hands its result back to the game. */
    private static void run(MainActivity game, Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NullPointerException e) {
            return;
        }
        try {
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            if (requestCode >= 0 && screen.isFinishing()) {
                shadowOf(game).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        } catch (RuntimeException e) {
            System.out.println(type.getSimpleName() + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }
}
