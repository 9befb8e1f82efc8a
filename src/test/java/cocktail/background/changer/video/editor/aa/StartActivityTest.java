/*
 * Drives StartActivity with Robolectric. It finds the button as the first child of the ln1 frame,
 * clicks it, and answers the chooser first with a cancel and then with a picture.
 */
package cocktail.background.changer.video.editor.aa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.FrameLayout;

import cocktail.background.changer.video.editor.R;
import cocktail.background.changer.video.editor.activity.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void pickedPictureOpensCropActivityOnItAndCancelledPickStartsNothing() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Button selectPhoto = (Button) ((FrameLayout) activity.findViewById(R.id.ln1)).getChildAt(0);
        assertEquals("Select Photo", selectPhoto.getText().toString());

        selectPhoto.performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // The picker intent travels inside the chooser as its EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // The chooser was already taken from the queue, so a cancelled result must leave nothing
        // started after it.
        assertNull(shadow.getNextStartedActivity());

        Uri picture = Uri.parse("file:///sdcard/picture.png");
        // Each click starts a new chooser, and the result is given to that one.
        selectPhoto.performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(CropActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The picked Uri must be left in the static field for CropActivity to use.
        assertEquals(picture, StartActivity.selectedImageUri);
    }
}
