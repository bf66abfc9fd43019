package com.facebook.share.model;

/** Stand-in for the Facebook SDK's AppInviteContent: an app link and its preview image. */
public final class AppInviteContent {
    public static final class Builder {
        /**
         * Both URLs are dropped; build returns empty content.
         */
        public Builder setApplinkUrl(String url) {
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
