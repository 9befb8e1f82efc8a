/*
 * Robolectric tests for CreateVideoActivity.createVideo, which reports its outcome through toasts.
 * The inputs are raw clips copied into the cache directory. The tests poll with waitFor until the
 * expected toast appears, since a conversion can still be running after the call returns.
 */
package cocktail.background.changer.video.editor;

import static cocktail.background.changer.video.editor.activity.EditActivityTest.assertSameColor;
import static cocktail.background.changer.video.editor.activity.EditActivityTest.firstPixel;
import static cocktail.background.changer.video.editor.activity.EditActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoActivityTest {
    /**
     * createVideo works on file paths, so the raw resource is streamed into a cache file of the
     * given name, and that file is returned.
     */
    static File copy(CreateVideoActivity activity, int clip, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (InputStream in = activity.getResources().openRawResource(clip); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file;
    }

    @Test
    public void createVideoOverlaysTheSecondClipOnTheFirstAndToastsTheOutput() throws Exception {
        CreateVideoActivity activity = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        File first = copy(activity, R.raw.v0, "first.mp4");
        File second = copy(activity, R.raw.v5, "second.mp4");
        File output = new File(activity.getCacheDir(), "output.mp4");
        activity.createVideo(first.getPath(), second.getPath(), output.getPath(), 320, 240, 24);
        waitFor(() -> output.getPath().equals(ShadowToast.getTextOfLatestToast()));

        // Reads the codec and size of the first video stream with the ffprobe program, which must
        // be on the test machine's PATH. csv=p=0 prints only the values, separated by commas.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height", "-of", "csv=p=0", output.getPath()).start();
        assertEquals("mpeg4,320,240", new String(ffprobe.getInputStream().readAllBytes()).trim());
        // The output's top-left pixel matching the second clip's shows the second clip is the one
        // drawn on top at that point.
        assertSameColor(firstPixel(second), firstPixel(output));
    }

    @Test
    public void aConversionAskedWhileOneRunsOrOneThatFailsIsReported() throws Exception {
        CreateVideoActivity activity = Robolectric.buildActivity(CreateVideoActivity.class).setup().get();
        File clip = copy(activity, R.raw.v0, "clip.mp4");
        File output = new File(activity.getCacheDir(), "output.mp4");
        // The second call comes while the first is still running. It must answer with the busy
        // toast and leave the latest dialog not showing.
        activity.createVideo(clip.getPath(), clip.getPath(), output.getPath(), 320, 240, 24);
        activity.createVideo(clip.getPath(), clip.getPath(), output.getPath(), 320, 240, 24);
        assertEquals("A video is still being made", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> output.getPath().equals(ShadowToast.getTextOfLatestToast()));

        File missing = new File(activity.getCacheDir(), "missing.mp4");
        // A missing first input makes the conversion fail, which must end in the failure toast
        // with the dialog not showing.
        activity.createVideo(missing.getPath(), clip.getPath(), new File(activity.getCacheDir(), "failed.mp4").getPath(), 320, 240, 24);
        waitFor(() -> "The video could not be made".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
