/*
 * Shows one image, passed as a file path, a content Uri or a server URL. Only the first extra
 * present is used, in the order path, Uri, URL. With none present nothing is shown, and a tap on
 * the image closes the screen.
 */
package com.melbevel.italian.main.ask_edit_question;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.melbevel.italian.BaseActivity;
import com.melbevel.italian.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/** Shows one image: a file ("ImagePath"), a content Uri ("OriginalImageUri") or a server image's URL ("ImageUri"). */
public class ImageViewerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ImageView imageView = findViewById(R.id.theImageView);
        String path = getIntent().getStringExtra("ImagePath");
        String uri = getIntent().getStringExtra("OriginalImageUri");
        String url = getIntent().getStringExtra("ImageUri");
        if (path != null) {
            imageView.setImageURI(Uri.fromFile(new File(path)));
        } else if (uri != null) {
            imageView.setImageURI(Uri.parse(uri));
        } else if (url != null) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        imageView.setOnClickListener(v -> finish());
    }
}
