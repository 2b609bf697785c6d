/*
 * Holds a TextView at its first layout bounds and then ignores the positions that later layout
 * passes offer, so it stays where scrawLayout last put it. layout and onLayout share the once
 * flag: on the first pass the parent's values are used, onLayout records them and clears the flag,
 * and afterwards both use the stored bounds.
 */
package com.zalvenix.wificam.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.util.AttributeSet;
import android.widget.TextView;

public class DragTextView extends TextView {

    private boolean once = true;

    private int mTvTop;
    private int mTvLeft;
    private int mTvRight;
    private int mTvBottom;


    public DragTextView(Context context) {
        this(context,null);
    }

    public DragTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    //我们不需要修改他的孩子。孩子在哪，我们就放哪。但是个别的标签，例如TextView需要重写
    @Override
    public void layout(@Px int l, @Px int t, @Px int r, @Px int b) {
        //除了第一次如果调用父类与下次调用的时候，传递是事先定死值
        if (once) {
            super.layout(l, t, r, b);
        } else {
            super.layout(mTvLeft, mTvTop, mTvRight, mTvBottom);
        }

    }


    /**
     * 系统调用。按说，我们给自定义控件设置宽高，高宽的时候，会回调
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (once) {
            mTvLeft = left;
            mTvTop = top;
            mTvRight = right;
            mTvBottom = bottom;
            once = false;
            super.onLayout(changed, left, top, right, bottom);
        }else{
            super.onLayout(changed, mTvLeft, mTvTop, mTvRight, mTvBottom);
        }

    }

    public void scrawLayout(int l, int t, int r, int b) {
        // The bounds are stored first, so any later layout pass from the parent reapplies them
        // instead of the parent's values.
        mTvLeft = l;
        mTvTop = t;
        mTvRight = r;
        mTvBottom = b;
        layout(mTvLeft, mTvTop, mTvRight, mTvBottom);
    }

}
