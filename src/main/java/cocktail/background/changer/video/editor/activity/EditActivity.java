/*
 * Lets the user lay a starting image, stickers and a text image over a looping bundled video or a
 * chosen background, then turns the result into an MP4 with FFmpeg. onCreate builds the screen,
 * with a 4:3 video view and a transparent sticker layer at the same height, and copies the bundled
 * raw videos to VideoTai on external storage so FFmpeg can read them as files. The list position
 * saved in intSttVideo links the preview video to its copied file. Saving snapshots the sticker
 * layer to a PNG on a background task, then either shares that PNG or overlays it on the copied
 * video at 640x480 and 24 fps and opens FinalSaveActivity with the output path; that screen's
 * return closes this one. Which CutView is in edit mode is kept in a static field that adding and
 * selecting views update, while taps on the video or background take edit mode off it.
 */
package cocktail.background.changer.video.editor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import cocktail.background.changer.video.editor.FFMPEG;
import cocktail.background.changer.video.editor.HorizontalListView;
import cocktail.background.changer.video.editor.R;
import cocktail.background.changer.video.editor.view.BubbleTextView;
import cocktail.background.changer.video.editor.view.CutView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.u.securekeys.SecureEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Holds the editing state for one session: the chosen video index, the sticker layer, the views on
 * it, and the dialogs the two background tasks show.
 */
public class EditActivity extends Activity {
    /**
     * Request code for the gallery pick; REQUEST_EXTERNAL_STORAGE has the same value but returns
     * through onRequestPermissionsResult, not onActivityResult, so the two never meet.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Extra key under which the finished video's path is passed to FinalSaveActivity.
     */
    public static final String LINK_PHOTO = "link_photo_es";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are asked for together, although only the write permission is
     * checked before asking or copying.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Screen size in pixels, taken once in onCreate; every button, layer and list position below
     * is computed from these.
     */
    static int screenWidth;
    static int screenHeight;
    FrameLayout frameLayoutMain;
    MediaScannerConnection mediaScanner;
    public static ArrayList<String> listLatestData;
    public HorizontalListView listview;
    public ImageView imageViewBackground;
    /**
     * ARGB start color of the color picker; onOk does not write back to it, so the picker opens on
     * this value each time.
     */
    int dialogColor = 0xffac3342;
    public HorizontalListView listSticker;
    private VideoView viewV;
    private Button buttonBackground;
    private Button buttonSticker;
    private Button buttonText;
    private Button buttonSave;
    private Button buttonBackEditor;
    private Button buttonShare;
    ProgressDialog videoProgressDialog;
    /**
     * Static flag read and cleared in onResume; when true, the text image file is added as a
     * sticker on the next resume.
     */
    public static boolean isTextOK = false;
    /**
     * URI of the raw video now set on the preview; onCreate starts it at v0 and the background
     * list reassigns it.
     */
    private String path;
    /**
     * File path of the last cropped gallery image, as resolved by getPath.
     */
    private String selectedImagePath;

    private FrameLayout frameLayoutSticker;
    /**
     * Every CutView added to the sticker layer, in the order added; a sticker's delete removes it
     * from here too.
     */
    private ArrayList<View> mViews;

    /**
     * Text view taken out of edit mode whenever a CutView is selected; nothing in this class
     * assigns it.
     */
    public static BubbleTextView mCurrentEditTextView;

    /**
     * The CutView now in edit mode; setCurrentEdit and onEdit swap it, and save and share clear
     * its edit mode before the layer is snapshotted.
     */
    public static CutView mCurrentView;
    private Button buttonGallery;
    /**
     * One dialog field shared by SaveThread and CopyVideo; each constructor replaces it, and
     * onDestroy dismisses whatever it holds.
     */
    ProgressDialog saveProgressDialog;
    /**
     * ******ad**
     */
    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getWidth and getHeight report the display size in pixels, saved to the static fields for
        // the layout math below.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        setContentView(R.layout.activity_insert_background);

