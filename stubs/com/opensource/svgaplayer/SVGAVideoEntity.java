package com.opensource.svgaplayer;

/**
 * Stand-in for SVGAVideoEntity of SVGAPlayer (JitPack only): the animation read by SVGAParser.
 * The SVGA renderer is not rebuilt, so the entity keeps the file's bytes and a fixed length of
 * 60 frames at 20 frames per second (3 seconds), which SVGAImageView plays.
 */
public class SVGAVideoEntity {

    private final byte[] data;
    private final int frames = 60;
    private final int fps = 20;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }

    byte[] getData() {
        return data;
    }

    int getFrames() {
        return frames;
    }

    int getFps() {
        return fps;
    }
}
