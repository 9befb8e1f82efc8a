/*
 * Builds one ffmpeg command that lays two input videos, each scaled to the requested size, over a
 * blank canvas and encodes the result to an output path. It then runs the command through the
 * shared FFmpeg wrapper while a progress dialog shows ffmpeg's progress lines. createVideo creates
 * the dialog, builds the command list and hands it to execFFmpegBinarySave. That method chains the
 * commands by calling itself from each onFinish. The progressDialog field is shared by both
 * methods and cleared once the chain ends, and onCreate calls FFMPEG.getInstance so the binary
 * load is requested before any command runs.
 */
package cocktail.background.changer.video.editor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.ArrayList;

public class CreateVideoActivity extends AppCompatActivity {


    /**
     * Set by createVideo and set back to null when the last command finishes or one fails, so
     * callbacks must check it for null before use.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The first call creates the singleton and asks the library to load its binary; later
        // calls return the same instance without loading again.
        FFMPEG.getInstance(this);
    }

    /**
     * Runs the commands in ffmpegCommandList one after another. The next command starts only from
     * the previous one's onFinish, so two commands never run at once. output is the video path
     * shown in a toast after the last command.
     */
    private void execFFmpegBinarySave(final int index, final ArrayList<String[]> ffmpegCommandList, final String output) {
        // step is both the index of the next command and the count finished so far; with a
        // one-command list, step is 1, which equals the size, so onFinish ends the chain.
        final int step = index + 1;
        try {
            FFMPEG.getInstance(this);
            FFMPEG.ffmpeg.execute(ffmpegCommandList.get(index), new ExecuteBinaryResponseHandler() {
                // Each command gets its own handler, so this flag reflects only the command being
                // run now.
                boolean failed;

                @Override
                public void onSuccess(String message) {
                }

                @Override
                public void onProgress(String message) {
                    Log.d("TAG", "Processs command : ffmpeg " + message);
                    if (progressDialog != null) {
                        progressDialog.setMessage("Processing\n" + message);
                    }
                }

                @Override
                public void onFailure(String s) {
                    // onFinish reads this to stop the chain and report failure instead of starting
                    // the next command.
                    failed = true;
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    // Last command done, or one failed: close the dialog and report the output path
                    // or the failure
                    if (step == ffmpegCommandList.size() || failed) {

                        try {
                            if ((progressDialog != null)
                                    && (progressDialog.isShowing())) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        } catch (IllegalArgumentException ie) {
                            progressDialog = null;
                        } catch (Exception e) {
                            progressDialog = null;
                        } finally {
                            progressDialog = null;
                        }
                        Toast.makeText(CreateVideoActivity.this, failed ? "The video could not be made" : output, Toast.LENGTH_SHORT).show();

                    } else {
                        // The next command starts from this callback, after the current one has
                        // finished, which keeps the commands strictly one at a time.
                        execFFmpegBinarySave(step, ffmpegCommandList, output);

                    }
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            // The running conversion goes on; this one is dropped, and the user is told.
            progressDialog.dismiss();
            Toast.makeText(this, "A video is still being made", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * video2 is drawn over video1, and both fill an outputWidth by outputHeight frame placed at
     * 0,0.
     */
    public void createVideo(String video1, String video2, String outputVideoPath, int outputWidth,int outputHeight, int outputFrameRate) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please...");
        progressDialog.show();
        // For example, width 720 and height 1280 give a nullsrc canvas of 720x1280 with both
        // inputs scaled to 720x1280; the -r placed before the second -i sets that input's frame
        // rate.
        String cmdStr = "-i " + video1 + " -r " + outputFrameRate + " -i " + video2 + " -filter_complex nullsrc=size=" + outputWidth + "x" + outputHeight + "[base];[0:v]setpts=PTS-STARTPTS,scale=" + outputWidth + "x" + outputHeight + "[upper0];[1:v]setpts=PTS-STARTPTS,scale=" + outputWidth + "x" + outputHeight + "[upper1];[base][upper0]overlay=shortest=1:x=0:y=0[temp0];[temp0][upper1]overlay=shortest=0:x=0:y=0 -vcodec mpeg4 -preset ultrafast -q:v 1 -strict experimental " + outputVideoPath;
        // Paths must contain no spaces, since splitting on single spaces would cut a path into
        // separate arguments.
        String[] command = cmdStr.split(" ");
        ArrayList<String[]> ffmpegCommandList = new ArrayList<>();
        // The list holds just one command, but the chain runner handles any length.
        ffmpegCommandList.add(command);
        execFFmpegBinarySave(0, ffmpegCommandList, outputVideoPath);
    }


}
