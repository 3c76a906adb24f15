/*
 * Forwards each onScrolled event from a RecyclerView to the one delegate given at construction,
 * passing the listener itself along with the dx and dy offsets.
 */
package com.melbevel.italian.data;

import androidx.recyclerview.widget.RecyclerView;

/** Passes a list's scrolling on to its delegate. */
public class MyScrollListener extends RecyclerView.OnScrollListener {
    public interface MyScrollDelegate {
        void myScrollDelegateDidScroll(MyScrollListener scrollListener, int x, int y);
    }

    private final MyScrollDelegate mDelegate;

    public MyScrollListener(MyScrollDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // dx and dy are the change since the last callback, not absolute positions; a null
        // delegate makes this call throw.
        mDelegate.myScrollDelegateDidScroll(this, dx, dy);
    }
}
