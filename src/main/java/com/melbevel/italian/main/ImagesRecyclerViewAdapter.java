/*
 * Shows a list of ServerImageInfo as square ImageViews of a fixed size, built in code, each loaded
 * by Universal Image Loader from Config.serverImageRootPath plus the image name. setData copies
 * the list in and refreshes every cell, and a tap looks up the item at the cell's current
 * position.
 */
package com.melbevel.italian.main;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbevel.italian.data.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Square thumbnails of server images; a tap asks the listener, when there is one, to show the image. */
public class ImagesRecyclerViewAdapter extends RecyclerView.Adapter<ImagesRecyclerViewAdapter.ImageCell> {
    public interface AdapterListener {
        void userWantsToViewImage(ServerImageInfo info);
    }

    private final AdapterListener mListener;
    private final int mCellDimensionPx;
    /**
     * Holds its own copy, so later changes to the caller's list show only after the next setData.
     */
    private final List<ServerImageInfo> mData = new ArrayList<>();

    public ImagesRecyclerViewAdapter(AdapterListener listener, int cellDimensionPx) {
        mListener = listener;
        mCellDimensionPx = cellDimensionPx;
    }

    static class ImageCell extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageCell(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    /** Null clears the strip. */
    public void setData(List<ServerImageInfo> images) {
        mData.clear();
        if (images != null) {
            mData.addAll(images);
        }
        notifyDataSetChanged();
    }

    @Override
    public ImageCell onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Width and height are both mCellDimensionPx; CENTER_CROP fills the square and cuts off
        // the longer side.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(mCellDimensionPx, mCellDimensionPx));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageCell cell = new ImageCell(imageView);
        // The listener is set once per cell and reads the position at tap time, so a recycled cell
        // reports the item it shows now.
        imageView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.userWantsToViewImage(mData.get(cell.getBindingAdapterPosition()));
            }
        });
        return cell;
    }

    @Override
    public void onBindViewHolder(ImageCell cell, int position) {
        // The image loads asynchronously into the cell's view.
        ImageLoader.getInstance().displayImage(Config.serverImageRootPath + mData.get(position).imgName, cell.imageView);
    }

    @Override
    public int getItemCount() {
        // Zero after setData(null), so the strip shows no cells.
        return mData.size();
    }
}
