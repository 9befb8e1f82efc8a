/*
 * Robolectric tests for CropActivity, run with native graphics so bitmap pixels can be read. Each
 * test makes a plain 400x600 picture, puts its Uri in StartActivity.selectedImageUri and builds
 * the activity. It answers the activity's crop request by running the real CropImageActivity on
 * it. Strokes are then sent to myView and judged by the alpha read from myView.bitmap. Private
 * buttons and seek bars are reached by reflection.
 */
package cocktail.background.changer.video.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import cocktail.background.changer.video.editor.aa.StartActivity;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {
    /**
     * Opaque, so an untouched pixel reads alpha 255 and an erased one reads near 0.
     */
    static final int PICTURE_COLOR = Color.rgb(200, 40, 40);

    /** Makes a picture, has StartActivity hold it and opens CropActivity on it through the cropper. */
    static CropActivity openOnPicture(boolean storageGranted) throws Exception {
        // Set before the activity is built, because CropActivity has already started its crop
        // request when setup returns.
        StartActivity.selectedImageUri = picture();
        if (storageGranted) {
            // Granted before setup, so the activity finds storage access already given. Without
            // the grant it asks for access, which refusedStorageAsksAgainOrLeadsToTheSettings
            // relies on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        crop(activity);
        return activity;
    }

    static Uri picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap picture = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PICTURE_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers CropActivity's crop request with the cropper's result. */
    static void crop(CropActivity activity) {
        // The crop request is the activity's next start for a result. Clearing the queue
        // afterwards means later checks see only the starts made after the crop.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // The cropper is only created. The result code and intent it has set by then are handed to
        // CropActivity as its activity result.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).create().get());
        shadowOf(activity).receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        // Lets the work posted on the main looper finish before the test reads pixels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // in CropActivity, not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One brush stroke: the finger goes down and up at x, y. */
    static void stroke(CropActivity activity, float x, float y) {
        touch(activity.myView, MotionEvent.ACTION_DOWN, x, y);
        touch(activity.myView, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int alpha(CropActivity activity, int x, int y) {
        return Color.alpha(activity.myView.bitmap.getPixel(x, y));
    }

    @Test
    public void cropResultLoadsPictureAndShowsTheEditorButtons() throws Exception {
        CropActivity activity = openOnPicture(true);
        // The picture's colour at (10, 10) shows that myView now holds the cropped picture.
        assertEquals(PICTURE_COLOR, activity.myView.bitmap.getPixel(10, 10));
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        for (String button : new String[]{"buttonBrush", "buttonUndo", "buttonRedo", "buttonDone"}) {
            assertEquals(button, View.VISIBLE, ((View) field(activity, button)).getVisibility());
        }
    }

    @Test
    public void cancelledFirstCropLeavesSelectPhotoToPickAnother() throws Exception {
        StartActivity.selectedImageUri = picture();
        CropActivity activity = Robolectric.buildActivity(CropActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Cancelling the first crop must leave the Select Photo button showing.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Button select = (Button) field(activity, "buttonSelectPhoto");
        assertTrue(select.isShown());
        select.performClick();
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
        crop(activity);
        assertEquals(PICTURE_COLOR, activity.myView.bitmap.getPixel(10, 10));
        assertEquals(View.GONE, select.getVisibility());
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
    }

    @Test
    public void touchErasesRoundSpotOffsetAboveFingerAndSlidersSetOffsetAndSize() throws Exception {
        CropActivity activity = openOnPicture(true);
        // A stroke at (100, 300) erases a spot centred 250 px higher, at (100, 50), while the
        // pixel under the finger stays opaque.
        stroke(activity, 100, 300);
        assertTrue(alpha(activity, 100, 50) < 16);
        assertEquals(255, alpha(activity, 100, 300));
        // 60 px from the spot's centre lies outside the default brush of 40
        assertTrue(alpha(activity, 160, 50) > 128);

        ((SeekBar) field(activity, "seekBar")).setProgress(100);
        ((SeekBar) field(activity, "seekBar2")).setProgress(80);
        // With seekBar at 100 and seekBar2 at 80, the spot centre moves to 100 px above the
        // finger, at (200, 200). The spot is also wide enough that a pixel 60 px to the side is at
        // least half erased, while the old height, at (200, 50), stays opaque.
        stroke(activity, 200, 300);
        assertTrue(alpha(activity, 200, 200) < 16);
        assertTrue(alpha(activity, 260, 200) < 128);
        assertEquals(255, alpha(activity, 200, 50));

        Button brush = (Button) field(activity, "buttonBrush");
        View seekBar = (View) field(activity, "seekBar");
        // The brush button toggles the sliders: one click hides seekBar and a second click shows
        // it again.
        brush.performClick();
        assertEquals(View.GONE, seekBar.getVisibility());
        brush.performClick();
        assertEquals(View.VISIBLE, seekBar.getVisibility());
    }

    @Test
    public void undoShowsPictureAfterFirstStrokeAndRedoAfterSecond() throws Exception {
        CropActivity activity = openOnPicture(true);
        stroke(activity, 80, 300);
        stroke(activity, 200, 300);

        ((Button) field(activity, "buttonUndo")).performClick();
        // Undo takes back only the second stroke: the first spot at (80, 50) stays erased, and
        // (200, 50) is opaque again.
        assertTrue(alpha(activity, 80, 50) < 16);
        assertEquals(255, alpha(activity, 200, 50));

        ((Button) field(activity, "buttonRedo")).performClick();
        // Redo puts the second stroke back, so both spots are erased.
        assertTrue(alpha(activity, 80, 50) < 16);
        assertTrue(alpha(activity, 200, 50) < 16);
    }

    @Test
    public void doneSavesCutOutAndOpensEditActivityThenClosesWithIt() throws Exception {
        CropActivity activity = openOnPicture(true);
        stroke(activity, 100, 300);
        ((Button) field(activity, "buttonDone")).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // Done saves in the background. The loop polls up to 200 times at 20 ms, about 4 s, idling
        // the main looper until a start for a result appears.
        for (int i = 0; i < 200 && shadow.peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(1111, editor.requestCode);

        // The saved cut-out keeps the erased spot transparent and the untouched pixel in the
        // picture's colour.
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png").getPath());
        assertTrue(Color.alpha(saved.getPixel(100, 50)) < 16);
        assertEquals(PICTURE_COLOR, saved.getPixel(100, 300));

        // Any result for the editor's request code 1111, here RESULT_OK with no data, must finish
        // CropActivity.
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    static void press(AlertDialog dialog, int button) {
        // Idling after the click lets the work the click posts run before the test checks the
        // outcome.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedStorageAsksAgainOrLeadsToTheSettings() throws Exception {
        CropActivity activity = openOnPicture(false);
        // Without grants, the activity has requested storage permission. Its permission list is
        // reused to answer that request as refused, under request code 1.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // the system won't ask again: only the settings or leaving
        activity.onRequestPermissionsResult(1, asked, refused);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need access to storage", shadowOf(settings).getTitle().toString());
        press(settings, AlertDialog.BUTTON_POSITIVE);
        // The positive button opens this app's details screen in the system settings and closes
        // the activity.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        activity = openOnPicture(false);
        // Here a rationale is reported for WRITE_EXTERNAL_STORAGE alone, and that leads to the
        // explanatory dialog instead of the settings one.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1, asked, refused);
        AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(askAgain).getMessage().toString().startsWith("You won't be able to create Cut Out"));
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        press(askAgain, AlertDialog.BUTTON_POSITIVE);
        // A new request object proves the positive button asked again, with the same request code
        // 1, while the activity stays open.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(!activity.isFinishing());
        // A second refusal brings up the dialog again, and its negative button closes the
        // activity.
        activity.onRequestPermissionsResult(1, asked, refused);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
