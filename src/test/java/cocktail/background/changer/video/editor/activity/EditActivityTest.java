/*
 * Robolectric tests that drive EditActivity through its sticker layer, its two horizontal lists,
 * the text tool and saving. Most tests start from openAfterCutOut, which writes a solid 160x200
 * PNG where the activity looks for the cut-out, grants storage, builds the activity and waits for
 * its "Done" toast, after which the bundled clips have been copied. The tap and drag helpers send
 * touch events through CropActivityTest.touch and then idle the main looper. The pixel helper
 * renders the whole layer, so results are read as colours at layer coordinates. The save tests run
 * the host's ffmpeg program and compare one pixel of the output with one pixel of the chosen clip.
 */
package cocktail.background.changer.video.editor.activity;

import static cocktail.background.changer.video.editor.activity.CropActivityTest.field;
import static cocktail.background.changer.video.editor.activity.CropActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cocktail.background.changer.video.editor.HorizontalListView;
import cocktail.background.changer.video.editor.R;
import cocktail.background.changer.video.editor.view.BubbleTextView;
import cocktail.background.changer.video.editor.view.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * A solid colour for the saved cut-out, so finding it at a point shows the cut-out is the top
     * drawing there; the sticker test checks that the sticker's colour differs from it.
     */
    static final int CUT_OUT_COLOR = Color.rgb(30, 160, 60);

    /**
     * Polls the condition up to 1500 times, 20 ms apart (about 30 s), idling the main looper after
     * each sleep so that toasts and callbacks posted from background threads get to run; the final
     * assert fails the test if the condition never held.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens EditActivity as CropActivity's Done does, after a 160x200 cut-out was saved. */
    static ActivityController<EditActivity> openAfterCutOut() throws Exception {
        Bitmap cutOut = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(CUT_OUT_COLOR);
        // The activity reads the cut-out from this name in external storage; the last test turns
        // the same path into a folder to make writing fail.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png"))) {
            cutOut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Granting before setup lets the activity start copying the clips at once; without the
        // grant it asks for the permission first, as clipsAreCopiedOnlyOnceStorageIsGranted shows.
        grantStorage();
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class).setup();
        // The "Done" toast comes once the clips are copied, so the tests that follow may rely on
        // the VideoTai files.
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        return controller;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A press and release at one point, then an idle so that click handlers posted by the view run
     * before the test reads the result.
     */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The single MOVE jumps straight to the end point, so the view sees the whole displacement in
     * one step.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FrameLayout layer(EditActivity activity) throws Exception {
        return (FrameLayout) field(activity, "frameLayoutSticker");
    }

    /**
     * Renders the whole sticker layer afresh, so x and y are layer pixels and each call sees the
     * current state.
     */
    static int pixel(EditActivity activity, int x, int y) throws Exception {
        return EditActivity.getBitmapFromView(layer(activity)).getPixel(x, y);
    }

    @Test
    public void openingCopiesTheClipsAndShowsTheCutOutInEditMode() throws Exception {
        EditActivity activity = openAfterCutOut().get();
        int[] clips = {R.raw.v0, R.raw.v1, R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6, R.raw.v7,
                R.raw.v8, R.raw.v9, R.raw.v10, R.raw.v11, R.raw.v12, R.raw.v13, R.raw.v14};
        // Pins the generated id of v0 because tappingBackgroundPlaysItsClip compares the video URI
        // with a literal resource id.
        assertEquals(2131623937, R.raw.v0);
        for (int i = 0; i < clips.length; i++) {
            try (InputStream raw = activity.getResources().openRawResource(clips[i])) {
                // Clip i must be copied byte for byte to VideoTai/v<i>.mp4.
                assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "VideoTai/v" + i + ".mp4").toPath()));
            }
        }
        // the 320x240 layer fits the 160x200 cut-out between 14 px margins: x 75..245, y 14..226
        assertEquals(1, layer(activity).getChildCount());
        assertEquals(CUT_OUT_COLOR, pixel(activity, 160, 120));
        // Red at the cut-out's top-left corner is the frame drawn while a picture is in edit mode;
        // the same corner holds its delete control.
        assertEquals(Color.RED, pixel(activity, 75, 14));
        assertEquals(View.VISIBLE, activity.listview.getVisibility());
    }

    @Test
    public void withoutSavedCutOutTheLayerShowsNothingAndPassesTouchesOn() throws Exception {
        grantStorage();
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, layer(activity).getChildCount());
        // A zero pixel is fully transparent: nothing is drawn.
        assertEquals(0, pixel(activity, 160, 120));
        // A false result means the empty picture does not consume the touch, which leaves it to
        // the views behind.
        assertTrue(!layer(activity).getChildAt(0).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 120, 0)));
    }

    @Test
    public void clipsAreCopiedOnlyOnceStorageIsGranted() throws Exception {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        // Without the grant, no dialog is shown and nothing is copied yet.
        assertNull(ShadowDialog.getLatestDialog());
        grantStorage();
        // Replays the answer to the activity's own last request with both storage permissions
        // granted; the copying starts only from here.
        activity.onRequestPermissionsResult(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoTai/v14.mp4").isFile());
    }

    @Test
    public void tappingBackgroundPlaysItsClip() throws Exception {
        EditActivity activity = openAfterCutOut().get();
        // the thumbnails are 56 px squares: item 3 spans x 168..224
        tap(activity.listview, 190, 20);
        VideoView video = (VideoView) field(activity, "viewV");
        // Item 3's clip is played from the app's raw resources by its numeric id.
        assertEquals("android.resource://" + activity.getPackageName() + "/2131623945", shadowOf(video).getVideoURIString());
        // intSttVideo records the index of the chosen clip.
        assertEquals(3, field(activity, "intSttVideo"));
    }

    @Test
    public void stickersAreAddedMovedDeletedAndCopied() throws Exception {
        EditActivity activity = openAfterCutOut().get();
        FrameLayout layer = layer(activity);
        ((Button) field(activity, "buttonSticker")).performClick();
        assertEquals(View.GONE, activity.listview.getVisibility());
        assertEquals(View.VISIBLE, activity.listSticker.getVisibility());
        // Idling lets the newly shown sticker list lay out its items before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the first sticker adds it above the cut-out as the layer's second child and
        // makes it the static mCurrentView.
        tap(activity.listSticker, 20, 20);
        assertEquals(2, layer.getChildCount());
        assertSame(layer.getChildAt(1), EditActivity.mCurrentView);
        int stickerColor = pixel(activity, 160, 120);
        assertNotEquals(CUT_OUT_COLOR, stickerColor);
        // the 100x100 sticker fills 54..266 x 14..226; the cut-out left edit mode
        assertEquals(Color.RED, pixel(activity, 54, 14));
        assertNotEquals(Color.RED, pixel(activity, 75, 14));

        // Moving from the centre 40 px to the left shifts the sticker from 54..266 to 14..226: x
        // 80 still hits it, while x 235 is now uncovered and shows the cut-out beneath.
        drag(layer, 160, 120, 120, 120);
        assertEquals(stickerColor, pixel(activity, 80, 120));
        assertEquals(CUT_OUT_COLOR, pixel(activity, 235, 120));

        // the handle, dragged from the corner (226, 226) halfway to the centre and a quarter turn
        // round it, halves the sticker and turns it: its delete control comes to (173, 67)
        drag(layer, 226, 226, 67, 173);
        // After halving around its centre (120, 120), the sticker spans about 67..173, so x 40 is
        // off it and the centre is still on it.
        assertNotEquals(stickerColor, pixel(activity, 40, 120));
        assertEquals(stickerColor, pixel(activity, 120, 120));
        tap(layer, 173, 67);
        assertEquals(1, layer.getChildCount());

        // the cut-out takes edit mode when touched; its delete only says why not, its copy adds one
        tap(layer, 160, 120);
        // Touching the cut-out puts it back in edit mode, so its red frame shows again.
        assertEquals(Color.RED, pixel(activity, 75, 14));
        tap(layer, 75, 14);
        assertEquals(1, layer.getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not delete this image"));
        // (245, 14) is the top-right corner of the cut-out's frame, where its copy control sits.
        tap(layer, 245, 14);
        assertEquals(2, layer.getChildCount());
        assertTrue(layer.getChildAt(1) instanceof CutView);
    }

    @Test
    public void listScrollsSidewaysAndStopsAtEitherEnd() throws Exception {
        HorizontalListView list = openAfterCutOut().get().listSticker;
        // The sticker list starts hidden, so it is shown here by hand to get a width and laid-out
        // children.
        list.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // 21 items of 56 px scroll at most 856 px; four drags of 290 px go past either end
        for (int i = 0; i < 4; i++) {
            drag(list, 300, 20, 10, 20);
        }
        // Stopped at the end, the last item's right edge meets the list's right edge instead of
        // passing it.
        assertEquals(list.getWidth(), list.getChildAt(20).getRight());
        for (int i = 0; i < 4; i++) {
            drag(list, 10, 20, 300, 20);
        }
        assertEquals(0, list.getChildAt(0).getLeft());
    }

    @Test
    public void doneInTextToolAddsTheTextAsStickerAndEmptyTextAddsNothing() throws Exception {
        ActivityController<EditActivity> editor = openAfterCutOut();
        // Each pass opens the text tool, finishes it with the given text and checks whether the
        // editor's layer gained a picture.
        for (String text : new String[]{"Hello", ""}) {
            ((Button) field(editor.get(), "buttonText")).performClick();
            // Robolectric records the started activity without running it, so the text tool is
            // built by hand from the captured intent.
            Intent intent = shadowOf(editor.get()).getNextStartedActivity();
            EditTextActivity textTool = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
            ViewGroup screen = textTool.findViewById(R.id.ln1);
            ((BubbleTextView) screen.getChildAt(0)).setText(text);
            // The second child of ln1 is the done control; pressing it must finish the tool.
            screen.getChildAt(1).performClick();
            assertTrue(textTool.isFinishing());
            int before = layer(editor.get()).getChildCount();
            // Pausing and resuming the editor plays the return from the text tool; the layer is
            // expected to gain the text picture at that point.
            editor.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before + (text.isEmpty() ? 0 : 1), layer(editor.get()).getChildCount());
        }
        // Checked after both passes, so the empty text must leave the Hello picture in place: a
        // transparent corner, over 100 opaque pixels and more transparent pixels than opaque ones.
        Bitmap png = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_text_tai.png").getPath());
        int opaque = 0, transparent = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                int alpha = Color.alpha(png.getPixel(x, y));
                opaque += alpha == 255 ? 1 : 0;
                transparent += alpha == 0 ? 1 : 0;
            }
        }
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        assertTrue(opaque > 100);
        assertTrue(transparent > opaque);
    }

    public static byte[] firstPixel(File video) throws Exception {
        // Takes the first frame, crops it to the single pixel at (5, 5) and writes it as raw RGB
        // to standard output, so the result is three bytes; a non-zero exit fails the test.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf", "format=rgb24,crop=1:1:5:5",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] rgb = ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        return rgb;
    }

    public static void assertSameColor(byte[] expected, byte[] actual) {
        for (int i = 0; i < 3; i++) {
            // The & 0xff reads each byte as 0..255; a gap under 12 per channel allows small colour
            // differences between encodings.
            assertTrue(Math.abs((expected[i] & 0xff) - (actual[i] & 0xff)) < 12);
        }
    }

    @Test
    public void saveLaysTheLayerOverTheChosenClipAndOpensTheResult() throws Exception {
        ActivityController<EditActivity> editor = openAfterCutOut();
        EditActivity activity = editor.get();
        // Chooses clip 3 through the list's item-click path, without touch events.
        activity.listview.performItemClick(activity.listview.getChildAt(3), 3, 0);
        ((Button) field(activity, "buttonSave")).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Saving runs ffmpeg on a background thread, so the test polls until the result screen is
        // started for a result.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult result = shadow.getNextStartedActivityForResult();
        assertEquals(FinalSaveActivity.class.getName(), result.intent.getComponent().getClassName());
        assertEquals(1111, result.requestCode);

        // LINK_PHOTO carries the output file's path, which must lie in VideoBackgroundChanger.
        File video = new File(result.intent.getStringExtra(EditActivity.LINK_PHOTO));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoBackgroundChanger"), video.getParentFile());
        // The output's pixel at (5, 5) matching clip 3's shows that the chosen clip forms the
        // background.
        assertSameColor(firstPixel(new File(Environment.getExternalStorageDirectory(), "VideoTai/v3.mp4")), firstPixel(video));

        FinalSaveActivity finalSave = Robolectric.buildActivity(FinalSaveActivity.class, result.intent).setup().get();
        ViewGroup screen = finalSave.findViewById(R.id.ln1);
        assertEquals(video.getPath(), shadowOf((VideoView) screen.getChildAt(0)).getVideoPath());
        assertEquals(video.getPath(), ((TextView) screen.getChildAt(1)).getText().toString());
        // Cancelling from the result screen makes the editor finish as well.
        shadow.receiveResult(result.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThatCannotWriteTheCutOutSaysSoAndOpensNoResult() throws Exception {
        EditActivity activity = openAfterCutOut().get();
        File cutOut = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png");
        // Replacing the cut-out file with a folder of the same name makes writing it fail.
        assertTrue(cutOut.delete() && cutOut.mkdir());
        // savePhotoTextCollage answers a failed write with an empty string.
        assertEquals("", activity.savePhotoTextCollage(EditActivity.getBitmapFromView(layer(activity))));

        ((Button) field(activity, "buttonSave")).performClick();
        waitFor(() -> "The video could not be made".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shown while saving is closed again, and no result screen opens.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
