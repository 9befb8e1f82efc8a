/*
 * Builds the text screen in code: a centred BubbleTextView for typing over a dark ground, and a
 * Done button in the bottom-right corner. Done turns edit mode off and renders the view into a
 * bitmap through EditActivity.getBitmapFromView. It then writes that bitmap to a fixed file on
 * external storage and sets EditActivity.isTextOK only if the write succeeded. The activity
 * finishes in every case.
 */
package cocktail.background.changer.video.editor.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import cocktail.background.changer.video.editor.R;
import cocktail.background.changer.video.editor.view.BubbleTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The text tool: Done writes the typed text as a PNG on a transparent ground, which EditActivity
 * adds as a sticker when it resumes.
 */
public class EditTextActivity extends Activity {
    private BubbleTextView bubbleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        FrameLayout contentLayout = findViewById(R.id.ln1);
        contentLayout.setBackgroundColor(Color.parseColor("#141414"));
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        bubbleTextView = new BubbleTextView(this);
        bubbleTextView.setHint("Type a text");
        bubbleTextView.setTextColor(Color.WHITE);
        // 40 is in scaled pixels, the unit setTextSize(float) uses.
        bubbleTextView.setTextSize(40);
        bubbleTextView.setGravity(Gravity.CENTER);
        contentLayout.addView(bubbleTextView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button buttonDone = new Button(this);
        buttonDone.setBackgroundResource(R.drawable.button_done);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveText();
            }
        });
        // The button is a quarter of the screen wide and 4/7 of that high, with integer division
        // rounding each step down. For example, a 1080 px screen gives 270 wide and 270 * 4 / 7 =
        // 154 high.
        contentLayout.addView(buttonDone, new FrameLayout.LayoutParams(
                screenWidth / 4, screenWidth / 4 * 4 / 7, Gravity.BOTTOM | Gravity.RIGHT));
    }

    private void saveText() {
        // Empty text writes nothing and leaves isTextOK untouched, but the activity still closes.
        if (bubbleTextView.getText().length() > 0) {
            // Must come before the bitmap is taken, or the frame and cursor would be drawn into
            // the PNG.
            bubbleTextView.setInEdit(false);
            Bitmap bitmap = EditActivity.getBitmapFromView(bubbleTextView);
            File file = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_tai.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                EditActivity.isTextOK = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
