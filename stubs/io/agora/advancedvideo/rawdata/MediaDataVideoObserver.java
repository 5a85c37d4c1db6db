/*
 * Stand-in for the raw-data module of Agora's advanced-video sample (io.agora.advancedvideo.rawdata, never
 * published): receiver of raw video frames (in-process, the engine stand-in's blank capture frames).
 */
package io.agora.advancedvideo.rawdata;

public interface MediaDataVideoObserver {
    void onCaptureVideoFrame(byte[] data, int frameType, int width, int height, int bufferLength, int yStride,
                             int uStride, int vStride, int rotation, long renderTimeMs);

    void onRenderVideoFrame(int uid, byte[] data, int frameType, int width, int height, int bufferLength,
                            int yStride, int uStride, int vStride, int rotation, long renderTimeMs);

    void onPreEncodeVideoFrame(byte[] data, int frameType, int width, int height, int bufferLength, int yStride,
                               int uStride, int vStride, int rotation, long renderTimeMs);
}
