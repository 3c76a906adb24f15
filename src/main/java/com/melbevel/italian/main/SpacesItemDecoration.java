/*
 * Adds mSpacePx of empty space to the right of every item, the last one included, and none on the
 * other sides.
 */
package com.melbevel.italian.main;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A gap after each cell of a horizontal strip. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpacePx;

    public SpacesItemDecoration(int spacePx) {
        mSpacePx = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // RecyclerView passes outRect zeroed, so the other three sides stay 0.
        outRect.right = mSpacePx;
    }
}
