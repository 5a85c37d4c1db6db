/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk, whose native library cannot load under Robolectric):
 * where a user's video would be drawn. The in-process RtcEngine stand-in records it and leaves the view blank.
 */
package io.agora.rtc.video;

import android.view.View;

import io.agora.rtc.Constants;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = Constants.RENDER_MODE_HIDDEN;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
