/*
 * Base for the app's activities. onCreate copies the settings, database, web API and theme helper
 * from MyApplication, then sends each back press to myOnBackPressed, which subclasses override. It
 * also puts a spinner over the content view that blocks taps, and offers an image picker.
 * registerImageDevicePickerLauncher must run during onCreate before presentAddImageOptions
 * launches either contract. Results arrive in the two empty hooks at the end, which subclasses
 * override.
 */
package com.melbevel.italian;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.MySettings;
import com.melbevel.italian.data.ThemeUtil;
import com.melbevel.italian.data.WebAPI;
import com.melbevel.italian.databinding.FragmentImageOptionsBinding;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The app's activities: the app's shared objects, a loading spinner, and back through myOnBackPressed. */
public class BaseActivity extends AppCompatActivity {
    public ThemeUtil mThemeUtil;
    protected MySettings mSettings;
    protected DB mDb;
    protected WebAPI mWebAPI;
    private View mLoadingSpinner;
    private ActivityResultLauncher<String> mPhotoLibraryLauncher;
    private ActivityResultLauncher<Uri> mCameraLauncher;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shared objects are copied before super.onCreate, so they are already set while the
        // superclass restores state.
        MyApplication app = (MyApplication) getApplication();
        mThemeUtil = app.mThemeUtil;
        mSettings = app.mSettings;
        mDb = app.mDb;
        mWebAPI = app.mWebAPI;
        super.onCreate(savedInstanceState);
        // The callback is tied to this activity's lifecycle, so it works only while the activity
        // is started and goes away when it is destroyed. It is created enabled, so it takes the
        // back press itself.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                myOnBackPressed();
            }
        });
    }

    protected View mFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The base just finishes; a subclass overrides this to change what back does.
     */
    public void myOnBackPressed() {
        finish();
    }

    /** A spinner over the screen that takes the taps until it is hidden. */
    public void showLoadingSpinner() {
        // A second call while the spinner is shown does nothing, so overlays never stack and one
        // hide removes it.
        if (mLoadingSpinner != null) {
            return;
        }
        FrameLayout overlay = new FrameLayout(this);
        // Clickable, so the overlay consumes touches instead of passing them to the views beneath
        // it.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) findViewById(android.R.id.content)).addView(overlay);
        mLoadingSpinner = overlay;
    }

    public void hideLoadingSpinner() {
        // Does nothing when no spinner is shown. Clearing the field lets the next show add a fresh
        // overlay.
        if (mLoadingSpinner != null) {
            ((ViewGroup) mLoadingSpinner.getParent()).removeView(mLoadingSpinner);
            mLoadingSpinner = null;
        }
    }

    /**
     * Registers the photo library and the camera, the host's apps that give an image back; call it
     * in onCreate. The photo library answers in onImageDevicePickerDone, the camera in
     * onImageCameraPickerDone.
     */
    protected void registerImageDevicePickerLauncher() {
        // GetContent gives null when the user backs out without choosing, so only a real Uri
        // reaches the hook.
        mPhotoLibraryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                onImageDevicePickerDone(uri);
            }
        });
        // TakePicture reports only whether the camera wrote to the Uri. The image is the file
        // prepared in presentAddImageOptions, wrapped with its thumbnail path (null if unreadable)
        // into a one-item list.
        mCameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), taken -> {
            if (taken && mCameraFile != null) {
                List<ChosenImage> images = new ArrayList<>();
                images.add(new ChosenImage(mCameraFile.getPath(), writeThumbnail(mCameraFile)));
                onImageCameraPickerDone(images);
            }
            // Cleared whether or not a picture was taken, so a later result can't reuse an earlier
            // file.
            mCameraFile = null;
        });
    }

    /** The choice of camera or photo library for a new image. */
    protected void presentAddImageOptions() {
        FragmentImageOptionsBinding binding = FragmentImageOptionsBinding.inflate(getLayoutInflater());
        binding.addImageTV.setText(R.string.addImage);
        binding.fromCameraTV.setText(R.string.fromCamera);
        binding.fromPhotoLibraryTV.setText(R.string.fromPhotoLibrary);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(binding.getRoot());
        binding.cameraButtonLL.setOnClickListener(v -> {
            // Each option dismisses the dialog before launching. The launchers are set only by
            // registerImageDevicePickerLauncher, so it must have run.
            dialog.dismiss();
            // Each shot gets a new file under filesDir/camera named by the current millisecond,
            // such as IMG_<millis>.jpg. mkdirs creates the folder the first time.
            mCameraFile = new File(new File(getFilesDir(), "camera"), "IMG_" + System.currentTimeMillis() + ".jpg");
            mCameraFile.getParentFile().mkdirs();
            // The camera app gets a content Uri from the FileProvider whose authority is the
            // package name plus ".fileprovider". That provider must be declared with this
            // authority and must cover the camera folder.
            mCameraLauncher.launch(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile));
        });
        binding.photoLibraryLL.setOnClickListener(v -> {
            dialog.dismiss();
            mPhotoLibraryLauncher.launch("image/*");
        });
        dialog.show();
    }

    /** A small copy of the image beside it; null when the image can't be read. */
    private static String writeThumbnail(File original) {
        // decodeFile gives null for a file that isn't a readable image, and thumbnailOf passes
        // null through, so either case returns null here.
        Bitmap bitmap = FileUtils.thumbnailOf(BitmapFactory.decodeFile(original.getPath()));
        if (bitmap == null) {
            return null;
        }
        // Written beside the original with a thumb_ prefix, so camera/IMG_x.jpg gives
        // camera/thumb_IMG_x.jpg, at JPEG quality 85.
        File thumbnail = new File(original.getParent(), "thumb_" + original.getName());
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return thumbnail.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Empty hooks: an activity that registers the launchers but doesn't override these drops the
     * result.
     */
    protected void onImageDevicePickerDone(Uri uri) {
    }

    protected void onImageCameraPickerDone(List<ChosenImage> images) {
    }
}
