/*
 * Stand-in for the raw-data module of Agora's advanced-video sample (io.agora.advancedvideo.rawdata, never
 * published): one raw video frame with its layout, parcelable so that it can travel in an Intent.
 */
package io.agora.advancedvideo.rawdata;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaVideoData implements Parcelable {
    private byte[] data;
    private int frameType;
    private int width;
    private int height;
    private int bufferLength;
    private int yStride;
    private int uStride;
    private int vStride;
    private int rotation;
    private long renderTimeMs;

    public MediaVideoData() {
    }

    protected MediaVideoData(Parcel in) {
        data = in.createByteArray();
        frameType = in.readInt();
        width = in.readInt();
        height = in.readInt();
        bufferLength = in.readInt();
        yStride = in.readInt();
        uStride = in.readInt();
        vStride = in.readInt();
        rotation = in.readInt();
        renderTimeMs = in.readLong();
    }

    public static final Creator<MediaVideoData> CREATOR = new Creator<MediaVideoData>() {
        @Override
        public MediaVideoData createFromParcel(Parcel in) {
            return new MediaVideoData(in);
        }

        @Override
        public MediaVideoData[] newArray(int size) {
            return new MediaVideoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeInt(frameType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bufferLength);
        dest.writeInt(yStride);
        dest.writeInt(uStride);
        dest.writeInt(vStride);
        dest.writeInt(rotation);
        dest.writeLong(renderTimeMs);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBufferLength() {
        return bufferLength;
    }

    public void setBufferLength(int bufferLength) {
        this.bufferLength = bufferLength;
    }

    public int getyStride() {
        return yStride;
    }

    public void setyStride(int yStride) {
        this.yStride = yStride;
    }

    public int getuStride() {
        return uStride;
    }

    public void setuStride(int uStride) {
        this.uStride = uStride;
    }

    public int getvStride() {
        return vStride;
    }

    public void setvStride(int vStride) {
        this.vStride = vStride;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setRenderTimeMs(long renderTimeMs) {
        this.renderTimeMs = renderTimeMs;
    }
}
