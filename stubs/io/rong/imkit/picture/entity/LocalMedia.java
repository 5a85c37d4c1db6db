/*
 * Stand-in for RongCloud IMKit's bundled picture selector (2.x/4.x API), in-process: one picked file. path is
 * the file's own path when the picker gave a file, else a copy in the app's cache; androidQToPath is a path
 * the app can always open (the same file).
 */
package io.rong.imkit.picture.entity;

public class LocalMedia {

    private final String path;
    private final String androidQToPath;

    public LocalMedia(String path, String androidQToPath) {
        this.path = path;
        this.androidQToPath = androidQToPath;
    }

    public String getPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }
}
