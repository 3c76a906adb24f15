/*
 * A row built in code instead of from a layout: a plain View as wide as the list and 12 dp tall,
 * converted to pixels for the screen's density.
 */
package com.melbevel.italian.main.question_list;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.Util;

/** An empty row that spaces the list. */
public class EmptySpacingCell extends RecyclerView.ViewHolder {
    private EmptySpacingCell(View view) {
        super(view);
    }

    public static EmptySpacingCell newInstance(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Util.convertDpToPixel(12, parent.getContext())));
        return new EmptySpacingCell(view);
    }
}
