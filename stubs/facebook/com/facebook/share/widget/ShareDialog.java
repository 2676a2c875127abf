/*
 * Stand-in for Facebook's share dialog (com.facebook.share.widget.ShareDialog): show(content) opens the stand-in
 * FacebookActivity on the login's request code; its answer reaches the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Only link content can be shown here, whereas the SDK also shows photo, video and other
        // content.
        return FacebookSdk.isInitialized() && contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(FacebookActivity.ACTION_SHARE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String postId = data.getStringExtra(FacebookActivity.EXTRA_POST_ID);
                if (resultCode == Activity.RESULT_CANCELED) callback.onCancel();
                else if (postId == null) callback.onError(new FacebookException("Share failed"));
                else callback.onSuccess(new Sharer.Result());
            }
        });
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_SHARE)
                .putExtra("title", content.title).putExtra("description", content.description)
                .putExtra("url", String.valueOf(content.url)), FacebookActivity.REQUEST_CODE);
    }
}