        // Creates the interstitial first so the load that follows has an object to fill.
        initAdmobFullAd(this);
        loadAdmobAd();
        listLatestData = new ArrayList<String>();
        // Only asks; the answer arrives later in onRequestPermissionsResult, so the mkdirs calls
        // below may run before access is granted, which is why the copy task calls mkdirs again.
        verifyStoragePermissions(EditActivity.this);
        // Output folder for finished videos, named Video_ plus a time stamp.
        File fileBg = new File(Environment.getExternalStorageDirectory()
                + File.separator + "VideoBackgroundChanger");
        fileBg.mkdirs();
        // Folder for the copied raw videos v0.mp4 to v14.mp4, the files FFmpeg reads as input.
        File filesV = new File(Environment.getExternalStorageDirectory()
                + File.separator + "VideoTai");
        filesV.mkdirs();

        // getInstance is called again in execFFmpegBinarySave right before FFMPEG.ffmpeg is used.
        FFMPEG.getInstance(this);

        frameLayoutMain = findViewById(R.id.ln1);


        // Each button is a quarter of the screen wide with a 4:3 width to height; for a 1080 px
        // screen that is 270 by 202 px, and Y = screenHeight - 202 sets it flush with the bottom
        // edge.
        buttonSticker = new Button(this);
        buttonSticker.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonSticker.setBackgroundResource(R.drawable.button_sticker_insert);
        // X values of 0, w/4, w/2 and 3w/4 tile four buttons across one row.
        buttonSticker.setX(screenWidth / 2);
        buttonSticker.setY(screenHeight - (screenWidth / 4) * 3 / 4);

        buttonSticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the sticker list in place of the background list; both sit at the same
                // spot and each button hides the other, so one of them is visible at a time.
                listview.setVisibility(View.GONE);
                listSticker.setVisibility(View.VISIBLE);
            }
        });

        buttonBackground = new Button(this);
        buttonBackground.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonBackground.setBackgroundResource(R.drawable.button_bg_insert);
        buttonBackground.setX(0);
        buttonBackground.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        buttonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings back the background list and hides the sticker list.
                listview.setVisibility(View.VISIBLE);
                listSticker.setVisibility(View.GONE);
            }
        });

        buttonText = new Button(this);
        buttonText.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonText.setBackgroundResource(R.drawable.button_text_insert);
        buttonText.setX(screenWidth / 4);
        buttonText.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EditTextActivity runs on top; when this activity resumes, onResume checks
                // isTextOK to add the text image.
                startActivity(new Intent(EditActivity.this, EditTextActivity.class));
            }
        });
        buttonShare = new Button(this);
        buttonShare.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonShare.setBackgroundResource(R.drawable.button_share_insert);
        buttonShare.setX(screenWidth / 2);
        buttonShare.setY(0);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode is cleared first so the selected view is drawn without it in the
                // snapshot.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                // The snapshot is taken on the UI thread; only the PNG write runs in the
                // background, and true makes finishSave share the PNG instead of encoding.
                new SaveThread(getBitmapFromView(frameLayoutSticker), true).execute();
            }
        });
        buttonSave = new Button(this);
        buttonSave.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonSave.setBackgroundResource(R.drawable.button_save_insert);
        buttonSave.setX((screenWidth * 3) / 4);
        buttonSave.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                // false makes finishSave go on to the video encode after the PNG is written.
                new SaveThread(getBitmapFromView(frameLayoutSticker), false).execute();
            }
        });

        buttonColor = new Button(this);
        buttonColor.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonColor.setBackgroundResource(R.drawable.button_color_insert);
        buttonColor.setX((screenWidth * 1) / 4);
        buttonColor.setY(0);
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true lets the picker include alpha, which onOk passes through as the top two hex
                // digits.
                showColorPicker(true);
            }
        });
        buttonBackEditor = new Button(this);
        buttonBackEditor.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonBackEditor.setBackgroundResource(R.drawable.button_eraser_insert);
        buttonBackEditor.setX(0);
        buttonBackEditor.setY(0);
        buttonBackEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the editor without saving anything.
                finish();
            }
        });


        buttonGallery = new Button(this);
        buttonGallery.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth / 4, (screenWidth / 4) * 3 / 4));
        buttonGallery.setBackgroundResource(R.drawable.button_gallery_insert);
        buttonGallery.setX((screenWidth * 3) / 4);
        buttonGallery.setY(screenHeight - (screenWidth / 4) * 3 / 4);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loadImage();

            }
        });

        // mViews must exist before addCuteOutView runs further down.
        mViews = new ArrayList<View>();
        frameLayoutSticker = new FrameLayout(this);
        // The sticker layer is screenWidth wide and 480/640 of that tall, a 4:3 box like the
        // 640x480 encode; a 1080 px screen gives 1080x810, which scales to 640x480 without
        // distortion.
        frameLayoutSticker.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth, screenWidth * 480 / 640));
        // A transparent ColorDrawable background keeps getBitmapFromView from filling white, so
        // empty areas of the PNG stay clear and the video shows through them in the encode.
        frameLayoutSticker.setBackgroundColor(Color.TRANSPARENT);
        // Same Y as the video view, so the layer lines up over the preview.
        frameLayoutSticker.setY(screenHeight / 10);
        frameLayoutMain.addView(buttonSticker);
        frameLayoutMain.addView(buttonBackground);
        frameLayoutMain.addView(buttonText);
        frameLayoutMain.addView(buttonSave);

        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL;
        lp.topMargin = screenHeight / 10 + screenWidth;
        imageViewBackground = new ImageView(this);
        imageViewBackground.setImageBitmap(getBitmapFromAsset(
                EditActivity.this, "Background/b" + 4 + ".jpg"));

        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(
                screenWidth, (screenWidth * 480 / 640)));
        imageViewBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            }
        });
        imageViewBackground.setY(screenHeight / 10);

        viewV = new VideoView(this);
        viewV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Loops the preview; the encode itself reads the copied file, not this player.
                mp.setLooping(true);
            }
        });
        viewV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);

                }
            }
        });
        viewV.setY(screenHeight / 10);
        // The trailing number is read as a resource id of this package.
        path = "android.resource://" + getPackageName() + "/" + R.raw.v0;
        viewV.setVideoURI(Uri.parse(path));
        viewV.start();
        // Added before frameLayoutSticker; a FrameLayout draws children in the order added, so the
        // stickers sit above the video.
        frameLayoutMain.addView(viewV);

        frameLayoutMain.addView(frameLayoutSticker);

        // Loads the starting image from external storage; decodeFile gives null if the file is
        // missing, and savePhotoTextCollage later writes the snapshot to this same path.
        addCuteOutView(BitmapFactory.decodeFile(Environment
                .getExternalStorageDirectory()
                + "/temporary_new_cut_out_tai.png"));

        listview = findViewById(R.id.listview);
        new ProgressDialog(EditActivity.this).setMessage("Downloading");
        // Position i picks three matching items: the asset Background/b<i>.jpg, the raw video v<i>
        // for the preview, and through intSttVideo the copied file VideoTai/v<i>.mp4 the encode
        // uses, so all three must stay in the same order.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                imageViewBackground.setImageBitmap(getBitmapFromAsset(
                        EditActivity.this, "Background/b" + i + ".jpg"));

                intSttVideo = i;
                // A position with no case leaves path as it was, so the previous video is set
                // again.
                switch (i) {
                    case 0:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v0;
                        viewV.start();
                        break;
                    case 1:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v1;
                        viewV.start();
                        break;
                    case 2:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v2;
                        viewV.start();
                        break;
                    case 3:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v3;
                        viewV.start();
                        break;
                    case 4:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v4;
                        viewV.start();
                        break;
                    case 5:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v5;
                        viewV.start();
                        break;
                    case 6:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v6;
                        viewV.start();
                        break;
                    case 7:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v7;
                        viewV.start();
                        break;
                    case 8:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v8;
                        viewV.start();
                        break;
                    case 9:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v9;
                        viewV.start();
                        break;
                    case 10:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v10;
                        viewV.start();
                        break;
                    case 11:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v11;
                        viewV.start();
                        break;
                    case 12:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v12;
                        viewV.start();
                        break;
                    case 13:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v13;
                        viewV.start();
                        break;
                    case 14:
                        path = "android.resource://" + getPackageName() + "/" + R.raw.v14;
                        viewV.start();
                        break;
                }

                // The new URI is set after the switch, once path holds the chosen resource.
                viewV.setVideoURI(Uri.parse(path));
            }
        });
        // mAdapter is a field initializer, so it already exists here even though it is declared
        // further down.
        listview.setAdapter(mAdapter);

        listview.setBackgroundColor(Color.parseColor("#141414"));
        // Both lists sit at 80% of the screen height; for a 2000 px screen that is y = 1600.
        listview.setY((int) (screenHeight * 0.8));
        listview.setVisibility(View.VISIBLE);
        listSticker = findViewById(R.id.listSticker);
        listSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sticker position i maps to the asset Sticker/sticker_<i>.png, matching the
                // thumbnail ThumbSticker/sticker_<i>.png shown at that position.
                addStickerView(getBitmapFromAsset(EditActivity.this, "Sticker/sticker_" + i + ".png"));
            }
        });
        listSticker.setAdapter(mAdapterSticker);

        listSticker.setBackgroundColor(Color.parseColor("#141414"));
        listSticker.setY((int) (screenHeight * 0.8));
        listSticker.setVisibility(View.GONE);

        // Without the storage permission nothing can be copied yet: the copy waits for the user's
        // answer in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            copyVideosIfMissing();
        }
    }

    /**
     * Copies only when VideoTai cannot be listed or holds no files; a folder with any file in it
     * is taken as complete, so a partial copy is not redone.
     */
    private void copyVideosIfMissing() {
        File dir = new File(Environment.getExternalStorageDirectory()
                + "/VideoTai");
        File[] listFile = dir.listFiles();
        if (listFile == null) {
            new CopyVideo().execute();
        } else {
            if (listFile.length == 0) {
                new CopyVideo().execute();
            }
        }
    }

    private Button buttonColor;
    /**
     * List position of the chosen background, 0 at start to match v0; finishSave uses it to name
     * the FFmpeg input file.
     */
    private int intSttVideo = 0;
    private BaseAdapter mAdapter = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 0:
                        break;
                }
            }
        };

        @Override
        public int getCount() {

            // 14 rows, so positions 0 to 13 can be tapped in the background list.
            return 14;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup parent) {
            // A new row is inflated on every call, ignoring the recycled view, and its thumbnail
            // ThumbBackground/b<position>.png is decoded again each time.
            View vi = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.viewitem_square, null);
            ImageView ivFrame = vi.findViewById(R.id.imageFrame);
            ivFrame.setImageBitmap(getBitmapFromAsset(EditActivity.this, "ThumbBackground/b" + position + ".png"));
            // The image view's id is set to the list position.
            ivFrame.setId(position);
            return vi;
        }
    };
    private boolean isBackground = true;
    /**
     * Path returned by savePhotoTextCollage, written by the background task and read in
     * finishSave; empty means the write failed.
     */
    private String linkSave = "";

    private BaseAdapter mAdapterSticker = new BaseAdapter() {
        private View.OnClickListener mOnButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case 0:

                        break;
                }
            }
        };

        @Override
        public int getCount() {

            // 21 stickers, positions 0 to 20.
            return 21;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            View vi = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView imageView = vi.findViewById(R.id.imageFrame);
            imageView.setImageBitmap(getBitmapFromAsset(EditActivity.this, "ThumbSticker/sticker_" + i + ".png"));
            imageView.setId(i);

            return vi;
        }


    };

    /**
     * Copies a raw resource to a file in 1 KB chunks; read returns -1 at the end of the stream,
     * which ends the loop.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = null;
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            out = new FileOutputStream(path);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            // Input is closed even when opening the output failed; any IOException still goes to
            // the caller.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size; the view must already be
     * laid out, since a zero width or height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // A null background is filled white, otherwise the background is drawn; view.draw then
        // paints the view and its children on top.
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Gallery pick: the chosen image goes to the cropper with a 1:1 aspect ratio, and its
            // result comes back below under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            if (requestCode == SELECT_PICTURE) {

                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());


                CropImage.activity(selectedImageUri).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(this);


            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Cropped image: its path is resolved, decoded and scaled to 600x600 ignoring
                // aspect, which the 1:1 crop already keeps square.
                Uri resultUri = result.getUri();
                selectedImagePath = getPath(resultUri);


                imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), 600, 600, false));


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
        // 1111 is the request code used to open FinalSaveActivity; when that screen returns, with
        // any result, this one reports OK and closes.
        if(requestCode == 1111){
            setResult(RESULT_OK);
            finish();
        }


    }

    /**
     * Resolves a content URI to a file path through the DATA column; when the query gives no
     * cursor, the URI's own path is returned.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getPath();
        // Only the first row is read.
        cursor.moveToFirst();
        int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String s = cursor.getString(idx);
        cursor.close();
        return s;
    }

    void showColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(EditActivity.this, dialogColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // %08x prints all eight hex digits of the ARGB int, so 0xffac3342 becomes
                // #ffac3342, which parseColor reads back as the same color with its alpha.
                String hexColor = String.format("#%08x", color);
                // The bitmap is cleared so the background color is what shows.
                imageViewBackground.setImageBitmap(null);
                imageViewBackground.setBackgroundColor(Color.parseColor(hexColor));
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        });

        dialog.show();
    }

    public void loadImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result arrives in onActivityResult under SELECT_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview each time the activity comes to the front.
        viewV.start();
        try {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(EditActivity.this);
            boolean isBubble = prefs.getBoolean(
                    "com.tai.cutout.bubble_id.true", false);
            // When set, the text image file is added as a new sticker and the preference flag is
            // cleared; isTextOK itself is cleared on every resume, so the image is added once per
            // setting, and any exception here is caught so resuming still completes.
            if (isTextOK) {
                addStickerView(BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory()
                        + "/temporary_new_cut_out_text_tai.png"));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("com.tai.cutout.bubble_id.true", false);
                editor.apply();

            }
            isTextOK = false;

        } catch (Exception e) {

        }

    }


    /**
     * Unpadded decimal text, as used to build the output file name.
     */
    public String fromInt(int a) {
        return String.valueOf(a);
    }

    /**
     * Adds one file to the media store: the connection scans it once connected and disconnects
     * when the scan completes; the null mime type lets the type come from the file extension.
     */
    public void scanPhoto(final String imageFileName) {
        mediaScanner = new MediaScannerConnection(EditActivity.this,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        mediaScanner.scanFile(imageFileName, null);
                        Log.i("msClient obj", "connection established");
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mediaScanner.disconnect();
                        Log.i("msClient obj", "scan completed");
                    }
                });
        mediaScanner.connect();
    }

    /**
     * Writes the bitmap as PNG to temporary_new_cut_out_tai.png on external storage and returns
     * its path, or an empty string when opening or writing fails; it runs on SaveThread's
     * background thread.
     */
    public String savePhotoTextCollage(Bitmap bmp) {

        File f = new File(Environment.getExternalStorageDirectory(),
                "/temporary_new_cut_out_tai.png");
        try {
            FileOutputStream strm = new FileOutputStream(f);
            try {
                // PNG is lossless, so the quality value has no effect, and alpha is kept, which
                // the overlay in createVideo depends on.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, strm);
                strm.flush();
                strm.close();
                // The scan starts after the stream is closed, so the scanner reads the whole file.
                scanPhoto(f.toString());

                return f.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e) {

            return "";
        }
    }

    /**
     * Builds one FFmpeg command that lays the video and then the PNG over a blank wv by hv canvas,
     * and runs it; with 640 and 480 the graph starts nullsrc=size=640x480[base] and scales both
     * inputs to 640x480 with timestamps reset to zero, then overlays each at 0,0.
     */
    public void createVideo(String input, String overlay, String outVideo, int wv, int hv, int fps) {
        videoProgressDialog = new ProgressDialog(EditActivity.this);
        videoProgressDialog.setMessage("Please...");
        videoProgressDialog.show();
        // -r fps sits before the second -i, so it sets the frame rate for the PNG input;
        // shortest=1 ends the first overlay with the video rather than the endless nullsrc canvas,
        // shortest=0 keeps the single-image input from ending the second early, and -q:v 1 asks
        // mpeg4 for its highest quality.
        String cmdStr = "-i " + input + " -r " + fps + " -i "
                + overlay
                + " -filter_complex "
                + "nullsrc=size="
                + wv
                + "x"
                + hv
                + "[base];"
                + "[0:v]setpts=PTS-STARTPTS,scale="
                + wv
                + "x"
                + hv
                + "[upper0];"
                + "[1:v]setpts=PTS-STARTPTS,scale="
                + wv
                + "x"
                + hv
                + "[upper1];"
                + "[base][upper0]overlay=shortest=1:x=0:y=0[temp0];"
                + "[temp0][upper1]overlay=shortest=0:x=0:y=0"
                + " -vcodec mpeg4"
                + " -preset ultrafast -q:v 1 -strict experimental " + outVideo;
        // Arguments come from splitting on single spaces, so no path may contain a space; the list
        // holds one command, so execFFmpegBinarySave finishes after index 0.
        String[] command = cmdStr.split(" ");
        ArrayList<String[]> commandList = new ArrayList<String[]>();
        commandList.add(command);
        execFFmpegBinarySave(0, commandList, outVideo);

    }

    /**
     * Runs commandList[index] and, on finish, the next one, until the list ends or a command
     * fails; output is the file shown in FinalSaveActivity once all succeed.
     */
    private void execFFmpegBinarySave(final int index,
                                      final ArrayList<String[]> commandList, final String output) {
        final int next = index + 1;
        try {
            FFMPEG.getInstance(EditActivity.this);
            FFMPEG.ffmpeg.execute(commandList.get(index),
                    new ExecuteBinaryResponseHandler() {
                        // Set by onFailure for this command only and read in onFinish.
                        boolean failed;

                        @Override
                        public void onFailure(String s) {
                            failed = true;
                        }

                        @Override
                        public void onSuccess(String s) {
                        }

                        @Override
                        public void onProgress(String message) {
                            Log.d("TAG", "Processs command : ffmpeg " + message);
                            // The dialog may already be cleared, so it is checked before each
                            // progress line is shown.
                            if (videoProgressDialog != null) {
                                videoProgressDialog.setMessage("Processing\n"
                                        + message);
                            }
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                            // next equals the list size only after the last command has finished.
                            // A failed command ends the list there, and no result screen opens.
                            if (next == commandList.size() || failed) {
                                // Dismiss may throw if the window is gone; every path clears the
                                // field.
                                try {
                                    if (videoProgressDialog != null
                                            && videoProgressDialog.isShowing()) {
                                        videoProgressDialog.dismiss();
                                    }
                                    videoProgressDialog = null;
                                } catch (IllegalArgumentException ie) {
                                    videoProgressDialog = null;
                                } catch (Exception e) {
                                    videoProgressDialog = null;
                                } finally {
                                    videoProgressDialog = null;
                                }
                                if (failed) {
                                    Toast.makeText(EditActivity.this, "The video could not be made", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Opens the result screen with request code 1111, whose return
                                // closes this activity in onActivityResult, then shows the
                                // interstitial if one is loaded.
                                Intent intent = new Intent(EditActivity.this, FinalSaveActivity.class);
                                intent.putExtra(LINK_PHOTO, output);

                                startActivityForResult(intent, 1111);
                                showAdmobInterstitial();
                            } else {
                                execFFmpegBinarySave(next, commandList, output);
                            }
                        }
                    });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The running encode goes on; this one is dropped, and the user is told.
            videoProgressDialog.dismiss();
            Toast.makeText(EditActivity.this, "A video is still being made", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens and decodes an asset by path; decodeStream also returns null for data it cannot
     * decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            // a missing asset yields null
        }

        return bitmap;
    }

    /**
     * Saves the snapshot off the UI thread; the constructor shows the save dialog, so it must be
     * built on the UI thread, as the click handlers do.
     */
    public class SaveThread extends AsyncTask<Object, Void, Void> {
        Bitmap bitmap;

        public SaveThread(Bitmap bitmap, boolean share) {
            this.bitmap = bitmap;
            this.share = share;
            saveProgressDialog = new ProgressDialog(EditActivity.this);
            saveProgressDialog.setMessage("Saving..");
            saveProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Object... voids) {
            // Writes the shared linkSave field that finishSave reads after the task ends.
            linkSave = savePhotoTextCollage(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            finishSave(v);
        }

        private boolean share;

        protected void finishSave(Void result) {
            super.onPostExecute(result);
            saveProgressDialog.dismiss();
            // Sharing happens only when share is true and a path came back; every other case goes
            // on to the encode.
            if (linkSave.equals("") || !share) {

                Calendar mCal = Calendar.getInstance();

                // Parts are joined without padding, and Calendar.MONTH counts from 0, so the name
                // is a run of digits whose length varies with the time.
                String strRealDate = fromInt(mCal.get(Calendar.MONTH))
                        + fromInt(mCal.get(Calendar.DAY_OF_MONTH))
                        + fromInt(mCal.get(Calendar.YEAR))
                        + fromInt(mCal.get(Calendar.HOUR_OF_DAY))
                        + fromInt(mCal.get(Calendar.MINUTE))
                        + fromInt(mCal.get(Calendar.SECOND));


                // Input v<intSttVideo>.mp4 is the file CopyVideo wrote for the chosen position,
                // the overlay is the PNG just saved, and 640x480 at 24 fps keeps the 4:3 shape of
                // the sticker layer.
                createVideo(
                        Environment.getExternalStorageDirectory()
                                + "/VideoTai/v" + intSttVideo + ".mp4",
                        Environment.getExternalStorageDirectory()
                                + "/temporary_new_cut_out_tai.png",
                        Environment
                                .getExternalStorageDirectory()
                                + "/VideoBackgroundChanger/Video_"
                                + strRealDate
                                + ".mp4", 640, 480, 24);


            } else {

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                // A file URI pointing at the saved PNG is attached as the shared stream.
                Uri screenshotUri = Uri.fromFile(new File(linkSave));
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        }

    }


    /**
     * Copies the 15 raw videos to VideoTai behind a progress dialog; started from
     * copyVideosIfMissing.
     */
    public class CopyVideo extends AsyncTask<Void, Void, Void> {
        public CopyVideo() {
            saveProgressDialog = new ProgressDialog(EditActivity.this);
            saveProgressDialog.setMessage("Plese Wait Initializing...");
            saveProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return copyVideosToSdCard(voids);
        }

        protected Void copyVideosToSdCard(Void... voids) {
            int[] rawVideoResources = {R.raw.v0, R.raw.v1,
                    R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6
                    , R.raw.v7, R.raw.v8, R.raw.v9, R.raw.v10, R.raw.v11
                    , R.raw.v12, R.raw.v13, R.raw.v14};
            // Each file is copied on its own; an IOException is logged and the loop moves on, so
            // one failure does not stop the rest.
            for (int index = 0; index < rawVideoResources.length; index++) {
                try {
                    String path = Environment.getExternalStorageDirectory() + "/VideoTai";
                    File dir = new File(path);
                    // mkdirs returns false when the folder already exists, so isDirectory covers
                    // that case.
                    if (dir.mkdirs() || dir.isDirectory()) {
                        // Index i is written as v<i>.mp4, the name finishSave builds from
                        // intSttVideo.
                        CopyRAWtoSDCard(rawVideoResources[index], path + File.separator + "v" + index + ".mp4");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            finishCopy(v);
        }

        protected void finishCopy(Void v) {
            super.onPostExecute(v);
            // Closes the dialog shown by the constructor, found through the shared field.
            saveProgressDialog.dismiss();
            Toast.makeText(EditActivity.this,"Done",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Adds the starting image as a CutView that cannot be deleted, then selects it.
     */
    private void addCuteOutView(final Bitmap bitmap) {
        final CutView cutView = new CutView(this);
        cutView.setImageBitmap(bitmap);
        cutView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete is refused, so the starting image stays on the layer.
                Toast.makeText(getApplicationContext(), "Can not delete this image, at least one image is required..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEdit(CutView cutView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                // Relies on mCurrentView being non-null, which holds once setCurrentEdit has run
                // for any added view.
                mCurrentView.setInEdit(false);
                mCurrentView = cutView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView cutView) {

                // Adds a new deletable sticker with the same bitmap, drawn above the others since
                // it is added last.
                addStickerView(bitmap);
            }
        });
        frameLayoutSticker.addView(cutView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(cutView);
        setCurrentEdit(cutView);

    }


    private void addStickerView(final Bitmap bitmap) {
        final CutView cutView = new CutView(this);
        cutView.setImageBitmap(bitmap);
        cutView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Unlike the starting image, a sticker can be removed, from both mViews and the
                // layer.
                mViews.remove(cutView);
                frameLayoutSticker.removeView(cutView);
            }

            @Override
            public void onEdit(CutView cutView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                mCurrentView.setInEdit(false);
                mCurrentView = cutView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView cutView) {

                addStickerView(bitmap);
            }
        });
        frameLayoutSticker.addView(cutView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mViews.add(cutView);
        setCurrentEdit(cutView);

    }

    /**
     * Takes edit mode off the previous CutView and any text view, then gives it to cutView and
     * makes it current.
     */
    private void setCurrentEdit(CutView cutView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = cutView;
        mCurrentView.setInEdit(true);

    }


    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     */

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The request code is matched in onRequestPermissionsResult; only the write permission is
        // checked here, and the read one is asked alongside it.
        if (permission != PackageManager.PERMISSION_GRANTED) {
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the copy that onCreate held back until storage was granted, under the same rule.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            copyVideosIfMissing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the window goes away would leak it, so it is dismissed here.
        if(saveProgressDialog!=null&&saveProgressDialog.isShowing()){
            saveProgressDialog.dismiss();
        }
    }

    /***********************************************************************************************************
     *
     *
     *
     * ----------Ad--------------------
     *
     *
     *
     *
     * ********************************************************************************************************/
    private void initAdmobFullAd(Context context) {
        // Created once per activity, with the ad unit id read from SecureEnvironment under
        // admob_inter.
        mInterstitialAdMob = new InterstitialAd(context);
        mInterstitialAdMob.setAdUnitId(SecureEnvironment.getString("admob_inter"));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad after each close, so one can be ready for the next finished
                // video.
                loadAdmobAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void loadAdmobAd() {
        // Skips the load while an ad is already loaded.
        if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob
                    .loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobInterstitial() {
        // Shows only a loaded ad; if none is ready, nothing is shown and the flow goes on.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
