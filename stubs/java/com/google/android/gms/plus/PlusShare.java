// Stand-in for Google Play services' PlusShare: builds a plain ACTION_SEND intent (type, text in EXTRA_TEXT, URL as data).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        private String mType;
        private CharSequence mText;
        private Uri mContentUrl;

        /**
         * Both arguments are ignored here, while the real builder uses them to address the Google+
         * share dialog.
         */
        public Builder(Activity activity, PlusClient plusClient) {
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setDataAndType(mContentUrl, mType);
            intent.putExtra(Intent.EXTRA_TEXT, mText);
            return intent;
        }
    }
}
