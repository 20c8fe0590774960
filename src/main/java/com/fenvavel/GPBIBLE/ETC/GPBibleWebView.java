package com.fenvavel.GPBIBLE.ETC;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView. It reports vertical scrolling to one callback as (current y, previous y):
 * the screens hide their footer while the page scrolls down and load more at the top.
 */
public class GPBibleWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public GPBibleWebView(Context context) {
        super(context);
    }

    public GPBibleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPBibleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** null removes the callback. */
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(t, oldt);
    }
}
