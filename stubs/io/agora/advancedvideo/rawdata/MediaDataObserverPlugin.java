/*
 * Stand-in for the raw-data module of Agora's advanced-video sample (io.agora.advancedvideo.rawdata, never
 * published): keeps the registered video observers and the capture buffer. There is no camera in-process:
 * the frames handed over by MediaPreProcessing are the engine stand-in's blank ones.
 */
package io.agora.advancedvideo.rawdata;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MediaDataObserverPlugin {
    private static MediaDataObserverPlugin sInstance;

    // Room for one 640x360 I420 frame, the size the app's encoder configuration asks for.
    public final ByteBuffer byteBufferCapture = ByteBuffer.allocateDirect(640 * 360 * 3 / 2);

    private final List<MediaDataVideoObserver> videoObservers = new ArrayList<>();

    private MediaDataObserverPlugin() {
    }

    public static synchronized MediaDataObserverPlugin the() {
        if (sInstance == null) {
            sInstance = new MediaDataObserverPlugin();
        }
        return sInstance;
    }

    public synchronized void addVideoObserver(MediaDataVideoObserver observer) {
        if (!videoObservers.contains(observer)) {
            videoObservers.add(observer);
        }
    }

    public synchronized void removeVideoObserver(MediaDataVideoObserver observer) {
        videoObservers.remove(observer);
    }

    // A captured I420 frame (Y plane, then U and V at half size): to every video observer.
    synchronized void onCaptureVideoFrame(byte[] frame, int width, int height) {
        for (MediaDataVideoObserver observer : new ArrayList<>(videoObservers)) {
            observer.onCaptureVideoFrame(frame, 0, width, height, frame.length, width, width / 2, width / 2, 0,
                    System.currentTimeMillis());
        }
    }
}
