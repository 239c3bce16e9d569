/*
 * Lets the user pick images through the system content picker and copies each chosen one into the
 * app's files/images folder. The copies go into app.selectedImages before PreviewVideoActivity
 * opens. The read permissions are requested on create if they are missing. finishRequested is set
 * on every resume and cleared just before the preview opens.
 */
package com.valtatro.maker.preview;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.editor.splice.video.maker.R;
import com.valtatro.maker.MyApplication;
import com.valtatro.maker.data.ImageData;
import com.valtatro.maker.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher and the screen the preview falls back to: asks for the read permissions, lets the
 * user pick images with the system picker, and opens the preview with them. While it shows, it
 * asks the other screens to close.
 */
public class EmptyStateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as the permission request code and as the picker's request code; onActivityResult
     * acts only on the picker result.
     */
    static final int PICK_IMAGES = 1;
    public static boolean finishRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_empty_state);
        this.findViewById(R.id.btn_pick).setOnClickListener(this);
        if (!AppUtils.hasPermissions(this)) {
            ActivityCompat.requestPermissions(this, AppUtils.PERMISSIONS, PICK_IMAGES);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finishRequested = true;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A multiple selection arrives as ClipData, while a single pick may arrive only through
        // getData, which is handled below.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        this.startActivityForResult(intent, PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGES || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // ClipData takes precedence, and getData is the fallback for pickers that return a single
        // Uri.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<ImageData> images = new ArrayList<>();
        File folder = new File(this.getFilesDir(), "images");
        for (Uri uri : uris) {
            // Names count only the images copied so far, so a failed copy leaves no gap: if the
            // second of three fails, the third is stored as image_1. Earlier picks with the same
            // names are overwritten.
            File file = new File(folder, "image_" + images.size());
            try {
                AppUtils.copy(this.getContentResolver().openInputStream(uri), file);
            } catch (Exception e) {
                // A failed open or copy skips only that image instead of ending the pick.
                continue;
            }
            ImageData image = new ImageData();
            image.imagePath = file.getAbsolutePath();
            images.add(image);
        }
        // If every copy failed, the earlier selection stays and no preview opens.
        if (images.isEmpty()) {
            return;
        }
        MyApplication app = MyApplication.getInstance();
        // The old selection is replaced, not extended.
        app.selectedImages.clear();
        app.selectedImages.addAll(images);
        // Cleared before leaving, since onResume set it, so the newly opened preview is not asked
        // to close.
        finishRequested = false;
        this.startActivity(new Intent(this, PreviewVideoActivity.class));
    }
}
