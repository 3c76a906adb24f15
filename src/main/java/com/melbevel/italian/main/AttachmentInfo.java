/*
 * A Parcelable holder for one attachment, so it can travel in Intents and saved state.
 * writeToParcel flattens every field, and the Parcel constructor rebuilds an instance from them
 * through CREATOR.
 */
package com.melbevel.italian.main;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image attached to a question or an answer: one on the server (remoteImgName), or one picked
 * on the device (a content Uri, or camera files with a thumbnail). A negative size is unknown.
 */
public class AttachmentInfo implements Parcelable {
    public String remoteImgName;
    public String originalImagePath;
    public String thumbImagePath;
    public Uri originalImageUri;
    /**
     * The bitmap is written into the parcel whole, so its pixels add to the parcel's size.
     */
    public Bitmap thumbBitmap;
    public long sizeKb = -1;
    public boolean canDeleteAttachment = true;

    public AttachmentInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same place in both.
     */
    protected AttachmentInfo(Parcel in) {
        remoteImgName = in.readString();
        originalImagePath = in.readString();
        thumbImagePath = in.readString();
        originalImageUri = in.readParcelable(Uri.class.getClassLoader());
        thumbBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        sizeKb = in.readLong();
        // The boolean travels as an int: 1 is true, anything else false.
        canDeleteAttachment = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(remoteImgName);
        dest.writeString(originalImagePath);
        dest.writeString(thumbImagePath);
        dest.writeParcelable(originalImageUri, flags);
        dest.writeParcelable(thumbBitmap, flags);
        dest.writeLong(sizeKb);
        dest.writeInt(canDeleteAttachment ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are flagged in the contents.
        return 0;
    }

    /**
     * Android uses this field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromParcel(Parcel in) {
            return new AttachmentInfo(in);
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };
}
