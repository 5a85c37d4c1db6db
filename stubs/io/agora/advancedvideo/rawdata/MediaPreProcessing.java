/*
 * Stand-in for the raw-data module of Agora's advanced-video sample (io.agora.advancedvideo.rawdata, never
 * published), which hands raw frames from the engine to a MediaDataObserverPlugin. It records the plugin and the
 * capture buffer; no camera is captured in-process, so no frame is ever handed over.
 */
package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;

public class MediaPreProcessing {
    private static MediaDataObserverPlugin sCallback;
    private static ByteBuffer sVideoCaptureByteBuffer;

    public static synchronized void setCallback(MediaDataObserverPlugin callback) {
        sCallback = callback;
    }

    public static synchronized void setVideoCaptureByteBuffer(ByteBuffer byteBuffer) {
        sVideoCaptureByteBuffer = byteBuffer;
    }
}
