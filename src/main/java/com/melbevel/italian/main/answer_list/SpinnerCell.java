/*
 * A RecyclerView row holding the cell_spinner layout. newInstance inflates it without attaching it
 * to the parent, so that the RecyclerView can add it itself.
 */
package com.melbevel.italian.main.answer_list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.R;

/** A row with a spinner, shown while something loads. */
public class SpinnerCell extends RecyclerView.ViewHolder {
    private SpinnerCell(View view) {
        super(view);
    }

    static SpinnerCell newInstance(ViewGroup parent) {
        return new SpinnerCell(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_spinner, parent, false));
    }
}
