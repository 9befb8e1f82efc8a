/*
 * Builds a dark screen in code with a looping VideoView of the file whose path arrives in the
 * LINK_PHOTO extra, and shows that same path as white text along the bottom.
 */
package cocktail.background.changer.video.editor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cocktail.background.changer.video.editor.R;

/**
 * Plays the saved video and shows its path. Leaving it closes EditActivity (request code 1111).
 */
public class FinalSaveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        FrameLayout contentLayout = findViewById(R.id.ln1);
        contentLayout.setBackgroundColor(Color.parseColor("#141414"));
        // The extra is read under EditActivity.LINK_PHOTO even though it names a video, so the
        // sender must use that key.
        String linkVideo = getIntent().getStringExtra(EditActivity.LINK_PHOTO);

        VideoView videoView = new VideoView(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set on the MediaPlayer, which exists once the video is
                // prepared.
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(linkVideo);
        contentLayout.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // This call runs before preparation ends. VideoView keeps playing as the wanted state and
        // starts once the video is prepared.
        videoView.start();

        TextView textViewPath = new TextView(this);
        textViewPath.setText(linkVideo);
        textViewPath.setTextColor(Color.WHITE);
        textViewPath.setGravity(Gravity.CENTER);
        contentLayout.addView(textViewPath, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
