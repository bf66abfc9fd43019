package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager, which hands activity results to the login and the
 * dialogs. The stand-in's login and dialogs answer at once, so no result is theirs.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Claims no result, so none reaches a callback.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
