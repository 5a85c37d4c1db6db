/*
 * Stand-in for RongCloud IMKit's bundled picture selector (2.x/4.x API), in-process: the media kinds the
 * gallery offers.
 */
package io.rong.imkit.picture.config;

public final class PictureMimeType {

    private static final int ALL = 0;
    private static final int IMAGE = 1;
    private static final int VIDEO = 2;

    private PictureMimeType() {
    }

    public static int ofAll() {
        return ALL;
    }

    public static int ofImage() {
        return IMAGE;
    }

    public static int ofVideo() {
        return VIDEO;
    }

    /** The MIME type to ask the system picker for. */
    public static String toMimeType(int mimeType) {
        return mimeType == IMAGE ? "image/*" : mimeType == VIDEO ? "video/*" : "*/*";
    }
}
