// Stand-in for Google Play services, which no package registry serves: only what the app calls.
// The invitation is an Intent that carries what the builder was given; nothing here sends it.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {

    /**
     * Unlike Play services, message and call-to-action lengths go unchecked here.
     */
    public static class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            intent.putExtra("callToActionText", text);
            return this;
        }

        public IntentBuilder setCustomImage(Uri image) {
            intent.putExtra("customImage", image);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
