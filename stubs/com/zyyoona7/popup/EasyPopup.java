package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for EasyPopup (com.zyyoona7:EasyPopup, not served): a PopupWindow built in a chain
 * (create, setContentView, setFocusAndOutsideEnable, apply) and shown next to an anchor view.
 * In showAtAnchorView the vertical position is 1 above the anchor, 2 below it, otherwise centred
 * on it; the horizontal position is 1 left of the anchor, 2 right of it, otherwise centred on it.
 * The x and y offsets are then added.
 */
public class EasyPopup extends PopupWindow {

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        return this;
    }

    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        setFocusable(enable);
        setOutsideTouchable(enable);
        return this;
    }

    public EasyPopup apply() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) getContentView().findViewById(id);
    }

    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // showAsDropDown places the popup's top-left at the anchor's bottom-left.
        int yOff;
        if (vertGravity == 1) {
            yOff = -(anchor.getHeight() + height);
        } else if (vertGravity == 2) {
            yOff = 0;
        } else {
            yOff = -(anchor.getHeight() + height) / 2;
        }
        int xOff;
        if (horizGravity == 1) {
            xOff = -width;
        } else if (horizGravity == 2) {
            xOff = anchor.getWidth();
        } else {
            xOff = (anchor.getWidth() - width) / 2;
        }
        showAsDropDown(anchor, xOff + x, yOff + y, Gravity.NO_GRAVITY);
    }
}
