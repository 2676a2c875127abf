package com.privonor.android.sdk;

/**
 * Lifecycle calls a screen makes on its presenter; each presenter implements only the pair its
 * screen uses, so all are no-ops by default.
 */
public interface BasePresenter {

    /**
     * A call that its presenter did not override does nothing and gives no sign.
     */
    default void start() {
    }

    default void stop() {
    }

    default void clearSubscriptions() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void subscribe() {
    }

    default void unsubscribe() {
    }
}
