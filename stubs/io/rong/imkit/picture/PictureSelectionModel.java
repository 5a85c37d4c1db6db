/*
 * Stand-in for RongCloud IMKit's bundled picture selector (2.x/4.x API), in-process: the settings of one
 * pick. The system picker draws the gallery itself, so the image engine, orientation, span count and video
 * length limit (the kit's own gallery screen) have nothing to apply to; the media kind, GIFs and the number
 * of files shape the picker's request.
 */
package io.rong.imkit.picture;

import android.content.Intent;

import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;

public final class PictureSelectionModel {

    private static final String[] STILL_IMAGES = {"image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic"};

    private final PictureSelector selector;
    private final int mimeType;
    private int maxSelectNum = 1;
    private boolean gif = true;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel loadImageEngine(GlideKitImageEngine engine) {
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelectionModel videoDurationLimit(int seconds) {
        return this;
    }

    /** Opens the system picker; the picked files come back through PictureSelector.obtainMultipleResult. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(PictureMimeType.toMimeType(mimeType));
        if (mimeType == PictureMimeType.ofImage() && !gif) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, STILL_IMAGES);
        } else if (mimeType == PictureMimeType.ofAll()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        selector.startActivityForResult(intent, requestCode);
    }
}
