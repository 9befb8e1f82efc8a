/*
 * Lets the user crop a picture to 4:5, erase parts of it by touch, and save the result as a PNG
 * before moving on to EditActivity. onCreate measures the screen, builds every view in code and
 * starts the cropper. onActivityResult then draws the scaled crop into the bitmap owned by the
 * inner MyView, through the shared canvas field, and reveals the editing controls. Touches in
 * MyView clear soft circles from that bitmap a slider-set distance above the finger, and each
 * release posts a snapshot into a short undo list that the undo and redo buttons redraw through
 * the same canvas. Done flattens the view and hands it to SaveThread, which writes the file off
 * the UI thread and then starts EditActivity; when that activity returns, this one closes.
 */
package cocktail.background.changer.video.editor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cocktail.background.changer.video.editor.R;
import cocktail.background.changer.video.editor.aa.StartActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CropActivity extends Activity {
    /**
     * Static, so the ad object lives beyond any single view of this screen until onDestroy drops
     * it; initAdmobInterstitial creates it and the load and show helpers test it for null first.
     */
    public static InterstitialAd mBaseInterstitialAd;


    /**
     * Both request codes are 1, but they never collide: permission replies arrive in
     * onRequestPermissionsResult, while picker replies arrive in onActivityResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int SELECT_PICTURE = 1;
    /**
     * Both permissions are requested together, although verifyStoragePermissions checks only the
     * write permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    private Button buttonSelectPhoto, buttonBrush, buttonUndo, buttonRedo, buttonDone;
    private FrameLayout frameLayoutSave;
    MyView myView;
    LinearLayout bottomLayout, overlayLayout;
    FrameLayout contentLayout;
    /**
     * Assigned inside the MyView constructor and bound to MyView.bitmap. The undo, redo and
     * crop-result code draws through it straight into the pixels that MyView.onDraw shows, so it
     * is null until myView exists.
     */
    Canvas canvas;
    /**
     * Static because MyView reads both values in its field initialisers and constructor; onCreate
     * must set them before it builds MyView.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Size of the decoded crop before scaling, used only to keep its aspect ratio when it is
     * resized to the view width.
     */
    private int bitmapWidth, bitmapHeight;
    /**
     * Undo history of whole-view snapshots. The first is added right after a crop succeeds and one
     * more after every stroke, and after each stroke the oldest is dropped once there are more
     * than five.
     */
    private ArrayList<Bitmap> bitmapArrayList = new ArrayList<Bitmap>();
    /**
     * Position in bitmapArrayList of the snapshot last drawn. Undo and redo move it, and each new
     * stroke resets it to the newest entry.
     */
    private int bitmapIndex = 0;

    /**
     * Replaced by the decoded and scaled crop in onActivityResult before anything draws it.
     */
    private Bitmap bitmapSR = Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565);


    private SeekBar seekBar, seekBar2, seekBar3;
    private TextView textViewOffset, textViewEaser, textViewHardness;
    /**
     * Eraser radius in pixels, used both for the real erase in onTouch and for the red preview
     * circle; seekBar2 sets it within 0 to 150.
     */
    private int easerSize = 40;
    /**
     * True while the slider panel is hidden; the brush button reads it to choose show or hide and
     * then flips it.
     */
    private boolean isEaser = false;
    private String selectedImagePath;


    /**
     * Absolute path of the last PNG written by SaveThread, or an empty string when writing failed.
     */
    private String linkSave = "";
    MediaScannerConnection mediaScannerConnection;
    ProgressDialog progressDialog;


    /**
     * How many pixels above the finger the eraser centre sits, so the finger does not hide the
     * area being erased; seekBar sets it within 0 to 600.
     */
    private int offsetSize = 250;

    /**
     * Builds the interstitial with an ad unit id read from SecureEnvironment. Every listener
     * callback only calls the base class, so ad events cause no extra behaviour here.
     */
    public void initAdmobInterstitial(){
        mBaseInterstitialAd = new InterstitialAd(this);
        mBaseInterstitialAd.setAdUnitId(SecureEnvironment.getString("admob_inter"));
        mBaseInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    public void loadAdmobInterstitial(){
        // Skips loading when the ad object has not been created or was already cleared by
        // onDestroy.
        if (mBaseInterstitialAd != null) {
            mBaseInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showAdmobIntrestitial(){
        // Shows the ad only once it has finished loading; otherwise the call does nothing and no
        // retry is made.
        if (mBaseInterstitialAd != null && mBaseInterstitialAd.isLoaded()) {
            mBaseInterstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad was built with this activity as its context, and the static field would otherwise
        // keep it reachable after the activity is gone.
        if(mBaseInterstitialAd != null){
            mBaseInterstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen size has to be known before MyView is constructed, because that constructor
        // sizes its bitmap and starting touch point from these statics.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        Log.d("w x h", screenWidth + " x " + screenHeight);
        setContentView(R.layout.activity_main);
        initAdmobInterstitial();
        loadAdmobInterstitial();
        verifyStoragePermissions(this);
        contentLayout = findViewById(R.id.ln1);

        myView = new MyView(this);
        // The editor is 90% of the screen width on screens up to 1080 px wide and 50% on wider
        // ones, with height 5/4 of the width to match the 4:5 crop; for example, 1080 gives 972 x
        // 1215.
        if (screenWidth <= 1080) {
            myView.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.9), (int) (screenWidth * 0.9 * 5 / 4)));
        } else {
            myView.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.5), (int) (screenWidth * 0.5 * 5 / 4)));
        }
        // Draws the red brush circle and green cursor at the starting point before any touch,
        // using the default offset 250 and radius 40.
        myView.onOffset(offsetSize, easerSize);


        bottomLayout = new LinearLayout(this);
        bottomLayout.setBackgroundColor(Color.parseColor("#141414"));
        bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight / 3));
        // The slider panel starts at 71% of the screen height; the three sliders and their labels
        // sit on top of it, at 73%, 79% and 85%.
        bottomLayout.setY((int) (screenHeight * 0.71));

        // A full-screen opaque cover that hides the editor until a crop succeeds; onActivityResult
        // sets it to GONE.
        overlayLayout = new LinearLayout(this);
        overlayLayout.setBackgroundColor(Color.parseColor("#141414"));
        overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));
        overlayLayout.setY(0);

        // Frame holding myView at the same size, centred horizontally; its light green colour
        // shows through wherever the image has been erased. For example, a width of 1080 gives x =
        // (1080 - 972) / 2 = 54.
        frameLayoutSave = new FrameLayout(this);
        frameLayoutSave.setBackgroundColor(Color.parseColor("#98cfaf"));
        if (screenWidth <= 1080) {
            frameLayoutSave.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.9), (int) (screenWidth * 0.9 * 5 / 4)));
            frameLayoutSave.setX((int) ((screenWidth - screenWidth * 0.9) / 2));
        } else {
            frameLayoutSave.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * 0.5), (int) (screenWidth * 0.5 * 5 / 4)));
            frameLayoutSave.setX((int) ((screenWidth - screenWidth * 0.5) / 2));
        }


        buttonBrush = new Button(this);
        // The four edit buttons are each a quarter of the screen wide and 4/7 of that tall, set
        // along the bottom edge at x = 0, 1/4, 1/2 and 3/4. With integer maths, a width of 1080
        // gives 270 x 154, and y is screenHeight - 154.
        buttonBrush.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4 * 4 / 7));
        buttonBrush.setBackgroundResource(R.drawable.button_brush);
        buttonBrush.setX(0);
        buttonBrush.setY(screenHeight - screenWidth / 4 * 4 / 7);
        buttonBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the sliders, labels and panel when they are hidden and hides them
                // otherwise; both branches set the same background.
                if (isEaser) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar2.setVisibility(View.VISIBLE);
                    seekBar3.setVisibility(View.VISIBLE);
                    textViewOffset.setVisibility(View.VISIBLE);
                    textViewHardness.setVisibility(View.VISIBLE);
                    textViewEaser.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    buttonBrush.setBackgroundResource(R.drawable.button_brush);
                } else {
                    seekBar.setVisibility(View.GONE);
                    seekBar2.setVisibility(View.GONE);
                    seekBar3.setVisibility(View.GONE);
                    textViewOffset.setVisibility(View.GONE);
                    textViewHardness.setVisibility(View.GONE);
                    textViewEaser.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    buttonBrush.setBackgroundResource(R.drawable.button_brush);
                }
                isEaser = !isEaser;
            }
        });

        buttonUndo = new Button(this);
        buttonUndo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4 * 4 / 7));
        buttonUndo.setBackgroundResource(R.drawable.button_undo);
        buttonUndo.setX(screenWidth / 4);
        buttonUndo.setY(screenHeight - screenWidth / 4 * 4 / 7);
        buttonUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one snapshot but never below 0, so repeated undo stops at the oldest
                // kept snapshot.
                if (bitmapIndex >= 1) {
                    bitmapIndex -= 1;

                }
                if (bitmapIndex >= 0) {
                    // CLEAR makes every pixel transparent first, so the snapshot's own
                    // transparent, erased areas replace the current ones instead of being drawn
                    // over them.
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmapArrayList.get(bitmapIndex), 0, 0, null);
                }
                Log.d("bitmapIndex", "" + bitmapIndex);

            }
        });

        buttonRedo = new Button(this);
        buttonRedo.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4 * 4 / 7));
        buttonRedo.setBackgroundResource(R.drawable.button_redo);
        buttonRedo.setX(screenWidth / 2);
        buttonRedo.setY(screenHeight - screenWidth / 4 * 4 / 7);
        buttonRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while a later snapshot exists. With [A, B, C] and the index
                // at 1, redo draws C, and a second redo stays on C.
                if (bitmapIndex < bitmapArrayList.size() - 1) {
                    bitmapIndex += 1;
                }
                if (bitmapIndex < bitmapArrayList.size()) {
                    canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmapArrayList.get(bitmapIndex), 0, 0, null);
                }
                Log.d("bitmapIndex", "" + bitmapIndex);
                Log.d("Bitmap siza", "" + bitmapArrayList.size());
            }
        });

        buttonDone = new Button(this);
        buttonDone.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4 * 4 / 7));
        buttonDone.setBackgroundResource(R.drawable.button_done);
        buttonDone.setX(screenWidth * 3 / 4);
        buttonDone.setY(screenHeight - screenWidth / 4 * 4 / 7);
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posting runs the work after the current click handling. The two path resets
                // empty the marker circles, so onDraw paints none of them into the flattened
                // bitmap; SaveThread then receives that bitmap with share set to false.
                myView.post(new Runnable() {
                    @Override
                    public void run() {
                        myView.path.reset();
                        myView.cursorPath.reset();
                        new SaveThread(getBitmapFromView(myView), false).execute();
                    }
                });


            }
        });

        // Sits centred on top of the overlay and opens the gallery picker, giving another way in
        // when the first crop is cancelled or fails.
        buttonSelectPhoto = new Button(this);
        buttonSelectPhoto.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, screenWidth / 3 * 4 / 7));
        buttonSelectPhoto.setX((screenWidth - screenWidth / 3) / 2);
        buttonSelectPhoto.setY((screenHeight - screenWidth / 3 * 4 / 7) / 2);
        buttonSelectPhoto.setText("Select Photo");
        buttonSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadImage();
            }
        });

        seekBar = new SeekBar(this);
        seekBar.setMax(600);
        seekBar.setProgress(250);
        seekBar.setY((int) (screenHeight * 0.85));
        seekBar.setX(screenWidth / 8);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 9 / 10, screenHeight / 20));
        // Every move updates the offset and redraws the preview circles at the last touch point;
        // no pixels are erased until the next touch.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                offsetSize = progress;
                myView.onOffset(offsetSize, easerSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        seekBar2 = new SeekBar(this);
        seekBar2.setMax(150);
        seekBar2.setProgress(30);
        seekBar2.setY((int) (screenHeight * 0.79));
        seekBar2.setX(screenWidth / 8);
        seekBar2.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 9 / 10, screenHeight / 20));
        // Sets the eraser radius and redraws the preview, the same way the offset slider does.
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                easerSize = progress;
                myView.onOffset(offsetSize, easerSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        seekBar3 = new SeekBar(this);
        seekBar3.setMax(100);
        // Matches the label's 75% and the eraser's starting blur of 100 - 75 = 25.
        seekBar3.setProgress(75);
        seekBar3.setY((int) (screenHeight * 0.73));
        seekBar3.setX(screenWidth / 8);
        seekBar3.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 9 / 10, screenHeight / 20));
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textViewHardness.setText(progress + "% Hardness");
                // BlurMaskFilter needs a radius above zero, so full hardness leaves the previous
                // filter in place. Otherwise the blur radius is 100 minus the progress; for
                // example, 60% gives a blur of 40 and 99% gives 1.
                if (progress != 100) {
                    myView.eraserPaint.setMaskFilter(new BlurMaskFilter(100 - progress, BlurMaskFilter.Blur.NORMAL));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        textViewOffset = new TextView(this);
        textViewOffset.setText("Offset distance");
        textViewOffset.setY((int) (screenHeight * 0.85));
        textViewOffset.setX(0);
        textViewOffset.setTextColor(Color.WHITE);
        textViewOffset.setGravity(Gravity.CENTER);
        // The text size is in scaled pixels and follows the screen width; for example, 1080 / 80 =
        // 13.
        textViewOffset.setTextSize(screenWidth / 80);
        textViewOffset.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, screenHeight / 20));

        textViewEaser = new TextView(this);
        textViewEaser.setText("Brush Size");
        textViewEaser.setY((int) (screenHeight * 0.79));
        textViewEaser.setX(0);
        textViewEaser.setTextColor(Color.WHITE);
        textViewEaser.setGravity(Gravity.CENTER);
        textViewEaser.setTextSize(screenWidth / 80);
        textViewEaser.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, screenHeight / 20));

        textViewHardness = new TextView(this);
        textViewHardness.setText("75% Hardness");
        textViewHardness.setY((int) (screenHeight * 0.73));
        textViewHardness.setX(0);
        textViewHardness.setTextColor(Color.WHITE);
        textViewHardness.setGravity(Gravity.CENTER);
        textViewHardness.setTextSize(screenWidth / 80);
        textViewHardness.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 7, screenHeight / 20));


        // FrameLayout draws children in the order they are added, so the image frame is added
        // first and the panel, buttons, sliders and labels draw over it.
        frameLayoutSave.addView(myView);
        contentLayout.addView(frameLayoutSave);
        contentLayout.addView(bottomLayout);
        contentLayout.addView(buttonBrush);
        contentLayout.addView(buttonUndo);
        contentLayout.addView(buttonRedo);
        contentLayout.addView(buttonDone);
        contentLayout.addView(seekBar);
        contentLayout.addView(seekBar2);
        contentLayout.addView(seekBar3);
        contentLayout.addView(textViewOffset);
        contentLayout.addView(textViewEaser);
        contentLayout.addView(textViewHardness);
        // Children of a FrameLayout stack in the order they are added. The overlay goes in last so
        // it covers the whole editor until onActivityResult hides it after a crop. Select Photo sits
        // on it, so a cancelled or failed crop can pick another picture.
        contentLayout.addView(overlayLayout);
        contentLayout.addView(buttonSelectPhoto);

        // The edit buttons stay hidden until onActivityResult has placed a cropped image on the
        // canvas.
        buttonBrush.setVisibility(View.GONE);
        buttonUndo.setVisibility(View.GONE);
        buttonRedo.setVisibility(View.GONE);
        buttonDone.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.topMargin = 0;

        // Opens the cropper right away on the picture chosen earlier, locked to a 4:5 frame. Its
        // result comes back to onActivityResult with the cropper's own request code.
        CropImage.activity(StartActivity.selectedImageUri)
                .setAspectRatio(4, 5)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);


    }

    /**
     * Writes the bitmap as a PNG to one fixed name at the root of external storage, replacing the
     * previous file each time. PNG ignores the quality value of 100. The method returns the file
     * path, or an empty string on any exception, and asks the media scanner to index the file. It
     * runs on SaveThread's background thread.
     */
    public String savePhotoTextCollage(Bitmap bitmap) {
        String rv = "";
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai" + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                scanPhoto(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return rv;
            }
        } catch (Exception e) {
            return rv;
        }
    }


    /**
     * Shows the working image and erases it by touch. bitmap holds the pixels, the activity's
     * canvas field writes into it, and x and y remember the last touch so the slider previews can
     * redraw there.
     */
    public class MyView extends View implements View.OnTouchListener {
        Bitmap bitmap;
        Path path, cursorPath;
        Paint pathPaint, cursorPaint;
        private final Paint eraserPaint = new Paint();
        private final Paint paint = new Paint();
        /**
         * Starting touch point at 5/6 of the screen width on both axes; for example, 1080 gives
         * 900, 900, so the preview circle starts at 900, 650 with the default offset. Wider
         * screens change it in the constructor.
         */
        private int x = screenWidth * 5 / 6, y = screenWidth * 5 / 6;

        public MyView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.setOnTouchListener(this);
            setBackgroundColor(0);
            // The bitmap is 90% or 50% of the screen in each direction. Its height comes from the
            // screen height rather than the view's 5:4 shape, so only the part inside the view
            // shows.
            if (screenWidth <= 1080) {
                bitmap = Bitmap.createBitmap((int) (screenWidth * 0.9), (int) (screenHeight * 0.9), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap((int) (screenWidth * 0.5), (int) (screenHeight * 0.5), Bitmap.Config.ARGB_8888);
            }
            // This assigns the activity's shared canvas field, so every later redraw from undo,
            // redo or a new crop lands in this view's bitmap.
            canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawColor(0);

            path = new Path();
            pathPaint = new Paint();
            pathPaint.setAntiAlias(true);
            pathPaint.setColor(Color.RED);
            pathPaint.setStyle(Paint.Style.FILL);

            pathPaint.setStrokeJoin(Paint.Join.MITER);

            // CLEAR mode turns every pixel under the circle fully transparent, and the blur
            // feathers the edge; the starting blur of 25 matches the 75% hardness label.
            eraserPaint.setAlpha(0);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setAntiAlias(true);
            eraserPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));

            // The green disc of radius 30 marks the actual finger position, while the red disc
            // drawn with pathPaint marks where the eraser lands.
            cursorPath = new Path();
            cursorPaint = new Paint();
            cursorPaint.setAntiAlias(true);
            cursorPaint.setColor(Color.GREEN);
            cursorPaint.setStyle(Paint.Style.FILL);

            cursorPaint.setStrokeJoin(Paint.Join.MITER);
            cursorPaint.setStrokeWidth(4f);


            if (screenWidth > 1080) {
                x = (int) (screenWidth * 0.5 * 5 / 6);
                y = (int) (screenWidth * 0.5 * 5 / 6);
            }


        }

        @Override
        public void onDraw(Canvas canvas) {
            // The paint has no transfer mode, so erased, transparent pixels show whatever is
            // behind the view, which is the frame's light green. The red and green markers are
            // drawn on top but never into the bitmap.
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.drawPath(path, pathPaint);
            canvas.drawPath(cursorPath, cursorPaint);
        }

        /**
         * Preview only: it rebuilds both marker circles at the last touch point with the given
         * offset and radius and requests a redraw, without touching the bitmap.
         */
        public void onOffset(int offsetVal, int easerVal) {


            path.reset();
            path.addCircle(x, y - offsetVal, easerVal, Path.Direction.CW);

            cursorPath.reset();
            cursorPath.addCircle(x, y, 30, Path.Direction.CW);
            invalidate();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Down, move and up events all erase, so dragging leaves a trail of overlapping soft
            // circles.
            x = (int) event.getX();
            y = (int) event.getY();

            // The erase goes straight into the bitmap through the shared canvas and stays there
            // until undo redraws an earlier snapshot. For example, a finger at 500, 900 with
            // offset 250 and radius 30 clears a disc centred on 500, 650.
            canvas.drawCircle(x, y - offsetSize, easerSize, eraserPaint);

            path.reset();
            path.addCircle(x, y - offsetSize, easerSize, Path.Direction.CW);

            cursorPath.reset();
            cursorPath.addCircle(x, y, 30, Path.Direction.CW);

            if (event.getAction() == MotionEvent.ACTION_UP) {

                // The snapshot is taken later, when this posted runnable runs, so the index is
                // set and the history trimmed there, once it holds the snapshot. The runnable
                // clears both outline paths first so the red brush circle and green cursor are not
                // baked into the undo image.
                myView.post(new Runnable() {
                    @Override
                    public void run() {
                        path.reset();
                        cursorPath.reset();
                        bitmapArrayList.add(getBitmapFromView(myView));
                        // keep the undo history short
                        if (bitmapArrayList.size() > 5) {
                            bitmapArrayList.remove(0);
                        }
                        bitmapIndex = bitmapArrayList.size() - 1;
                    }
                });
                // These circles are added after the runnable is queued, so the runnable's resets
                // clear them before the snapshot is drawn.
                path.addCircle(x, y - offsetSize, easerSize, Path.Direction.CW);
                cursorPath.addCircle(x, y, 30, Path.Direction.CW);

                Log.d("Bitmap siza", bitmapArrayList.size() + "");
                Log.d("Bitmap index", bitmapIndex + "");

            }

            invalidate();

            // Returning true consumes the down event, which is what makes the view go on receiving
            // the move and up events of the same gesture.
            return true;
        }

    }


    /**
     * Renders a laid-out view into a new bitmap of its current size: first its background
     * drawable, or white when it has none, then the view itself. For MyView the background is a
     * transparent colour, so erased areas stay transparent in snapshots and in the saved PNG.
     * Bitmap.createBitmap rejects a zero width or height, and that call sits outside the try;
     * drawing errors inside the try are swallowed, leaving a partly drawn bitmap.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }

            view.draw(canvas);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Looks up the file-system path in the media DATA column. When the resolver returns no cursor,
     * as for a plain file URI, the URI's own path is used instead.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();
        int column_index = cursor.getColumnIndexOrThrow(projection[0]);
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }

    public void loadImage() {

        // The chooser wraps a gallery pick, and the reply returns to onActivityResult under
        // SELECT_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three checks below are independent if statements rather than an else-if chain, so
        // each result code is tested against all of them.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                selectedImagePath = getPath(result.getUri());

                // The crop is scaled to the editor width and keeps its aspect ratio. On a 1080 px
                // screen, an 800 x 1000 crop becomes 972 x (972 * 1000 / 800) = 972 x 1215, which
                // exactly fills the 4:5 view.
                bitmapSR = BitmapFactory.decodeFile(selectedImagePath);
                bitmapWidth = bitmapSR.getWidth();
                bitmapHeight = bitmapSR.getHeight();
                if (screenWidth <= 1080) {
                    bitmapSR = Bitmap.createScaledBitmap(bitmapSR, (int) (screenWidth * 0.9), (int) (screenWidth * 0.9 * bitmapHeight / bitmapWidth), false);
                } else {
                    bitmapSR = Bitmap.createScaledBitmap(bitmapSR, (int) (screenWidth * 0.5), (int) (screenWidth * 0.5 * bitmapHeight / bitmapWidth), false);
                }
                // Clears any earlier content to transparent before drawing the new picture at the
                // top-left of the shared bitmap.
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(bitmapSR, 0, 0, null);


                // Posted so the first undo snapshot is taken with the markers removed. Afterwards
                // onOffset puts the markers back, and bitmapIndex stays 0, pointing at this
                // unedited snapshot.
                myView.post(new Runnable() {
                    @Override
                    public void run() {
                        myView.path.reset();
                        myView.cursorPath.reset();

                        bitmapArrayList.add(getBitmapFromView(myView));
                        myView.onOffset(offsetSize, easerSize);

                    }
                });

                overlayLayout.setVisibility(View.GONE);
                buttonSelectPhoto.setVisibility(View.GONE);
                buttonBrush.setVisibility(View.VISIBLE);
                buttonUndo.setVisibility(View.VISIBLE);
                buttonRedo.setVisibility(View.VISIBLE);
                buttonDone.setVisibility(View.VISIBLE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the overlay and Select Photo button stay in place, so the user
                // can pick another picture.
                Toast.makeText(this, "The picture could not be cropped: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }


        if (resultCode == RESULT_OK) {
            // A picture chosen from the gallery goes through the same 4:5 cropper, and its result
            // comes back through the crop branch above.
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                CropImage.activity(selectedImageUri)
                        .setAspectRatio(4, 5)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        }

        // 1111 is the request code SaveThread uses to start EditActivity. Whatever EditActivity
        // returns, this activity reports RESULT_OK to its caller and closes.
        if (requestCode == 1111) {
            setResult(RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);

    }


    //scan a photo or video
    public void scanPhoto(final String imageFileName) {
        // scanFile may only be called once the connection is up, so the scan is started from
        // onMediaScannerConnected, and the connection is closed once the scan completes. Each call
        // replaces the connection stored in the field.
        mediaScannerConnection = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                mediaScannerConnection.scanFile(imageFileName, null);
                Log.i("msClient obj", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                mediaScannerConnection.disconnect();
                Log.i("msClient obj", "scan completed");

            }
        });
        mediaScannerConnection.connect();

    }

    /**
     * Asks for storage access only when the write permission is missing; the answer arrives in
     * onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant needs no further action. After a denial, the code checks whether Android
            // will still show the request dialog: if so, it explains and lets the user ask again;
            // if not, it points to the app settings. Every way out of either dialog, except asking
            // again, finishes this activity.
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, nothing more to do.
                } else {
                    // the user denied before but may still be asked again
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // The dialog cannot be dismissed with Back, so the user must pick YES to
                        // request again or NO to leave.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You won't be able to create Cut Out without giving access to your device's storage. Will you allow access to your device's storage? If you select no, you will exit this editor.");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Request storage permission again
                                ActivityCompat.requestPermissions(CropActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();

                    } else {

                        // When shouldShowRequestPermissionRationale returns false after a denial,
                        // asking again would show no system dialog, so the only route offered is
                        // the settings screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You can always change your permissions by going to Setting / Apps / Photo Background Changer / Permission")
                                .setTitle("Need access to storage");

                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent();
                                // Opens this app's details page in system settings and closes the
                                // editor, so the user has to come back in once access is granted.
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();


                    }
                }
                return;
            }

        }

    }


    /**
     * Saves a flattened image off the UI thread. The constructor runs on the caller's thread and
     * shows the shared progress dialog, doInBackground writes the file, and onPostExecute, back on
     * the UI thread, dismisses the dialog and decides what comes next.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        /**
         * Selects the share sheet over moving to EditActivity once the file is written; the Done
         * button passes false.
         */
        private boolean share = false;

        public SaveThread(Bitmap b, boolean share) {
            bitmap = b;
            this.share = share;
            progressDialog = new ProgressDialog(CropActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Saves on the worker thread; AsyncTask makes this assignment visible to
            // onPostExecute, which reads it.
            linkSave = savePhotoTextCollage(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Sharing needs a written file as well as the share flag. With share false, as Done
            // passes it, this always goes to EditActivity, whether or not the file was saved.
            if (!linkSave.equals("") && share) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                // The stream is a file URI built from the saved path.
                Uri screenshotUri = Uri.fromFile(new File(linkSave));
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } else {
                // Started for result with 1111, so that when EditActivity returns,
                // onActivityResult finishes this activity. The interstitial is shown right after,
                // if one has loaded.
                startActivityForResult(new Intent(CropActivity.this, EditActivity.class), 1111);
                showAdmobIntrestitial();
            }
        }
    }

}
