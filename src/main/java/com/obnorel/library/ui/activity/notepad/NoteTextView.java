package com.obnorel.library.ui.activity.notepad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports the bottom of its laid-out text after each draw: first to onScroll, so a
 * page switch can reposition the scroll, then to onDrawEnd, which ends that switch.
 */
public class NoteTextView extends TextView {

    public interface OnDrawListener {
        void onDrawEnd(int bottom);

        void onScroll(int bottom);
    }

    private OnDrawListener mOnDrawListener;

    public NoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOnDrawListener != null && getLayout() != null) {
            int bottom = getLayout().getHeight() + getTotalPaddingTop();
            mOnDrawListener.onScroll(bottom);
            mOnDrawListener.onDrawEnd(bottom);
        }
    }
}
