/*
 * Stand-in for RongCloud IMKit's bundled picture selector (2.x/4.x API), in-process: the Glide image engine
 * handed to the selector. The stand-in selector uses the system picker, which draws its own thumbnails, so
 * the engine is only passed along.
 */
package io.rong.imkit.picture.engine;

public final class GlideKitImageEngine {

    private static final GlideKitImageEngine INSTANCE = new GlideKitImageEngine();

    private GlideKitImageEngine() {
    }

    public static GlideKitImageEngine getInstance() {
        return INSTANCE;
    }
}
