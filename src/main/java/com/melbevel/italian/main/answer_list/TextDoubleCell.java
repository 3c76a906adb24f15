/*
 * A RecyclerView row of two text lines from the CellTextDoubleBinding layout. newInstance inflates
 * it and wires the whole row's click to the listener. setText0 and setText1 fill the two lines.
 */
package com.melbevel.italian.main.answer_list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.databinding.CellTextDoubleBinding;

/** A row of two lines of text; a tap is reported with the row's position. */
public class TextDoubleCell extends RecyclerView.ViewHolder {
    public interface CellListener {
        void onTextDoubleCellClicked(int position);
    }

    public final CellTextDoubleBinding binding;

    private TextDoubleCell(CellTextDoubleBinding binding, CellListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        // The position is read when the tap happens, so it follows rows that have moved since
        // binding. It is -1 when the holder is no longer bound, so a listener must range-check it.
        binding.getRoot().setOnClickListener(v -> listener.onTextDoubleCellClicked(getBindingAdapterPosition()));
    }

    public static TextDoubleCell newInstance(ViewGroup parent, CellListener listener) {
        return new TextDoubleCell(CellTextDoubleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), listener);
    }

    public void setText0(String text) {
        binding.textView0.setText(text);
    }

    public void setText1(String text) {
        binding.textView1.setText(text);
    }
}
