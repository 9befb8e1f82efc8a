/*
 * Holds one process-wide FFmpeg library handle in a static field and asks it to load its binary
 * the first time getInstance gets a Context. Callers reach the handle through the static ffmpeg
 * field after calling getInstance. The load callbacks do nothing, and an unsupported device is
 * passed over silently.
 */
package cocktail.background.changer.video.editor;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFMPEG {
    private static FFMPEG INSTANCE;
    public static com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;

    /**
     * Quick accessor for the singleton FFMPEG class.
     *
     * @return The FFMPEG singleton, never null.
     */
    public static FFMPEG getInstance(Context context) {
        // Only the first call loads, so a later call with a different Context reuses the first
        // load.
        if (null == INSTANCE) {
            INSTANCE = new FFMPEG();
            loadBinaryFFmpeg(context);
        }
        return INSTANCE;
    }

    public static void loadBinaryFFmpeg(final Context context) {
        // Assigned before loadBinary, so the field is set even if loading throws.
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by the device
        }
    }
}
