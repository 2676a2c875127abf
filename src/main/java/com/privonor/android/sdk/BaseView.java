package com.privonor.android.sdk;

/**
 * A screen that its presenter registers itself with.
 */
public interface BaseView<P> {

    /**
     * P is the presenter type the screen talks to.
     */
    void setPresenter(P presenter);
}
