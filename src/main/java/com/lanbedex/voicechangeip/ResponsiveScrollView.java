/*
 * Detects when a horizontal fling has come to rest. Each fling starts a repeating check that
 * compares the scroll offset with the offset from the previous check, and calls the registered
 * listener once two checks match.
 */
package com.lanbedex.voicechangeip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ResponsiveScrollView extends HorizontalScrollView {

    /**
     * Called by the posted check when the offset stops changing after a fling.
     */
    public interface OnEndScrollListener {
        void onEndScroll();
    }

    private boolean mIsFling;
    /**
     * Starts at -1, so the first check, at offset 0 for example, counts as moving and schedules
     * another poll.
     */
    private int mPreviousPosition = -1;
    private OnEndScrollListener mOnEndScrollListener;

    public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ResponsiveScrollView(Context context) {
        this(context, null, 0);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        mIsFling = true;
        post(mScrollChecker);
    }

    // Polls the scroll position every 50 ms until it stops changing.
    private Runnable mScrollChecker = new Runnable() {
        @Override
        public void run() {
            int newPosition = getScrollX();
            // Equal offsets 50 ms apart count as stopped. For example, 120 then 120 fires the
            // listener, while 120 then 90 records 90 and polls again.
            if(mPreviousPosition - newPosition == 0) {
                //has stopped
                mOnEndScrollListener.onEndScroll();
                removeCallbacks(mScrollChecker);
            } else {
                mPreviousPosition = getScrollX();
                postDelayed(mScrollChecker, 50L);
            }
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnEndScrollListener getOnEndScrollListener() {
        return mOnEndScrollListener;
    }

    public void setOnEndScrollListener(OnEndScrollListener onEndScrollListener) {
        this.mOnEndScrollListener = onEndScrollListener;
    }
}
