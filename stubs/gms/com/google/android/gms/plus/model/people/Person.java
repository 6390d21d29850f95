/* Stand-in for Google Play services' Person, not the real library: the signed-in Google+ person. */
package com.google.android.gms.plus.model.people;

/**
 * Holds a name, profile link, image and cover photo set once through the constructor; in Google
 * Play services, Person is an interface with no public constructor.
 */
public class Person {
    private final Name mName;
    private final String mUrl;
    private final Image mImage;
    private final Cover mCover;

    public Person(String givenName, String familyName, String url, String imageUrl, String coverPhotoUrl) {
        mName = new Name(givenName, familyName);
        mUrl = url;
        mImage = new Image(imageUrl);
        mCover = new Cover(new Cover.CoverPhoto(coverPhotoUrl));
    }

    public Name getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public Image getImage() {
        return mImage;
    }

    public Cover getCover() {
        return mCover;
    }

    public static class Name {
        private final String mGivenName;
        private final String mFamilyName;

        Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static class Cover {
        private final CoverPhoto mCoverPhoto;

        Cover(CoverPhoto coverPhoto) {
            mCoverPhoto = coverPhoto;
        }

        public CoverPhoto getCoverPhoto() {
            return mCoverPhoto;
        }

        public static class CoverPhoto {
            private final String mUrl;

            CoverPhoto(String url) {
                mUrl = url;
            }

            public String getUrl() {
                return mUrl;
            }
        }
    }
}
