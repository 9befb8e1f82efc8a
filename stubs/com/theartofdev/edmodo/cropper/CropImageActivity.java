// Stand-in for the Android Image Cropper library (not served): with no crop screen, it crops the
// largest centred area of the requested ratio out of the picture, saves it as a PNG in the app's
// cache and finishes with RESULT_OK and that file's Uri, or with the error code and the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                picture = BitmapFactory.decodeStream(in);
            }
            if (picture == null) {
                throw new IllegalArgumentException("not a picture: " + intent.getData());
            }
            int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            int width = picture.getWidth(), height = picture.getHeight();
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The Uri goes back as the intent's data, where the library puts a parcelled
            // ActivityResult in an extra; this stub's CropImage.getActivityResult reads the data.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
