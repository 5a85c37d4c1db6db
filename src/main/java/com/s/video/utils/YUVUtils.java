/*
 * Converts I420 bytes to ARGB pixels one by one with integer BT.601 arithmetic, builds a Bitmap
 * from them and, when asked, makes a rotated copy. Plane offsets come from the strides, so padding
 * at the end of each row is skipped without copying.
 */
package com.s.video.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a captured video frame into a Bitmap for the face check upload.
 */
public class YUVUtils {

    /**
     * Converts an I420 frame: the Y plane (yStride bytes a row, height rows) followed by the U and
     * V planes (uStride and vStride bytes a row, height / 2 rows each), BT.601 video range. The
     * picture is then turned by rotation degrees (0, 90, 180 or 270).
     *
     * @throws IllegalArgumentException when data or bufferLength is shorter than those planes
     */
    public static Bitmap i420ToBitmap(int width, int height, int rotation, int bufferLength, byte[] data,
            int yStride, int uStride, int vStride) {
        // Rounded up so an odd height still counts the last chroma row: height 481 needs 241 rows.
        int chromaHeight = (height + 1) / 2;
        int uOffset = yStride * height;
        int vOffset = uOffset + uStride * chromaHeight;
        // For 640x480 with a Y stride of 640 and chroma strides of 320, U starts at 307200, V at
        // 384000, and needed is 460800.
        int needed = vOffset + vStride * chromaHeight;
        if (data == null || data.length < needed || bufferLength < needed) {
            throw new IllegalArgumentException("I420 frame shorter than " + needed + " bytes");
        }
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            // row / 2 here and col / 2 below let each chroma sample cover a 2x2 block of luma
            // pixels.
            int uRow = uOffset + (row / 2) * uStride;
            int vRow = vOffset + (row / 2) * vStride;
            for (int col = 0; col < width; col++) {
                // & 0xff reads the byte as 0 to 255; video range puts black at luma 16 and neutral
                // chroma at 128.
                int c = (data[row * yStride + col] & 0xff) - 16;
                int d = (data[uRow + col / 2] & 0xff) - 128;
                int e = (data[vRow + col / 2] & 0xff) - 128;
                // The coefficients are scaled by 256, and 128 is added to round before the shift:
                // white, c = 219, gives (298*219+128)>>8 = 255.
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                // Alpha is forced to 255 and the channels are packed as 0xAARRGGBB, the layout
                // createBitmap takes for ARGB_8888.
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Any multiple of 360 returns the bitmap as it is; other values, negative ones included,
        // go through the matrix.
        if (rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // A 90 or 270 degree turn yields a bitmap of height by width, with filtering smoothing the
        // result.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        // Keeps each channel within 0 to 255; a value outside that range would spill into the
        // neighbouring channel when packed.
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
