/*
 * Keeps the latest locally captured video frame for other code to read through getMediaVideoData.
 * Only onCaptureVideoFrame records anything; render and pre-encode frames are ignored. The same
 * MediaVideoData instance is reused and overwritten on every captured frame.
 */
package com.s.video.agroa;

import io.agora.advancedvideo.rawdata.MediaVideoData;

public class MediaDataVideoObserver implements io.agora.advancedvideo.rawdata.MediaDataVideoObserver {
    private MediaVideoData mediaVideoData;

    public MediaDataVideoObserver() {
        super();
        mediaVideoData = new MediaVideoData();
    }

    public MediaVideoData getMediaVideoData() {
        return mediaVideoData;
    }

    @Override
    public void onRenderVideoFrame(int uid, byte[] buffer, int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs) {

    }

    @Override
    public void onCaptureVideoFrame(byte[] buffer, int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs) {
        // Every field is replaced on each capture, so whatever is read between frames describes
        // only the most recent one.
        mediaVideoData.setData(buffer);
        mediaVideoData.setFrameType(frameType);
        mediaVideoData.setWidth(width);
        mediaVideoData.setHeight(height);
        mediaVideoData.setBufferLength(bufferLength);
        mediaVideoData.setyStride(yStride);
        mediaVideoData.setuStride(uStride);
        mediaVideoData.setvStride(vStride);
        mediaVideoData.setRotation(rotation);
        mediaVideoData.setRenderTimeMs(renderTimeMs);
    }

    @Override
    public void onPreEncodeVideoFrame(byte[] buffer, int frameType, int width, int height, int bufferLength, int yStride, int uStride, int vStride, int rotation, long renderTimeMs) {

    }
}
