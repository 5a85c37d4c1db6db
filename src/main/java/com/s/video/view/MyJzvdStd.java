/*
 * Player view that swaps its layout's seek bar for a MyProgressBar during init, copying the old
 * bar's look, id, maximum and place. Because progressBar is reassigned, every later update JzvdStd
 * makes goes to the new bar. Completion goes first to the player's own handling, then to an
 * optional listener.
 */
package com.s.video.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd player whose seek bar is a MyProgressBar, and which tells an OnCompleteListener when
 * the video has played to its end.
 */
public class MyJzvdStd extends JzvdStd {

    private OnCompleteListener onCompleteListener;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    /**
     * Puts a MyProgressBar in the place of the seek bar of the player's layout, with the same
     * look, and makes it the player's progressBar.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        SeekBar seekBar = progressBar;
        ViewGroup parent = (ViewGroup) seekBar.getParent();
        // The index is taken before removal, so the new bar can be put back at the same place
        // among its siblings.
        int index = parent.indexOfChild(seekBar);
        parent.removeView(seekBar);
        MyProgressBar myProgressBar = new MyProgressBar(context);
        // The same id keeps any lookup by that id finding the new bar.
        myProgressBar.setId(seekBar.getId());
        myProgressBar.setProgressDrawable(seekBar.getProgressDrawable());
        myProgressBar.setThumb(seekBar.getThumb());
        myProgressBar.setThumbOffset(seekBar.getThumbOffset());
        myProgressBar.setBackground(seekBar.getBackground());
        myProgressBar.setPadding(seekBar.getPaddingLeft(), seekBar.getPaddingTop(),
                seekBar.getPaddingRight(), seekBar.getPaddingBottom());
        // The min and max height getters exist only from Android Q (API 29), so older devices keep
        // the new bar's defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            myProgressBar.setMinHeight(seekBar.getMinHeight());
            myProgressBar.setMaxHeight(seekBar.getMaxHeight());
        }
        myProgressBar.setMax(seekBar.getMax());
        // The player listens to the new bar, as it did to the old one, so seeking still reaches
        // it.
        myProgressBar.setOnSeekBarChangeListener(this);
        // The old layout params are reused, so the new bar gets the same size and constraints.
        parent.addView(myProgressBar, index, seekBar.getLayoutParams());
        progressBar = myProgressBar;
    }

    @Override
    public void onStateAutoComplete() {
        // The player's own completion handling runs first, then the listener is told.
        super.onStateAutoComplete();
        if (onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
