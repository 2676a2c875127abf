/*
 * Stand-in for a Facebook link share (com.facebook.share.model.ShareLinkContent) under the builder names the
 * plug-in calls: d = setContentTitle, c = setContentDescription, a(Uri) = setContentUrl, a() = build.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    public final String title;
    public final String description;
    public final Uri url;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        url = builder.url;
    }

    public static final class Builder {
        private String title;
        private String description;
        private Uri url;

        public Builder d(String title) {
            this.title = title;
            return this;
        }

        public Builder c(String description) {
            this.description = description;
            return this;
        }

        public Builder a(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(this);
        }
    }
}
