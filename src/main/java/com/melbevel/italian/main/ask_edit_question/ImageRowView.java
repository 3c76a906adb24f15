/*
 * One attachment row, inflated into itself from cell_respond_attachment. The owner sets mListener
 * and attachmentInfo, then calls updateUI to draw it. A tap on the row goes to
 * userWantsToViewImage, and the delete button goes to userWantsToDeleteImage. setHighlight takes
 * its colors from the hosting activity's theme, so the row must live in a BaseActivity.
 */
package com.melbevel.italian.main.ask_edit_question;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevel.italian.BaseActivity;
import com.melbevel.italian.R;
import com.melbevel.italian.data.Config;
import com.melbevel.italian.main.AttachmentInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/** One image attached to the question being written: its thumbnail, its size and a delete button. */
public class ImageRowView extends LinearLayout {
    public interface ImageRowListener {
        void userWantsToViewImage(ImageRowView rowView);
        void userWantsToDeleteImage(ImageRowView rowView);
    }

    /**
     * Must be set before the first tap, because both click handlers call it without a null check.
     */
    public ImageRowListener mListener;
    public AttachmentInfo attachmentInfo;
    public final ImageButton mDeleteButton;
    private final ImageView mImageView;
    private final TextView mSizeTV;

    public ImageRowView(Context context) {
        super(context);
        // Attaching to this view makes the layout's views its children, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.cell_respond_attachment, this, true);
        mImageView = findViewById(R.id.theImageView);
        mSizeTV = findViewById(R.id.sizeKb);
        mDeleteButton = findViewById(R.id.deleteImgButton);
        mDeleteButton.setOnClickListener(v -> mListener.userWantsToDeleteImage(this));
        setOnClickListener(v -> mListener.userWantsToViewImage(this));
    }

    /** Shows the attachment: its thumbnail, or its picture, or the server's copy, and its size when known. */
    public void updateUI() {
        // Uses, in order, the bitmap in memory, the thumbnail file and the server image. If none
        // is set, the image view keeps whatever it showed before.
        if (attachmentInfo.thumbBitmap != null) {
            mImageView.setImageBitmap(attachmentInfo.thumbBitmap);
        } else if (attachmentInfo.thumbImagePath != null) {
            mImageView.setImageBitmap(BitmapFactory.decodeFile(attachmentInfo.thumbImagePath));
        } else if (attachmentInfo.remoteImgName != null) {
            ImageLoader.getInstance().displayImage(Config.serverImageRootPath + attachmentInfo.remoteImgName, mImageView);
        }
        // A negative size means unknown and shows no text. Zero or more is shown through the
        // sizeKB format.
        mSizeTV.setText(attachmentInfo.sizeKb >= 0 ? getResources().getString(R.string.sizeKB, attachmentInfo.sizeKb) : "");
        // Resets the highlight, so a row reused after a delete prompt is drawn unhighlighted.
        setHighlight(false);
    }

    public void setHighlight(boolean highlight) {
        BaseActivity activity = (BaseActivity) getContext();
        setBackgroundColor(highlight ? activity.mThemeUtil.colorControlHighlight() : activity.mThemeUtil.baseBackgroundColor(true));
    }
}
