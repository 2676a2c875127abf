package com.privonor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privonor.android.sdk.data.api.Api;
import com.privonor.android.sdk.repository.store.RemoteDataSource;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import paymentserver.AccountRoutes;
import paymentserver.PaymentServer;

/**
 * Test helpers: the payment server stand-in with its seed, the main looper, the next screen.
 */
public class StandIn {

    /** Starts the stand-in (or takes the running one) with its seed data and points the SDK at it as Shop.open does. */
    public static void start() throws Exception {
        // Takes the already running server if one is up, so every test class can call start in its
        // setup.
        PaymentServer.start(PaymentServer.PORT);
        AccountRoutes.reset();
        Api.setBaseUrl(RuntimeEnvironment.getApplication().getString(R.string.privonor_api_url));
        // The access token is set before the user is fetched below, so that request already
        // carries it.
        RemoteDataSource.setAccessToken("player-token");
        // the screens are reached after the shop loaded the user
        ServiceLocator.getInstance().getUser().toBlocking().first();
    }

    /** Serves fixed answers by path (404 otherwise) and points the SDK at them; returns the server to stop. */
    public static HttpServer answers(final Map<String, String> byPath) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = byPath.get(ex.getRequestURI().getPath());
            // String.valueOf turns a missing body into "null", so a 404 still sends those four
            // bytes.
            byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count, so the client reads a fixed-length body.
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        Api.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Runs the main looper (and its frames) until the condition holds; answers reach it from the io thread. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // There are 400 rounds, each sleeping 20 ms and moving the looper clock 20 ms, so the wait
        // gives up after about 8 s of each.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            // The sleep gives the io thread time to post its answer, because idling only runs what
            // is already queued on the main looper.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Builds and shows the screen that the last startActivity asked for. */
    public static <T extends Activity> ActivityController<T> next(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup();
    }

    public static Intent nextIntent(Class<?> type) {
        // Robolectric removes the intent it hands back, so each started screen can be taken once;
        // with none started this is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Activity host() {
        // This is a bare activity that serves only as the context that starts the next screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The fragment of that type on the screen, also inside another fragment (a pager's page). */
    public static <F extends Fragment> F page(FragmentActivity screen, Class<F> type) {
        // The list is a copy because child fragments are appended while it is walked, which makes
        // the search breadth-first.
        List<Fragment> fragments = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        // The size is read again each round, so children added on the way are walked too.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (type.isInstance(f)) return type.cast(f);
            // the support library's getFragments() is null until a fragment was added
            List<Fragment> children = f == null ? null : f.getChildFragmentManager().getFragments();
            if (children != null) fragments.addAll(children);
        }
        return null;
    }

    /** The row a list binds for the position, with its listeners. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // This builds an unattached holder rather than the one on screen, so its click listeners
        // run without a layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether a view under root shows the text (in any window of the activity, e.g. a snackbar). */
    public static boolean shows(View root, String text) {
        // isShown needs the view and all its ancestors to be visible, so hidden text does not
        // count; the text must match exactly.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
