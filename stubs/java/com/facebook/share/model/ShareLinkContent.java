package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent: a link post with a title, text and image. */
public final class ShareLinkContent {
    private String description;

    public String getContentDescription() {
        return description;
    }

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        /**
         * Keeps only the description; each build returns the same shared object.
         */
        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            return this;
        }

        public Builder setImageUrl(Uri url) {
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
