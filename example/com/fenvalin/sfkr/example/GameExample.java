package com.fenvalin.sfkr.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import chatserver.ChatServer;
import paymentserver.PaymentServer;

/**
 * Plays the game's part, with Robolectric as Android: starts the stand-in servers, launches MainActivity as Unity
 * would, calls SDKManager.Init() and then each call of the system property "calls" (one a line: an SDKManager method
 * and its arguments, "" for an empty one), and prints every UnitySendMessage and log line. Android's part: the
 * activities started are printed and run (those started for a result answer it), started services get their
 * intents, bound ones their binders; dialogs shown are printed. A few lines play the system or the user:
 * "Push k=v... [notification body]", "TokenRefresh", "CheckPermissions", "Press positive|negative" (a button of
 * the dialog shown), "Screen" (prints the texts on the screen on top), "Type text..." (into its first input) and
 * "Tap text..." (clicks what shows that text, or the list row holding it), "Browse" (plays the web view on top: prints its
 * page and follows the page's first link).
 * Run it with ./example.sh "Login google" ...; `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /** The game's activity as launched, to drive its lifecycle. */
    public static ActivityController<MainActivity> controller;
    /**
     * Started and bound services by class name, so a start intent reaches the same instance whose
     * binder was handed out.
     */
    private static Map<String, Service> services;
    /**
     * Intents passed to serve(); their bindService calls also show up among the started services
     * and are skipped there.
     */
    private static List<Intent.FilterComparison> bindIntents;
    /**
     * The alert dialog printed last, so settle prints each dialog only once.
     */
    private static Object lastDialog;
    /** The screen on top: the last activity run that is still open (the game's own at first). */
    private static Activity screen;
    /**
     * Each onStartCommand gets the next id, the first being 1, counted across all services.
     */
    private static int startId;

    @Test
    public void play() throws Exception {
        // Log output goes to stdout, interleaved with the game's messages and the printed calls.
        ShadowLog.stream = System.out;
        PaymentServer.start(PaymentServer.PORT);
        ChatServer.start();
        MainActivity game = launch();
        // With the property unset the split gives one empty line, so only Init runs.
        for (String line : System.getProperty("calls", "").split("\n")) {
            if (line.trim().length() > 0) call(game, line.trim());
        }
        // A longer quiet spell at the end lets late replies and delayed posts print before the run
        // ends.
        settle(game, 1500);
    }

    /** A fresh device with a Google and a Facebook account and Play's billing service; the game started and Init called. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // These statics outlive a run in the same JVM, so every launch starts them afresh.
        services = new HashMap<String, Service>();
        bindIntents = new ArrayList<Intent.FilterComparison>();
        lastDialog = null;
        UnityPlayer.messages.clear();
        com.facebook.login.LoginManager.getInstance().logOut(); // the Facebook stand-in's session outlives a Robolectric run
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("Player One", "com.facebook.auth.login"));
        // The billing intent must resolve: IabHelper.startSetup reports billing unavailable when
        // queryIntentServices finds nothing, before it even binds.
        Intent billing = new Intent(InAppBillingService.ACTION_BIND).setPackage(InAppBillingService.PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = InAppBillingService.PACKAGE;
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(billing, info);
        serve(billing, InAppBillingService.class);
        serve(new Intent(app, SampleDownloaderService.class), SampleDownloaderService.class);

        // setup() runs create, start and resume before Init, so these first lifecycle calls are
        // not forwarded; sdkReady is false until Init.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        screen = game;
        SDKManager.getInstance().Init();
        // Lets Init's callbacks and any services or activities it started play out before the
        // first call line.
        settle(game, 150);
        return game;
    }

    /** The payload of the last message the game got for this method (on any object), or null. */
    public static String sent(String method) {
        // The last match wins, so a later message for the same method replaces an earlier one.
        String payload = null;
        for (String[] m : UnityPlayer.messages) {
            if (m[1].equals(method)) payload = m[2];
        }
        return payload;
    }

    /**
     * Whether any log line of the run has exactly this tag and a message containing text.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) return true;
        }
        return false;
    }

    private static void serve(Intent bindIntent, Class<? extends Service> type) {
        // onBind runs once here; every bindService on this intent gets that same binder.
        Service service = Robolectric.setupService(type);
        services.put(type.getName(), service);
        bindIntents.add(new Intent.FilterComparison(bindIntent));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(bindIntent));
    }

    /** Runs one call line and lets what it started happen. */
    private static void call(MainActivity game, String line) throws Exception {
        System.out.println("> " + line);
        // Runs of spaces split the line; words[0] is the command, the rest its arguments.
        String[] words = line.split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Application app = RuntimeEnvironment.getApplication();
        if (words[0].equals("Push")) {
            Intent push = new Intent(FirebaseMessagingService.ACTION).setClass(app, MyFirebaseMessagingService.class);
            StringBuilder body = new StringBuilder();
            for (String a : args) {
                // Splits at the first '=' only, so "url=a=b" gives key url and value "a=b".
                if (a.contains("=")) push.putExtra(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
                else body.append(body.length() > 0 ? " " : "").append(a);
            }
            // Words without '=' form the body, e.g. "Push id=7 Hello there" gives extra id=7 and
            // body "Hello there".
            if (body.length() > 0) push.putExtra(RemoteMessage.EXTRA_NOTIFICATION_BODY, body.toString());
            app.startService(push);
        } else if (words[0].equals("TokenRefresh")) {
            app.startService(new Intent(FirebaseInstanceIdService.ACTION).setClass(app, MyFirebaseInstanceIDService.class));
        } else if (words[0].equals("CheckPermissions")) {
            PermissionHelper.getInstance(game).checkPermissions();
        } else if (words[0].equals("Screen")) {
            StringBuilder texts = new StringBuilder();
            View root = top();
            collect(root, TextView.class, null, texts, new ArrayList<View>());
            System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts);
        } else if (words[0].equals("Type")) {
            List<View> inputs = new ArrayList<View>();
            collect(top(), EditText.class, null, new StringBuilder(), inputs);
            if (inputs.isEmpty()) System.out.println("no input on screen");
            else ((EditText) inputs.get(0)).setText(line.substring(5));
        } else if (words[0].equals("Tap")) {
            List<View> found = new ArrayList<View>();
            // Containment finds candidates; an exact match is preferred below.
            collect(top(), TextView.class, line.substring(4), new StringBuilder(), found);
            View target = found.isEmpty() ? null : found.get(0);
            for (View v : found) {
                // An exact match (after trimming) beats ones merely containing the text; among
                // exact matches the last in tree order wins.
                if (((TextView) v).getText().toString().trim().equals(line.substring(4))) target = v;
            }
            if (target == null) System.out.println("nothing on screen shows " + line.substring(4));
            else tap(target);
        } else if (words[0].equals("Browse")) {
            List<View> webs = new ArrayList<View>();
            collect(top(), WebView.class, null, new StringBuilder(), webs);
            if (webs.isEmpty()) {
                System.out.println("no web page on screen");
                return;
            }
            WebView web = (WebView) webs.get(0);
            // The page is fetched here from the URL the web view last loaded; the web view itself
            // renders nothing.
            String url = shadowOf(web).getLastLoadedUrl();
            // The "\A" delimiter makes next() return the whole stream as one token.
            String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
            System.out.println("page " + url + ": " + page.replaceAll("<[^>]*>", " ").replaceAll(" +", " ").trim());
            Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
            if (link.find()) {
                // A relative href resolves against the page, e.g. "done" on a page under /pay/
                // gives /pay/done.
                String next = new URL(new URL(url), link.group(1)).toString();
                System.out.println("follow " + next);
                WebViewClient client = shadowOf(web).getWebViewClient();
                // Only the client's hooks see the link; the web view's loaded URL stays as it was.
                client.shouldOverrideUrlLoading(web, next);
                client.onPageStarted(web, next, null);
            }
        } else if (words[0].equals("Press")) {
            // Acts on the latest alert dialog; any word but "positive" presses the negative
            // button.
            ShadowAlertDialog.getLatestAlertDialog().getButton(args[0].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            Method method = null;
            for (Method m : SDKManager.class.getMethods()) {
                // Matches by name and argument count only; among same-count overloads the last one
                // getMethods lists is taken.
                if (m.getName().equals(words[0]) && m.getParameterTypes().length == args.length) method = m;
            }
            if (method == null) {
                System.out.println("no SDKManager method " + words[0] + " with " + args.length + " argument(s)");
                return;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> t = method.getParameterTypes()[i];
                // A literal "" passes an empty string, since splitting on spaces can yield no
                // empty word.
                String a = args[i].equals("\"\"") ? "" : args[i];
                // Only int and boolean parameters are converted; any other parameter receives the
                // String as typed.
                values[i] = t == int.class ? Integer.valueOf(a) : t == boolean.class ? Boolean.valueOf(a) : a;
            }
            try {
                Object result = method.invoke(SDKManager.getInstance(), values);
                if (method.getReturnType() != void.class) System.out.println(words[0] + " -> " + result);
            } catch (InvocationTargetException e) {
                System.out.println(words[0] + " threw " + e.getCause());
            }
        }
        settle(game, 400);
    }

    /**
     * Plays Android until nothing has happened for quietMs: runs the main looper (its clock kept with real time),
     * hands started services their intents, prints and runs started activities, prints dialogs.
     */
    public static void settle(MainActivity game, long quietMs) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity shadowGame = shadowOf(game);
        // Milliseconds with nothing done; anything happening resets it, so settle returns only
        // after quietMs of unbroken quiet.
        long quiet = 0;
        while (quiet < quietMs) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                startService(intent);
            }
            // Keyed by identity and looked up with the intents of the started-activity queue, to
            // tell which were started for a result.
            Map<Intent, Integer> forResult = new IdentityHashMap<Intent, Integer>();
            ShadowActivity.IntentForResult request;
            while ((request = shadowGame.getNextStartedActivityForResult()) != null) {
                forResult.put(request.intent, request.requestCode);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                // -1 marks a plain startActivity.
                Integer requestCode = forResult.containsKey(intent) ? forResult.get(intent) : -1;
                System.out.println("startActivity " + intent.toUri(0) + (requestCode >= 0 ? " for request " + requestCode : ""));
                run(game, intent, requestCode);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dismissed dialog is not printed; lastDialog keeps a shown one from printing twice.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                busy = true;
                lastDialog = dialog;
                System.out.println("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
            if (busy) {
                quiet = 0;
            } else {
                try {
                    // Real sleep lets other threads progress; idleFor then moves the looper clock
                    // the same 25 ms, so delayed posts fire in step with real time.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // Keeps the interrupt flag set and stops settling early.
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                quiet += 25;
            }
        }
    }

    /** The root of what is on top: a dialog shown, else the top screen. */
    private static View top() {
        // An alert dialog comes first, then any other dialog, then the screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        Dialog other = ShadowDialog.getLatestDialog();
        if (other != null && other.isShowing()) return other.getWindow().getDecorView();
        // A finished screen falls back to the game's activity, not to an earlier screen.
        if (screen.isFinishing()) screen = controller.get();
        return screen.getWindow().getDecorView();
    }

    /** Collects the shown views of a type (those whose text contains match, when given), and their texts. */
    private static void collect(View view, Class<?> type, String match, StringBuilder texts, List<View> found) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        if (type.isInstance(view)) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
            if (match == null || text.contains(match)) found.add(view);
            // Texts are gathered from every view of the type, matching or not, joined by " | "
            // with newlines turned to spaces.
            if (text.length() > 0) texts.append(texts.length() > 0 ? " | " : "").append(text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, match, texts, found);
            }
        }
    }

    /** Clicks the view, its nearest clickable parent, or the list row that holds it. */
    private static void tap(View view) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            // A row inside a list is clicked through the list so item-click listeners fire; this
            // is checked before the view's own clickability.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            // The walk ends at the root, whose parent is not a View.
            v = parent instanceof View ? (View) parent : null;
        }
        System.out.println("nothing to tap there");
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
                // A service that was never bound is created on its first start and reused after.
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
        // Implicit intents are printed by settle but not run.
        if (intent.getComponent() == null) return;
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            // Only an activity that finished during setup answers; one still open becomes the
            // screen and never delivers a result.
            if (requestCode >= 0 && started.isFinishing()) {
                shadowOf(game).callOnActivityResult(requestCode, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            } else if (!started.isFinishing()) {
                screen = started;
            }
        } catch (RuntimeException e) {
            // A failing activity is printed and the run goes on.
            System.out.println(type.getSimpleName() + " failed: " + e);
            e.printStackTrace(System.out);
        }
    }
}
