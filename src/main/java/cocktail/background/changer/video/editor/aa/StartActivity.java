/*
 * Shows a single Select Photo button in the frame of the layout. A click opens a chooser over the
 * system picture picker, and a picture picked there is stored in the static selectedImageUri
 * before CropActivity is started.
 */
package cocktail.background.changer.video.editor.aa;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import cocktail.background.changer.video.editor.R;
import cocktail.background.changer.video.editor.activity.CropActivity;

public class StartActivity extends Activity {
    /**
     * Request code that onActivityResult matches, so only the picker's answer leads to cropping.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * The picked picture; CropActivity crops it as soon as it opens.
     */
    public static Uri selectedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        FrameLayout contentLayout = findViewById(R.id.ln1);

        Button buttonSelectPhoto = new Button(this);
        buttonSelectPhoto.setText("Select Photo");
        buttonSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage();
            }
        });
        contentLayout.addView(buttonSelectPhoto, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void loadImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chooser wraps the pick intent, and the result still comes back under SELECT_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request, leaves selectedImageUri as it was and starts
        // nothing.
        if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            // Set before startActivity because the new intent carries no data: the static field is
            // how the picture reaches CropActivity.
            selectedImageUri = data.getData();
            startActivity(new Intent(this, CropActivity.class));
        }
    }
}
