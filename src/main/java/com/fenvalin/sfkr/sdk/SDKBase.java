/*
 * Base for the SDK wrappers, holding the host activity and a shared log tag.
 */
package com.fenvalin.sfkr.sdk;

import android.app.Activity;

public class SDKBase {

    protected static final String TAG = "Unity";

    protected Activity _activity;

    protected SDKBase( Activity activity){
        _activity = activity;
    }


}
