package com.opensource.svgaplayer;

/**
 * Stand-in for SVGACallback of SVGAPlayer (com.github.yyued:SVGAPlayer-Android, JitPack only):
 * what SVGAImageView reports while it plays. This stand-in reports each step and the end.
 */
public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
