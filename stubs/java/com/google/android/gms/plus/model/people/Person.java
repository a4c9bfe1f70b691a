// Stand-in for Google Play services' Google+ Person: a person's id, name, app use and image URL (null when absent).
package com.google.android.gms.plus.model.people;

public class Person {
    private final String mId;
    private final String mDisplayName;
    private final boolean mHasApp;
    private final Image mImage;

    /**
     * A public constructor lets tests make people directly; in Play services Person is an
     * interface whose objects come only from loaded data.
     */
    public Person(String id, String displayName, boolean hasApp, String imageUrl) {
        mId = id;
        mDisplayName = displayName;
        mHasApp = hasApp;
        mImage = imageUrl == null ? null : new Image(imageUrl);
    }

    public boolean hasId() {
        return mId != null;
    }

    public String getId() {
        return mId;
    }

    public boolean hasDisplayName() {
        return mDisplayName != null;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isHasApp() {
        return mHasApp;
    }

    public boolean hasImage() {
        return mImage != null;
    }

    public Image getImage() {
        return mImage;
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public boolean hasUrl() {
            return mUrl != null;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
