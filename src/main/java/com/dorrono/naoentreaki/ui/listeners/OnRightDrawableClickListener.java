/*
 * Turns a touch release over the right-hand compound drawable of an EditText into a call to the
 * given click listener. Other touches return false, so the EditText handles them normally.
 */
package com.dorrono.naoentreaki.ui.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Help listen to clicks on the drawable right of a EditText input
 *
 */
public class OnRightDrawableClickListener implements View.OnTouchListener {

    private final EditText mView;
    private final View.OnClickListener mOnClickListener;

    private static final int DRAWABLE_RIGHT = 2;

    public OnRightDrawableClickListener(EditText editText, View.OnClickListener onClickListener) {
        this.mView = editText;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP && touched(event)) {
            mOnClickListener.onClick(v);
            return true;
        }
        return false;
    }

    /**
     * Only the x position is tested. With width 600, right padding 20 and a 48-pixel icon, any
     * release at x ≥ 532 counts.
     */
    private boolean touched(MotionEvent event) {
        return event.getX() >= getDrawablePosition();
    }

    private int getDrawableWidth() {
        // Index 2 is the right drawable in Android's left, top, right, bottom order.
        return mView.getCompoundDrawables()[DRAWABLE_RIGHT].getIntrinsicWidth();
    }

    private int getDrawablePosition() {
        return mView.getWidth() - mView.getPaddingRight() - getDrawableWidth();
    }
}
