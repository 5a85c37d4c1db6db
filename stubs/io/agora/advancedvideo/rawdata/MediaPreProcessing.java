/*
 * Stand-in for the raw-data module of Agora's advanced-video sample (io.agora.advancedvideo.rawdata, never
 * published), which hands raw frames from the engine to a MediaDataObserverPlugin. It records the plugin and the
 * capture buffer, and hands each frame the engine stand-in captures (blank: there is no camera) to the plugin.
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

    // A captured I420 frame from the engine: into the capture buffer, then to the plugin's observers.
    public static void captured(byte[] frame, int width, int height) {
        MediaDataObserverPlugin callback;
        synchronized (MediaPreProcessing.class) {
            callback = sCallback;
            if (sVideoCaptureByteBuffer != null && sVideoCaptureByteBuffer.capacity() >= frame.length) {
                sVideoCaptureByteBuffer.clear();
                sVideoCaptureByteBuffer.put(frame);
            }
        }
        if (callback != null) {
            callback.onCaptureVideoFrame(frame, width, height);
        }
    }
}
