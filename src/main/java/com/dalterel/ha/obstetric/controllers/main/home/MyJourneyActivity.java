/*
 * Shows a scrolling timeline of up to 47 weekly photo slots, pregnancy weeks followed by baby
 * weeks when status is 1. It lets the user fill empty slots from the gallery or camera, and
 * renders stored photos into an mp4 slideshow over looping music. onCreate binds the numbered
 * views into five parallel lists indexed by slot, and updateMyJourney names each active slot's
 * image file and attaches a viewer or chooser listener. The chosen slot lives in mIndex across
 * permission prompts and the picker or camera, and onActivityResult saves a downscaled JPEG
 * privately before showing it. EventBus events sync slots with other screens and open a rating
 * dialog, and GenerateVideoAsync records off the main thread.
 */
package com.dalterel.ha.obstetric.controllers.main.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Enum;
import com.dalterel.ha.obstetric.models.events.HandlePopUpEvent;
import com.dalterel.ha.obstetric.models.events.UpdateMyJourneyPhotoEvent;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.MyContextWrapper;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJourneyActivity extends AppCompatActivity {

    /**
     * Passed to the recorder as frames per second. The inner recording loop writes one video frame
     * per pass. The recorder's clock, which decides when a photo's span ends, is also pushed
     * forward by audio timestamps, so the number of frames per photo is not fixed.
     */
    private static final int FRAME_RATE = 50;
    /**
     * Seconds per shown image, the ending page included. Photo n ends once the recorder timestamp
     * passes n × 3 × 1,000,000 µs. For example, with 4 stored photos the video runs about 15 s,
     * and the last 3 s show the ending page.
     */
    private static final int PER_IMAGE_SECOND = 3;

    /**
     * Request codes for startActivityForResult. They share the values 1 and 2 with the permission
     * codes below without clashing, because activity results arrive in onActivityResult and
     * permission answers arrive in onRequestPermissionsResult.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_CAMERA = 2;

    /**
     * Permission request codes; each one tells onRequestPermissionsResult which step to resume
     * after a grant. Code 2 does not open the camera directly: a storage grant leads to a camera
     * request with code 3, and takePhoto is called from that grant.
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 1;
    public static final int EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    public static final int EXTERNAL_STORAGE_BEFORE_VIDEO_PERMISSION_REQUEST_CODE = 4;

    private ScrollView mScrollView;
    private RelativeLayout mLayout1, mLayout2, mLayout3, mLayout4, mLayout5, mLayout6, mLayout7, mLayout8, mLayout9, mLayout10, mLayout11,
            mLayout12, mLayout13, mLayout14, mLayout15, mLayout16, mLayout17, mLayout18, mLayout19, mLayout20, mLayout21, mLayout22, mLayout23,
            mLayout24, mLayout25, mLayout26, mLayout27, mLayout28, mLayout29, mLayout30, mLayout31, mLayout32, mLayout33, mLayout34, mLayout35,
            mLayout36, mLayout37, mLayout38, mLayout39, mLayout40, mLayout41, mLayout42, mLayout43, mLayout44, mLayout45, mLayout46, mLayout47;
    /**
     * Slot-ordered view lists: index 0 holds layout_1 and index 46 holds layout_47. The five lists
     * are filled in the same order, so one index addresses one week across all of them, and
     * mLayouts.indexOf(clicked view) turns a click back into that index.
     */
    private ArrayList<RelativeLayout> mLayouts;
    private CircleImageView mPhotoCircleImageView1, mPhotoCircleImageView2, mPhotoCircleImageView3, mPhotoCircleImageView4, mPhotoCircleImageView5, mPhotoCircleImageView6, mPhotoCircleImageView7, mPhotoCircleImageView8, mPhotoCircleImageView9,
            mPhotoCircleImageView10, mPhotoCircleImageView11, mPhotoCircleImageView12, mPhotoCircleImageView13, mPhotoCircleImageView14, mPhotoCircleImageView15, mPhotoCircleImageView16, mPhotoCircleImageView17, mPhotoCircleImageView18, mPhotoCircleImageView19,
            mPhotoCircleImageView20, mPhotoCircleImageView21, mPhotoCircleImageView22, mPhotoCircleImageView23, mPhotoCircleImageView24, mPhotoCircleImageView25, mPhotoCircleImageView26, mPhotoCircleImageView27, mPhotoCircleImageView28, mPhotoCircleImageView29,
            mPhotoCircleImageView30, mPhotoCircleImageView31, mPhotoCircleImageView32, mPhotoCircleImageView33, mPhotoCircleImageView34, mPhotoCircleImageView35, mPhotoCircleImageView36, mPhotoCircleImageView37, mPhotoCircleImageView38, mPhotoCircleImageView39,
            mPhotoCircleImageView40, mPhotoCircleImageView41, mPhotoCircleImageView42, mPhotoCircleImageView43, mPhotoCircleImageView44, mPhotoCircleImageView45, mPhotoCircleImageView46, mPhotoCircleImageView47;
    private ArrayList<CircleImageView> mPhotoCircleImageViews;
    private ImageView mPhotoHolderImageView1, mPhotoHolderImageView2, mPhotoHolderImageView3, mPhotoHolderImageView4, mPhotoHolderImageView5, mPhotoHolderImageView6, mPhotoHolderImageView7, mPhotoHolderImageView8, mPhotoHolderImageView9,
            mPhotoHolderImageView10, mPhotoHolderImageView11, mPhotoHolderImageView12, mPhotoHolderImageView13, mPhotoHolderImageView14, mPhotoHolderImageView15, mPhotoHolderImageView16, mPhotoHolderImageView17, mPhotoHolderImageView18, mPhotoHolderImageView19,
            mPhotoHolderImageView20, mPhotoHolderImageView21, mPhotoHolderImageView22, mPhotoHolderImageView23, mPhotoHolderImageView24, mPhotoHolderImageView25, mPhotoHolderImageView26, mPhotoHolderImageView27, mPhotoHolderImageView28, mPhotoHolderImageView29,
            mPhotoHolderImageView30, mPhotoHolderImageView31, mPhotoHolderImageView32, mPhotoHolderImageView33, mPhotoHolderImageView34, mPhotoHolderImageView35, mPhotoHolderImageView36, mPhotoHolderImageView37, mPhotoHolderImageView38, mPhotoHolderImageView39,
            mPhotoHolderImageView40, mPhotoHolderImageView41, mPhotoHolderImageView42, mPhotoHolderImageView43, mPhotoHolderImageView44, mPhotoHolderImageView45, mPhotoHolderImageView46, mPhotoHolderImageView47;
    private ArrayList<ImageView> mPhotoHolderImageViews;
    private TextView mWeekTextView1, mWeekTextView2, mWeekTextView3, mWeekTextView4, mWeekTextView5, mWeekTextView6, mWeekTextView7, mWeekTextView8, mWeekTextView9,
            mWeekTextView10, mWeekTextView11, mWeekTextView12, mWeekTextView13, mWeekTextView14, mWeekTextView15, mWeekTextView16, mWeekTextView17, mWeekTextView18, mWeekTextView19,
            mWeekTextView20, mWeekTextView21, mWeekTextView22, mWeekTextView23, mWeekTextView24, mWeekTextView25, mWeekTextView26, mWeekTextView27, mWeekTextView28, mWeekTextView29,
            mWeekTextView30, mWeekTextView31, mWeekTextView32, mWeekTextView33, mWeekTextView34, mWeekTextView35, mWeekTextView36, mWeekTextView37, mWeekTextView38, mWeekTextView39,
            mWeekTextView40, mWeekTextView41, mWeekTextView42, mWeekTextView43, mWeekTextView44, mWeekTextView45, mWeekTextView46, mWeekTextView47;
    private ArrayList<TextView> mWeekTextViews;
    private TextView mTextView1, mTextView2, mTextView3, mTextView4, mTextView5, mTextView6, mTextView7, mTextView8, mTextView9,
            mTextView10, mTextView11, mTextView12, mTextView13, mTextView14, mTextView15, mTextView16, mTextView17, mTextView18, mTextView19,
            mTextView20, mTextView21, mTextView22, mTextView23, mTextView24, mTextView25, mTextView26, mTextView27, mTextView28, mTextView29,
            mTextView30, mTextView31, mTextView32, mTextView33, mTextView34, mTextView35, mTextView36, mTextView37, mTextView38, mTextView39,
            mTextView40, mTextView41, mTextView42, mTextView43, mTextView44, mTextView45, mTextView46, mTextView47;
    /**
     * Extra text views per slot; updateMyJourney makes them visible for slots that fall in the
     * baby weeks.
     */
    private ArrayList<TextView> mTextViews;

    private ImageView mCloseImageView;
    private LinearLayout mGenerateVideoLayout;
    /**
     * Shared by the callbacks of GenerateVideoAsync: created in onPreExecute, updated by
     * onProgressUpdate, and dismissed on finish, on cancel or on failure.
     */
    private ProgressDialog mProgressDialog;

    private MyApplication myApplication;

    /**
     * Slot currently being filled. Click handlers set it before any permission request or picker
     * launch. onActivityResult reads it to pick the file name and views, and onSaveInstanceState
     * keeps it, so a recreated activity still targets the same slot.
     */
    private int mIndex;
    /**
     * Image file base names, one per active slot, in slot order. Its size equals week, which can
     * be below 47, so indexes from week upward have no entry. The same name is used for the JPEG
     * in the private images directory.
     */
    private ArrayList<String> mImageNames;
    /**
     * Week labels per active slot, shown on the slot and passed as the title to the photo viewer.
     */
    private ArrayList<String> mWeekStrings;
    /**
     * File URI the camera writes into. takePhoto sets it, onActivityResult copies from it, and it
     * survives recreation through the saved state.
     */
    private Uri mCameraImageUri;
    /**
     * Picasso thumbnail transformation for the circle views, created once in onCreate and reused
     * for every load.
     */
    private Transformation mTransformation;

    /**
     * Number of active slots, set by updateMyJourney. The scroll runnable in onCreate uses it to
     * open the screen at the latest week.
     */
    private int week;

    /**
     * Order matters here. Saved state is restored before anything reads mIndex, the five view
     * lists are built before updateMyJourney indexes them, and EventBus registration comes last,
     * after the views the subscribers touch exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_journey);

        myApplication = (MyApplication) getApplication();
        mImageNames = new ArrayList<>();
        mWeekStrings = new ArrayList<>();
        mIndex = 0;
        // Remade while the camera or the picker was open (a rotation, reclaimed memory): the
        // slot being filled and the camera's file come back from onSaveInstanceState.
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("index");
            mCameraImageUri = savedInstanceState.getParcelable("camera_image_uri");
        }
        // Scales a bitmap so its longer side becomes 96 px, keeping the aspect ratio. For example,
        // 400×300 becomes 96×72 (96 × 300/400), 300×400 becomes 72×96, and a square 200×200 takes
        // the else branch and becomes 96×96.
        mTransformation = new Transformation() {
            private int maxWidth = 96;
            private int maxHeight = 96;

            @Override
            public Bitmap transform(Bitmap source) {
                // Bitmaps already within 96×96 pass through unscaled (80×60 stays 80×60), so
                // nothing is ever upscaled.
                if (source.getHeight() <= maxHeight && source.getWidth() <= maxWidth) {
                    return source;
                }

                int targetWidth;
                int targetHeight;

                if (source.getWidth() > source.getHeight()) {
                    targetWidth = maxWidth;
                    targetHeight = (int) (targetWidth * ((double) source.getHeight() / (double) source.getWidth()));
                } else {
                    targetHeight = maxHeight;
                    targetWidth = (int) (targetHeight * ((double) source.getWidth() / (double) source.getHeight()));
                }

                // The false argument turns off bilinear filtering during the scale.
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);

                // Picasso's transformation contract requires the input to be recycled when a
                // different bitmap is returned.
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }

                return result;
            }

            @Override
            public String key() {
                // Becomes part of Picasso's cache key, so thumbnails made at another size are not
                // mixed up with these. It must change whenever maxWidth or maxHeight does.
                return maxWidth + "x" + maxHeight;
            }
        };

        //connect the views and layouts
        mCloseImageView = (ImageView) findViewById(R.id.close);
        mGenerateVideoLayout = (LinearLayout) findViewById(R.id.generate_video);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Each numbered view is looked up by its own id. The lists below rely on layout_N,
        // text_view_N, photo_N, photo_holder_N and week_N all belonging to the same week N.
        mLayout1 = (RelativeLayout) findViewById(R.id.layout_1);
        mLayout2 = (RelativeLayout) findViewById(R.id.layout_2);
        mLayout3 = (RelativeLayout) findViewById(R.id.layout_3);
        mLayout4 = (RelativeLayout) findViewById(R.id.layout_4);
        mLayout5 = (RelativeLayout) findViewById(R.id.layout_5);
        mLayout6 = (RelativeLayout) findViewById(R.id.layout_6);
        mLayout7 = (RelativeLayout) findViewById(R.id.layout_7);
        mLayout8 = (RelativeLayout) findViewById(R.id.layout_8);
        mLayout9 = (RelativeLayout) findViewById(R.id.layout_9);
        mLayout10 = (RelativeLayout) findViewById(R.id.layout_10);
        mLayout11 = (RelativeLayout) findViewById(R.id.layout_11);
        mLayout12 = (RelativeLayout) findViewById(R.id.layout_12);
        mLayout13 = (RelativeLayout) findViewById(R.id.layout_13);
        mLayout14 = (RelativeLayout) findViewById(R.id.layout_14);
        mLayout15 = (RelativeLayout) findViewById(R.id.layout_15);
        mLayout16 = (RelativeLayout) findViewById(R.id.layout_16);
        mLayout17 = (RelativeLayout) findViewById(R.id.layout_17);
        mLayout18 = (RelativeLayout) findViewById(R.id.layout_18);
        mLayout19 = (RelativeLayout) findViewById(R.id.layout_19);
        mLayout20 = (RelativeLayout) findViewById(R.id.layout_20);
        mLayout21 = (RelativeLayout) findViewById(R.id.layout_21);
        mLayout22 = (RelativeLayout) findViewById(R.id.layout_22);
        mLayout23 = (RelativeLayout) findViewById(R.id.layout_23);
        mLayout24 = (RelativeLayout) findViewById(R.id.layout_24);
        mLayout25 = (RelativeLayout) findViewById(R.id.layout_25);
        mLayout26 = (RelativeLayout) findViewById(R.id.layout_26);
        mLayout27 = (RelativeLayout) findViewById(R.id.layout_27);
        mLayout28 = (RelativeLayout) findViewById(R.id.layout_28);
        mLayout29 = (RelativeLayout) findViewById(R.id.layout_29);
        mLayout30 = (RelativeLayout) findViewById(R.id.layout_30);
        mLayout31 = (RelativeLayout) findViewById(R.id.layout_31);
        mLayout32 = (RelativeLayout) findViewById(R.id.layout_32);
        mLayout33 = (RelativeLayout) findViewById(R.id.layout_33);
        mLayout34 = (RelativeLayout) findViewById(R.id.layout_34);
        mLayout35 = (RelativeLayout) findViewById(R.id.layout_35);
        mLayout36 = (RelativeLayout) findViewById(R.id.layout_36);
        mLayout37 = (RelativeLayout) findViewById(R.id.layout_37);
        mLayout38 = (RelativeLayout) findViewById(R.id.layout_38);
        mLayout39 = (RelativeLayout) findViewById(R.id.layout_39);
        mLayout40 = (RelativeLayout) findViewById(R.id.layout_40);
        mLayout41 = (RelativeLayout) findViewById(R.id.layout_41);
        mLayout42 = (RelativeLayout) findViewById(R.id.layout_42);
        mLayout43 = (RelativeLayout) findViewById(R.id.layout_43);
        mLayout44 = (RelativeLayout) findViewById(R.id.layout_44);
        mLayout45 = (RelativeLayout) findViewById(R.id.layout_45);
        mLayout46 = (RelativeLayout) findViewById(R.id.layout_46);
        mLayout47 = (RelativeLayout) findViewById(R.id.layout_47);
        mTextView1 = (TextView) findViewById(R.id.text_view_1);
        mTextView2 = (TextView) findViewById(R.id.text_view_2);
        mTextView3 = (TextView) findViewById(R.id.text_view_3);
        mTextView4 = (TextView) findViewById(R.id.text_view_4);
        mTextView5 = (TextView) findViewById(R.id.text_view_5);
        mTextView6 = (TextView) findViewById(R.id.text_view_6);
        mTextView7 = (TextView) findViewById(R.id.text_view_7);
        mTextView8 = (TextView) findViewById(R.id.text_view_8);
        mTextView9 = (TextView) findViewById(R.id.text_view_9);
        mTextView10 = (TextView) findViewById(R.id.text_view_10);
        mTextView11 = (TextView) findViewById(R.id.text_view_11);
        mTextView12 = (TextView) findViewById(R.id.text_view_12);
        mTextView13 = (TextView) findViewById(R.id.text_view_13);
        mTextView14 = (TextView) findViewById(R.id.text_view_14);
        mTextView15 = (TextView) findViewById(R.id.text_view_15);
        mTextView16 = (TextView) findViewById(R.id.text_view_16);
        mTextView17 = (TextView) findViewById(R.id.text_view_17);
        mTextView18 = (TextView) findViewById(R.id.text_view_18);
        mTextView19 = (TextView) findViewById(R.id.text_view_19);
        mTextView20 = (TextView) findViewById(R.id.text_view_20);
        mTextView21 = (TextView) findViewById(R.id.text_view_21);
        mTextView22 = (TextView) findViewById(R.id.text_view_22);
        mTextView23 = (TextView) findViewById(R.id.text_view_23);
        mTextView24 = (TextView) findViewById(R.id.text_view_24);
        mTextView25 = (TextView) findViewById(R.id.text_view_25);
        mTextView26 = (TextView) findViewById(R.id.text_view_26);
        mTextView27 = (TextView) findViewById(R.id.text_view_27);
        mTextView28 = (TextView) findViewById(R.id.text_view_28);
        mTextView29 = (TextView) findViewById(R.id.text_view_29);
        mTextView30 = (TextView) findViewById(R.id.text_view_30);
        mTextView31 = (TextView) findViewById(R.id.text_view_31);
        mTextView32 = (TextView) findViewById(R.id.text_view_32);
        mTextView33 = (TextView) findViewById(R.id.text_view_33);
        mTextView34 = (TextView) findViewById(R.id.text_view_34);
        mTextView35 = (TextView) findViewById(R.id.text_view_35);
        mTextView36 = (TextView) findViewById(R.id.text_view_36);
        mTextView37 = (TextView) findViewById(R.id.text_view_37);
        mTextView38 = (TextView) findViewById(R.id.text_view_38);
        mTextView39 = (TextView) findViewById(R.id.text_view_39);
        mTextView40 = (TextView) findViewById(R.id.text_view_40);
        mTextView41 = (TextView) findViewById(R.id.text_view_41);
        mTextView42 = (TextView) findViewById(R.id.text_view_42);
        mTextView43 = (TextView) findViewById(R.id.text_view_43);
        mTextView44 = (TextView) findViewById(R.id.text_view_44);
        mTextView45 = (TextView) findViewById(R.id.text_view_45);
        mTextView46 = (TextView) findViewById(R.id.text_view_46);
        mTextView47 = (TextView) findViewById(R.id.text_view_47);
        mPhotoCircleImageView1 = (CircleImageView) findViewById(R.id.photo_1);
        mPhotoCircleImageView2 = (CircleImageView) findViewById(R.id.photo_2);
        mPhotoCircleImageView3 = (CircleImageView) findViewById(R.id.photo_3);
        mPhotoCircleImageView4 = (CircleImageView) findViewById(R.id.photo_4);
        mPhotoCircleImageView5 = (CircleImageView) findViewById(R.id.photo_5);
        mPhotoCircleImageView6 = (CircleImageView) findViewById(R.id.photo_6);
        mPhotoCircleImageView7 = (CircleImageView) findViewById(R.id.photo_7);
        mPhotoCircleImageView8 = (CircleImageView) findViewById(R.id.photo_8);
        mPhotoCircleImageView9 = (CircleImageView) findViewById(R.id.photo_9);
        mPhotoCircleImageView10 = (CircleImageView) findViewById(R.id.photo_10);
        mPhotoCircleImageView11 = (CircleImageView) findViewById(R.id.photo_11);
        mPhotoCircleImageView12 = (CircleImageView) findViewById(R.id.photo_12);
        mPhotoCircleImageView13 = (CircleImageView) findViewById(R.id.photo_13);
        mPhotoCircleImageView14 = (CircleImageView) findViewById(R.id.photo_14);
        mPhotoCircleImageView15 = (CircleImageView) findViewById(R.id.photo_15);
        mPhotoCircleImageView16 = (CircleImageView) findViewById(R.id.photo_16);
        mPhotoCircleImageView17 = (CircleImageView) findViewById(R.id.photo_17);
        mPhotoCircleImageView18 = (CircleImageView) findViewById(R.id.photo_18);
        mPhotoCircleImageView19 = (CircleImageView) findViewById(R.id.photo_19);
        mPhotoCircleImageView20 = (CircleImageView) findViewById(R.id.photo_20);
        mPhotoCircleImageView21 = (CircleImageView) findViewById(R.id.photo_21);
        mPhotoCircleImageView22 = (CircleImageView) findViewById(R.id.photo_22);
        mPhotoCircleImageView23 = (CircleImageView) findViewById(R.id.photo_23);
        mPhotoCircleImageView24 = (CircleImageView) findViewById(R.id.photo_24);
        mPhotoCircleImageView25 = (CircleImageView) findViewById(R.id.photo_25);
        mPhotoCircleImageView26 = (CircleImageView) findViewById(R.id.photo_26);
        mPhotoCircleImageView27 = (CircleImageView) findViewById(R.id.photo_27);
        mPhotoCircleImageView28 = (CircleImageView) findViewById(R.id.photo_28);
        mPhotoCircleImageView29 = (CircleImageView) findViewById(R.id.photo_29);
        mPhotoCircleImageView30 = (CircleImageView) findViewById(R.id.photo_30);
        mPhotoCircleImageView31 = (CircleImageView) findViewById(R.id.photo_31);
        mPhotoCircleImageView32 = (CircleImageView) findViewById(R.id.photo_32);
        mPhotoCircleImageView33 = (CircleImageView) findViewById(R.id.photo_33);
        mPhotoCircleImageView34 = (CircleImageView) findViewById(R.id.photo_34);
        mPhotoCircleImageView35 = (CircleImageView) findViewById(R.id.photo_35);
        mPhotoCircleImageView36 = (CircleImageView) findViewById(R.id.photo_36);
        mPhotoCircleImageView37 = (CircleImageView) findViewById(R.id.photo_37);
        mPhotoCircleImageView38 = (CircleImageView) findViewById(R.id.photo_38);
        mPhotoCircleImageView39 = (CircleImageView) findViewById(R.id.photo_39);
        mPhotoCircleImageView40 = (CircleImageView) findViewById(R.id.photo_40);
        mPhotoCircleImageView41 = (CircleImageView) findViewById(R.id.photo_41);
        mPhotoCircleImageView42 = (CircleImageView) findViewById(R.id.photo_42);
        mPhotoCircleImageView43 = (CircleImageView) findViewById(R.id.photo_43);
        mPhotoCircleImageView44 = (CircleImageView) findViewById(R.id.photo_44);
        mPhotoCircleImageView45 = (CircleImageView) findViewById(R.id.photo_45);
        mPhotoCircleImageView46 = (CircleImageView) findViewById(R.id.photo_46);
        mPhotoCircleImageView47 = (CircleImageView) findViewById(R.id.photo_47);
        mPhotoHolderImageView1 = (ImageView) findViewById(R.id.photo_holder_1);
        mPhotoHolderImageView2 = (ImageView) findViewById(R.id.photo_holder_2);
        mPhotoHolderImageView3 = (ImageView) findViewById(R.id.photo_holder_3);
        mPhotoHolderImageView4 = (ImageView) findViewById(R.id.photo_holder_4);
        mPhotoHolderImageView5 = (ImageView) findViewById(R.id.photo_holder_5);
        mPhotoHolderImageView6 = (ImageView) findViewById(R.id.photo_holder_6);
        mPhotoHolderImageView7 = (ImageView) findViewById(R.id.photo_holder_7);
        mPhotoHolderImageView8 = (ImageView) findViewById(R.id.photo_holder_8);
        mPhotoHolderImageView9 = (ImageView) findViewById(R.id.photo_holder_9);
        mPhotoHolderImageView10 = (ImageView) findViewById(R.id.photo_holder_10);
        mPhotoHolderImageView11 = (ImageView) findViewById(R.id.photo_holder_11);
        mPhotoHolderImageView12 = (ImageView) findViewById(R.id.photo_holder_12);
        mPhotoHolderImageView13 = (ImageView) findViewById(R.id.photo_holder_13);
        mPhotoHolderImageView14 = (ImageView) findViewById(R.id.photo_holder_14);
        mPhotoHolderImageView15 = (ImageView) findViewById(R.id.photo_holder_15);
        mPhotoHolderImageView16 = (ImageView) findViewById(R.id.photo_holder_16);
        mPhotoHolderImageView17 = (ImageView) findViewById(R.id.photo_holder_17);
        mPhotoHolderImageView18 = (ImageView) findViewById(R.id.photo_holder_18);
        mPhotoHolderImageView19 = (ImageView) findViewById(R.id.photo_holder_19);
        mPhotoHolderImageView20 = (ImageView) findViewById(R.id.photo_holder_20);
        mPhotoHolderImageView21 = (ImageView) findViewById(R.id.photo_holder_21);
        mPhotoHolderImageView22 = (ImageView) findViewById(R.id.photo_holder_22);
        mPhotoHolderImageView23 = (ImageView) findViewById(R.id.photo_holder_23);
        mPhotoHolderImageView24 = (ImageView) findViewById(R.id.photo_holder_24);
        mPhotoHolderImageView25 = (ImageView) findViewById(R.id.photo_holder_25);
        mPhotoHolderImageView26 = (ImageView) findViewById(R.id.photo_holder_26);
        mPhotoHolderImageView27 = (ImageView) findViewById(R.id.photo_holder_27);
        mPhotoHolderImageView28 = (ImageView) findViewById(R.id.photo_holder_28);
        mPhotoHolderImageView29 = (ImageView) findViewById(R.id.photo_holder_29);
        mPhotoHolderImageView30 = (ImageView) findViewById(R.id.photo_holder_30);
        mPhotoHolderImageView31 = (ImageView) findViewById(R.id.photo_holder_31);
        mPhotoHolderImageView32 = (ImageView) findViewById(R.id.photo_holder_32);
        mPhotoHolderImageView33 = (ImageView) findViewById(R.id.photo_holder_33);
        mPhotoHolderImageView34 = (ImageView) findViewById(R.id.photo_holder_34);
        mPhotoHolderImageView35 = (ImageView) findViewById(R.id.photo_holder_35);
        mPhotoHolderImageView36 = (ImageView) findViewById(R.id.photo_holder_36);
        mPhotoHolderImageView37 = (ImageView) findViewById(R.id.photo_holder_37);
        mPhotoHolderImageView38 = (ImageView) findViewById(R.id.photo_holder_38);
        mPhotoHolderImageView39 = (ImageView) findViewById(R.id.photo_holder_39);
        mPhotoHolderImageView40 = (ImageView) findViewById(R.id.photo_holder_40);
        mPhotoHolderImageView41 = (ImageView) findViewById(R.id.photo_holder_41);
        mPhotoHolderImageView42 = (ImageView) findViewById(R.id.photo_holder_42);
        mPhotoHolderImageView43 = (ImageView) findViewById(R.id.photo_holder_43);
        mPhotoHolderImageView44 = (ImageView) findViewById(R.id.photo_holder_44);
        mPhotoHolderImageView45 = (ImageView) findViewById(R.id.photo_holder_45);
        mPhotoHolderImageView46 = (ImageView) findViewById(R.id.photo_holder_46);
        mPhotoHolderImageView47 = (ImageView) findViewById(R.id.photo_holder_47);
        mWeekTextView1 = (TextView) findViewById(R.id.week_1);
        mWeekTextView2 = (TextView) findViewById(R.id.week_2);
        mWeekTextView3 = (TextView) findViewById(R.id.week_3);
        mWeekTextView4 = (TextView) findViewById(R.id.week_4);
        mWeekTextView5 = (TextView) findViewById(R.id.week_5);
        mWeekTextView6 = (TextView) findViewById(R.id.week_6);
        mWeekTextView7 = (TextView) findViewById(R.id.week_7);
        mWeekTextView8 = (TextView) findViewById(R.id.week_8);
        mWeekTextView9 = (TextView) findViewById(R.id.week_9);
        mWeekTextView10 = (TextView) findViewById(R.id.week_10);
        mWeekTextView11 = (TextView) findViewById(R.id.week_11);
        mWeekTextView12 = (TextView) findViewById(R.id.week_12);
        mWeekTextView13 = (TextView) findViewById(R.id.week_13);
        mWeekTextView14 = (TextView) findViewById(R.id.week_14);
        mWeekTextView15 = (TextView) findViewById(R.id.week_15);
        mWeekTextView16 = (TextView) findViewById(R.id.week_16);
        mWeekTextView17 = (TextView) findViewById(R.id.week_17);
        mWeekTextView18 = (TextView) findViewById(R.id.week_18);
        mWeekTextView19 = (TextView) findViewById(R.id.week_19);
        mWeekTextView20 = (TextView) findViewById(R.id.week_20);
        mWeekTextView21 = (TextView) findViewById(R.id.week_21);
        mWeekTextView22 = (TextView) findViewById(R.id.week_22);
        mWeekTextView23 = (TextView) findViewById(R.id.week_23);
        mWeekTextView24 = (TextView) findViewById(R.id.week_24);
        mWeekTextView25 = (TextView) findViewById(R.id.week_25);
        mWeekTextView26 = (TextView) findViewById(R.id.week_26);
        mWeekTextView27 = (TextView) findViewById(R.id.week_27);
        mWeekTextView28 = (TextView) findViewById(R.id.week_28);
        mWeekTextView29 = (TextView) findViewById(R.id.week_29);
        mWeekTextView30 = (TextView) findViewById(R.id.week_30);
        mWeekTextView31 = (TextView) findViewById(R.id.week_31);
        mWeekTextView32 = (TextView) findViewById(R.id.week_32);
        mWeekTextView33 = (TextView) findViewById(R.id.week_33);
        mWeekTextView34 = (TextView) findViewById(R.id.week_34);
        mWeekTextView35 = (TextView) findViewById(R.id.week_35);
        mWeekTextView36 = (TextView) findViewById(R.id.week_36);
        mWeekTextView37 = (TextView) findViewById(R.id.week_37);
        mWeekTextView38 = (TextView) findViewById(R.id.week_38);
        mWeekTextView39 = (TextView) findViewById(R.id.week_39);
        mWeekTextView40 = (TextView) findViewById(R.id.week_40);
        mWeekTextView41 = (TextView) findViewById(R.id.week_41);
        mWeekTextView42 = (TextView) findViewById(R.id.week_42);
        mWeekTextView43 = (TextView) findViewById(R.id.week_43);
        mWeekTextView44 = (TextView) findViewById(R.id.week_44);
        mWeekTextView45 = (TextView) findViewById(R.id.week_45);
        mWeekTextView46 = (TextView) findViewById(R.id.week_46);
        mWeekTextView47 = (TextView) findViewById(R.id.week_47);

        //add the layouts in array list
        mLayouts = new ArrayList<>();
        // Insertion order is the slot index: layout_1 goes in at 0. Reordering any of these five
        // blocks would make a slot's photo, label and click target disagree.
        mLayouts.add(mLayout1);
        mLayouts.add(mLayout2);
        mLayouts.add(mLayout3);
        mLayouts.add(mLayout4);
        mLayouts.add(mLayout5);
        mLayouts.add(mLayout6);
        mLayouts.add(mLayout7);
        mLayouts.add(mLayout8);
        mLayouts.add(mLayout9);
        mLayouts.add(mLayout10);
        mLayouts.add(mLayout11);
        mLayouts.add(mLayout12);
        mLayouts.add(mLayout13);
        mLayouts.add(mLayout14);
        mLayouts.add(mLayout15);
        mLayouts.add(mLayout16);
        mLayouts.add(mLayout17);
        mLayouts.add(mLayout18);
        mLayouts.add(mLayout19);
        mLayouts.add(mLayout20);
        mLayouts.add(mLayout21);
        mLayouts.add(mLayout22);
        mLayouts.add(mLayout23);
        mLayouts.add(mLayout24);
        mLayouts.add(mLayout25);
        mLayouts.add(mLayout26);
        mLayouts.add(mLayout27);
        mLayouts.add(mLayout28);
        mLayouts.add(mLayout29);
        mLayouts.add(mLayout30);
        mLayouts.add(mLayout31);
        mLayouts.add(mLayout32);
        mLayouts.add(mLayout33);
        mLayouts.add(mLayout34);
        mLayouts.add(mLayout35);
        mLayouts.add(mLayout36);
        mLayouts.add(mLayout37);
        mLayouts.add(mLayout38);
        mLayouts.add(mLayout39);
        mLayouts.add(mLayout40);
        mLayouts.add(mLayout41);
        mLayouts.add(mLayout42);
        mLayouts.add(mLayout43);
        mLayouts.add(mLayout44);
        mLayouts.add(mLayout45);
        mLayouts.add(mLayout46);
        mLayouts.add(mLayout47);

        //add the text views in array list
        mTextViews = new ArrayList<>();
        mTextViews.add(mTextView1);
        mTextViews.add(mTextView2);
        mTextViews.add(mTextView3);
        mTextViews.add(mTextView4);
        mTextViews.add(mTextView5);
        mTextViews.add(mTextView6);
        mTextViews.add(mTextView7);
        mTextViews.add(mTextView8);
        mTextViews.add(mTextView9);
        mTextViews.add(mTextView10);
        mTextViews.add(mTextView11);
        mTextViews.add(mTextView12);
        mTextViews.add(mTextView13);
        mTextViews.add(mTextView14);
        mTextViews.add(mTextView15);
        mTextViews.add(mTextView16);
        mTextViews.add(mTextView17);
        mTextViews.add(mTextView18);
        mTextViews.add(mTextView19);
        mTextViews.add(mTextView20);
        mTextViews.add(mTextView21);
        mTextViews.add(mTextView22);
        mTextViews.add(mTextView23);
        mTextViews.add(mTextView24);
        mTextViews.add(mTextView25);
        mTextViews.add(mTextView26);
        mTextViews.add(mTextView27);
        mTextViews.add(mTextView28);
        mTextViews.add(mTextView29);
        mTextViews.add(mTextView30);
        mTextViews.add(mTextView31);
        mTextViews.add(mTextView32);
        mTextViews.add(mTextView33);
        mTextViews.add(mTextView34);
        mTextViews.add(mTextView35);
        mTextViews.add(mTextView36);
        mTextViews.add(mTextView37);
        mTextViews.add(mTextView38);
        mTextViews.add(mTextView39);
        mTextViews.add(mTextView40);
        mTextViews.add(mTextView41);
        mTextViews.add(mTextView42);
        mTextViews.add(mTextView43);
        mTextViews.add(mTextView44);
        mTextViews.add(mTextView45);
        mTextViews.add(mTextView46);
        mTextViews.add(mTextView47);

        //add the circular image views in array list
        mPhotoCircleImageViews = new ArrayList<>();
        mPhotoCircleImageViews.add(mPhotoCircleImageView1);
        mPhotoCircleImageViews.add(mPhotoCircleImageView2);
        mPhotoCircleImageViews.add(mPhotoCircleImageView3);
        mPhotoCircleImageViews.add(mPhotoCircleImageView4);
        mPhotoCircleImageViews.add(mPhotoCircleImageView5);
        mPhotoCircleImageViews.add(mPhotoCircleImageView6);
        mPhotoCircleImageViews.add(mPhotoCircleImageView7);
        mPhotoCircleImageViews.add(mPhotoCircleImageView8);
        mPhotoCircleImageViews.add(mPhotoCircleImageView9);
        mPhotoCircleImageViews.add(mPhotoCircleImageView10);
        mPhotoCircleImageViews.add(mPhotoCircleImageView11);
        mPhotoCircleImageViews.add(mPhotoCircleImageView12);
        mPhotoCircleImageViews.add(mPhotoCircleImageView13);
        mPhotoCircleImageViews.add(mPhotoCircleImageView14);
        mPhotoCircleImageViews.add(mPhotoCircleImageView15);
        mPhotoCircleImageViews.add(mPhotoCircleImageView16);
        mPhotoCircleImageViews.add(mPhotoCircleImageView17);
        mPhotoCircleImageViews.add(mPhotoCircleImageView18);
        mPhotoCircleImageViews.add(mPhotoCircleImageView19);
        mPhotoCircleImageViews.add(mPhotoCircleImageView20);
        mPhotoCircleImageViews.add(mPhotoCircleImageView21);
        mPhotoCircleImageViews.add(mPhotoCircleImageView22);
        mPhotoCircleImageViews.add(mPhotoCircleImageView23);
        mPhotoCircleImageViews.add(mPhotoCircleImageView24);
        mPhotoCircleImageViews.add(mPhotoCircleImageView25);
        mPhotoCircleImageViews.add(mPhotoCircleImageView26);
        mPhotoCircleImageViews.add(mPhotoCircleImageView27);
        mPhotoCircleImageViews.add(mPhotoCircleImageView28);
        mPhotoCircleImageViews.add(mPhotoCircleImageView29);
        mPhotoCircleImageViews.add(mPhotoCircleImageView30);
        mPhotoCircleImageViews.add(mPhotoCircleImageView31);
        mPhotoCircleImageViews.add(mPhotoCircleImageView32);
        mPhotoCircleImageViews.add(mPhotoCircleImageView33);
        mPhotoCircleImageViews.add(mPhotoCircleImageView34);
        mPhotoCircleImageViews.add(mPhotoCircleImageView35);
        mPhotoCircleImageViews.add(mPhotoCircleImageView36);
        mPhotoCircleImageViews.add(mPhotoCircleImageView37);
        mPhotoCircleImageViews.add(mPhotoCircleImageView38);
        mPhotoCircleImageViews.add(mPhotoCircleImageView39);
        mPhotoCircleImageViews.add(mPhotoCircleImageView40);
        mPhotoCircleImageViews.add(mPhotoCircleImageView41);
        mPhotoCircleImageViews.add(mPhotoCircleImageView42);
        mPhotoCircleImageViews.add(mPhotoCircleImageView43);
        mPhotoCircleImageViews.add(mPhotoCircleImageView44);
        mPhotoCircleImageViews.add(mPhotoCircleImageView45);
        mPhotoCircleImageViews.add(mPhotoCircleImageView46);
        mPhotoCircleImageViews.add(mPhotoCircleImageView47);

        //add the image views in array list
        mPhotoHolderImageViews = new ArrayList<>();
        mPhotoHolderImageViews.add(mPhotoHolderImageView1);
        mPhotoHolderImageViews.add(mPhotoHolderImageView2);
        mPhotoHolderImageViews.add(mPhotoHolderImageView3);
        mPhotoHolderImageViews.add(mPhotoHolderImageView4);
        mPhotoHolderImageViews.add(mPhotoHolderImageView5);
        mPhotoHolderImageViews.add(mPhotoHolderImageView6);
        mPhotoHolderImageViews.add(mPhotoHolderImageView7);
        mPhotoHolderImageViews.add(mPhotoHolderImageView8);
        mPhotoHolderImageViews.add(mPhotoHolderImageView9);
        mPhotoHolderImageViews.add(mPhotoHolderImageView10);
        mPhotoHolderImageViews.add(mPhotoHolderImageView11);
        mPhotoHolderImageViews.add(mPhotoHolderImageView12);
        mPhotoHolderImageViews.add(mPhotoHolderImageView13);
        mPhotoHolderImageViews.add(mPhotoHolderImageView14);
        mPhotoHolderImageViews.add(mPhotoHolderImageView15);
        mPhotoHolderImageViews.add(mPhotoHolderImageView16);
        mPhotoHolderImageViews.add(mPhotoHolderImageView17);
        mPhotoHolderImageViews.add(mPhotoHolderImageView18);
        mPhotoHolderImageViews.add(mPhotoHolderImageView19);
        mPhotoHolderImageViews.add(mPhotoHolderImageView20);
        mPhotoHolderImageViews.add(mPhotoHolderImageView21);
        mPhotoHolderImageViews.add(mPhotoHolderImageView22);
        mPhotoHolderImageViews.add(mPhotoHolderImageView23);
        mPhotoHolderImageViews.add(mPhotoHolderImageView24);
        mPhotoHolderImageViews.add(mPhotoHolderImageView25);
        mPhotoHolderImageViews.add(mPhotoHolderImageView26);
        mPhotoHolderImageViews.add(mPhotoHolderImageView27);
        mPhotoHolderImageViews.add(mPhotoHolderImageView28);
        mPhotoHolderImageViews.add(mPhotoHolderImageView29);
        mPhotoHolderImageViews.add(mPhotoHolderImageView30);
        mPhotoHolderImageViews.add(mPhotoHolderImageView31);
        mPhotoHolderImageViews.add(mPhotoHolderImageView32);
        mPhotoHolderImageViews.add(mPhotoHolderImageView33);
        mPhotoHolderImageViews.add(mPhotoHolderImageView34);
        mPhotoHolderImageViews.add(mPhotoHolderImageView35);
        mPhotoHolderImageViews.add(mPhotoHolderImageView36);
        mPhotoHolderImageViews.add(mPhotoHolderImageView37);
        mPhotoHolderImageViews.add(mPhotoHolderImageView38);
        mPhotoHolderImageViews.add(mPhotoHolderImageView39);
        mPhotoHolderImageViews.add(mPhotoHolderImageView40);
        mPhotoHolderImageViews.add(mPhotoHolderImageView41);
        mPhotoHolderImageViews.add(mPhotoHolderImageView42);
        mPhotoHolderImageViews.add(mPhotoHolderImageView43);
        mPhotoHolderImageViews.add(mPhotoHolderImageView44);
        mPhotoHolderImageViews.add(mPhotoHolderImageView45);
        mPhotoHolderImageViews.add(mPhotoHolderImageView46);
        mPhotoHolderImageViews.add(mPhotoHolderImageView47);

        //add the text views in array list
        mWeekTextViews = new ArrayList<>();
        mWeekTextViews.add(mWeekTextView1);
        mWeekTextViews.add(mWeekTextView2);
        mWeekTextViews.add(mWeekTextView3);
        mWeekTextViews.add(mWeekTextView4);
        mWeekTextViews.add(mWeekTextView5);
        mWeekTextViews.add(mWeekTextView6);
        mWeekTextViews.add(mWeekTextView7);
        mWeekTextViews.add(mWeekTextView8);
        mWeekTextViews.add(mWeekTextView9);
        mWeekTextViews.add(mWeekTextView10);
        mWeekTextViews.add(mWeekTextView11);
        mWeekTextViews.add(mWeekTextView12);
        mWeekTextViews.add(mWeekTextView13);
        mWeekTextViews.add(mWeekTextView14);
        mWeekTextViews.add(mWeekTextView15);
        mWeekTextViews.add(mWeekTextView16);
        mWeekTextViews.add(mWeekTextView17);
        mWeekTextViews.add(mWeekTextView18);
        mWeekTextViews.add(mWeekTextView19);
        mWeekTextViews.add(mWeekTextView20);
        mWeekTextViews.add(mWeekTextView21);
        mWeekTextViews.add(mWeekTextView22);
        mWeekTextViews.add(mWeekTextView23);
        mWeekTextViews.add(mWeekTextView24);
        mWeekTextViews.add(mWeekTextView25);
        mWeekTextViews.add(mWeekTextView26);
        mWeekTextViews.add(mWeekTextView27);
        mWeekTextViews.add(mWeekTextView28);
        mWeekTextViews.add(mWeekTextView29);
        mWeekTextViews.add(mWeekTextView30);
        mWeekTextViews.add(mWeekTextView31);
        mWeekTextViews.add(mWeekTextView32);
        mWeekTextViews.add(mWeekTextView33);
        mWeekTextViews.add(mWeekTextView34);
        mWeekTextViews.add(mWeekTextView35);
        mWeekTextViews.add(mWeekTextView36);
        mWeekTextViews.add(mWeekTextView37);
        mWeekTextViews.add(mWeekTextView38);
        mWeekTextViews.add(mWeekTextView39);
        mWeekTextViews.add(mWeekTextView40);
        mWeekTextViews.add(mWeekTextView41);
        mWeekTextViews.add(mWeekTextView42);
        mWeekTextViews.add(mWeekTextView43);
        mWeekTextViews.add(mWeekTextView44);
        mWeekTextViews.add(mWeekTextView45);
        mWeekTextViews.add(mWeekTextView46);
        mWeekTextViews.add(mWeekTextView47);

        // Needs the five lists above. It also sets week, which the scroll runnable further down
        // reads.
        updateMyJourney();

        //widgets action
        //close button
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //generate video button
        mGenerateVideoLayout.setActivated(myApplication.getStatus() == 1 ? true : false); //control the enable of this button
        mGenerateVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGenerateVideoLayout.isActivated()) {
                    //ask for EXTERNAL STORAGE permission
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and later the storage permission is checked here. When it is
                        // missing, code 4 lets onRequestPermissionsResult start the video after a
                        // grant; a denial leaves the tap with no effect.
                        if (ContextCompat.checkSelfPermission(MyJourneyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_BEFORE_VIDEO_PERMISSION_REQUEST_CODE);
                        } else {
                            //generate video
                            new GenerateVideoAsync().execute();
                        }
                    } else { //ignore device that below api 23
                        //generate video
                        new GenerateVideoAsync().execute();
                    }
                } else {
                    // Inactive branch: shows a one-button notice that video generation is not
                    // available yet, and its OK button just dismisses it.
                    final Dialog dialog = new Dialog(MyJourneyActivity.this, R.style.MyAlertDialogTheme);
                    Utilities.popUpAlertDialog(dialog, R.drawable.pop_notactivated, getString(R.string.not_activated_yet), getString(R.string.only_generate_video), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // First-visit prompt, shown only for status 1. Both buttons clear the first-view flag, so
        // it appears once. Generate goes the button's way. Skip also clears the first-review
        // flag and posts HandlePopUpEvent, which opens the rating dialog handled by this activity.
        if (myApplication.getStatus() == 1 && myApplication.getIsFirstView()) { //for first time in home page
            final Dialog dialog = new Dialog(MyJourneyActivity.this, R.style.MyAlertDialogTheme);
            Utilities.popUpAlertDialog(dialog, R.drawable.pop_video, getString(R.string.generate_video), getString(R.string.generate_video_content), getString(R.string.generate_video), getString(R.string.skip), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // performClick below runs the generate handler above, including its permission
                    // check. The button is activated at this point, because this prompt requires
                    // status 1.
                    myApplication.setIsFirstView(false);
                    //generate video
                    mGenerateVideoLayout.performClick();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    myApplication.setIsFirstView(false);
                    myApplication.setIsFirstReview(false);
                    // Delivered to onEvent(HandlePopUpEvent) below, since this activity is
                    // registered by the time the user can tap Skip.
                    EventBus.getDefault().post(new HandlePopUpEvent());
                }
            });
        }

        // Posted so it runs after layout, when getTop values are measured; run immediately, every
        // view's top would still be 0. It scrolls to the latest active slot (week 10 targets
        // layout_10 at index 9), and to the first slot when week is 0.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (week > 0) {
                    mScrollView.scrollTo(0, getRelativeTop(mLayouts.get(week - 1)));
                } else {
                    mScrollView.scrollTo(0, getRelativeTop(mLayouts.get(0)));
                }
            }
        });

        //register EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the language kept in MyApplication, so getString calls on
        // this screen resolve in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getLanguage()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("index", mIndex);
        outState.putParcelable("camera_image_uri", mCameraImageUri);
    }

    /**
     * Unregisters from EventBus, pairing the registration at the end of onCreate, so events stop
     * reaching a finished activity. It also cancels outstanding NetWorkWorker requests, such as a
     * feedback submission still in flight.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //unregister EventBus
        EventBus.getDefault().unregister(this);

        //cancel all incomplete network task
        NetWorkWorker.getInstance().cancel();
    }

    /**
     * Keeps slots in sync with other screens. UPDATE reloads the slot's image from storage, and
     * DELETE returns the slot to its empty look with a chooser listener. Any other operation falls
     * to default, including the INSERT that onActivityResult posts and this activity receives
     * itself.
     */
    @Subscribe
    public void onEvent(UpdateMyJourneyPhotoEvent event) {
        Enum.Operation operation = event.getOperation();
        String imageName = event.getImageName();
        int index = event.getIndex();
        switch (operation) {
            case UPDATE:
                loadImageFromStorage(imageName, index);
                break;
            case DELETE:
                // Clearing the circle image and restoring the camera illustration undoes what
                // loadImageFromStorage set on these two views.
                mPhotoCircleImageViews.get(index).setImageDrawable(null);
                mPhotoHolderImageViews.get(index).setImageResource(R.drawable.illustration_photocamera);

                //rebind the listener
                mLayouts.get(index).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // This is the same chooser flow as the empty-slot listener in
                        // updateMyJourney, so a change to one needs the same change in the other.
                        AlertDialog dialog = new AlertDialog.Builder(MyJourneyActivity.this, R.style.MyDialogTheme)
                                .setItems(new CharSequence[]{getString(R.string.photo_library), getString(R.string.take_photo)}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Resolved from the clicked view when an option is chosen,
                                        // before any permission prompt, so the slot is still known
                                        // when the grant or the picker result comes back.
                                        mIndex = mLayouts.indexOf(v);
                                        switch (which) {
                                            // Gallery path: on API 23 and later the storage
                                            // permission comes first, and code 1 resumes
                                            // choosePhotoFromPhotoLibrary after a grant.
                                            case 0: //for photo library
                                                //ask for EXTERNAL STORAGE permission
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (ContextCompat.checkSelfPermission(MyJourneyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                                                    } else {
                                                        //choose photo
                                                        choosePhotoFromPhotoLibrary();
                                                    }
                                                } else { //ignore device that below api 23
                                                    //choose photo
                                                    choosePhotoFromPhotoLibrary();
                                                }
                                                break;
                                            // The camera path asks for two permissions in turn,
                                            // storage then camera. If storage is missing, code 2
                                            // chains to the camera request after the grant; if
                                            // only the camera permission is missing, code 3 is
                                            // requested directly.
                                            case 1: //for camera
                                                //ask for EXTERNAL STORAGE permission
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (ContextCompat.checkSelfPermission(MyJourneyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE);
                                                    } else {
                                                        //ask for CAMERA permission
                                                        if (ContextCompat.checkSelfPermission(MyJourneyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                                                        } else {
                                                            //take photo
                                                            takePhoto();
                                                        }
                                                    }
                                                } else { //ignore device that below api 23
                                                    //take photo
                                                    takePhoto();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    // Cancel does nothing beyond the dialog closing itself, and
                                    // mIndex is left as it was.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        dialog.show();
                        Utilities.setDialogDividerColor(MyJourneyActivity.this, dialog, R.color.colorPrimary);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Rating dialog, opened by the Skip button of the first-visit prompt. Submit sends the star
     * rating and the typed text through NetWorkWorker and dismisses at once, without waiting for
     * the reply. Skip just dismisses.
     */
    @Subscribe
    public void onEvent(HandlePopUpEvent event) {
        final Dialog dialog = new Dialog(MyJourneyActivity.this, R.style.MyAlertDialogTheme);
        // The layout is set before the views are looked up, because rating_bar and edit_text live
        // in it.
        dialog.setContentView(R.layout.alert_dialog_image_title_rate_two_button);
        final RatingBar ratingBar = dialog.findViewById(R.id.rating_bar);
        final EditText editText = dialog.findViewById(R.id.edit_text);
        Utilities.popUpAlertDialog(dialog, R.drawable.pop_survey, getString(R.string.enjoying_the_app), getString(R.string.submit), getString(R.string.skip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float and the cast truncates toward zero, so 3.5 stars are
                // sent as 3.
                int rate = (int) ratingBar.getRating();
                String feedback = editText.getText().toString();
                try {
                    NetWorkWorker.getInstance().getFeedback(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                jsonObject.isNull("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, rate, feedback);
                } catch (Exception e) {
                    // Exceptions thrown while starting the request land here, and the dialog still
                    // closes on the next line.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Acts on RESULT_OK only; a cancelled picker or camera leaves the slot and its listener
     * unchanged. Both request types copy the image into private storage under the slot's name and
     * then show it from there, so the load has to follow the save. Afterwards an INSERT event
     * tells other subscribers that the slot now has a photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The gallery returns the chosen image's URI in data.
                case REQUEST_PICK_IMAGE:
                    //update the photo to internal storage
                    saveToInternalStorage(data.getData(), mImageNames.get(mIndex));
                    //load the photo from internal storage
                    loadImageFromStorage(mImageNames.get(mIndex), mIndex);
                    break;
                // With EXTRA_OUTPUT the camera writes to the file in mCameraImageUri, so the path
                // comes from the field. The field is restored from saved state if the activity was
                // recreated in the meantime.
                case REQUEST_CAMERA:
                    saveToInternalStorage(mCameraImageUri, mImageNames.get(mIndex));
                    loadImageFromStorage(mImageNames.get(mIndex), mIndex);
                    break;
                default:
                    break;
            }
            //notify the My Journey
            EventBus.getDefault().post(new UpdateMyJourneyPhotoEvent(Enum.Operation.INSERT, mImageNames.get(mIndex), mIndex));

            //update the listener, click to view photo page
            mLayouts.get(mIndex).setOnClickListener(new View.OnClickListener() {
                // Swapped in because the slot now has a photo. It is the same viewer listener that
                // updateMyJourney gives to filled slots.
                @Override
                public void onClick(View v) {
                    mIndex = mLayouts.indexOf(v);

                    //update the listener of the layout, click to view photo page
                    Intent intent = new Intent(MyJourneyActivity.this, ViewMyJourneyPhotoActivity.class);
                    intent.putExtra("title", mWeekStrings.get(mIndex));
                    intent.putExtra("image_name", mImageNames.get(mIndex));
                    intent.putExtra("index", mIndex);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reads grantResults[0] only, as each request above asks for a single permission. A denial, or
     * an empty result as when the prompt is interrupted, does nothing. A storage-then-camera flow
     * passes through here twice: code 2 issues the camera request and code 3 takes the photo.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                    //choose photo
                    choosePhotoFromPhotoLibrary();
                    break;
                case EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE:
                    //ask for CAMERA permission
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                    break;
                case CAMERA_PERMISSION_REQUEST_CODE:
                    //take photo
                    takePhoto();
                    break;
                case EXTERNAL_STORAGE_BEFORE_VIDEO_PERMISSION_REQUEST_CODE:
                    //generate video
                    new GenerateVideoAsync().execute();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the recording off the main thread behind a cancellable progress dialog. doInBackground
     * returns the video, music and ending-page files in that order. onPostExecute deletes the two
     * temporary files and opens the player on the video, while onCancelled deletes all three.
     */
    class GenerateVideoAsync extends AsyncTask<Void, Integer, File[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh dialog for each run, stored in the field so the other callbacks of this task
            // can update and dismiss it.
            mProgressDialog = new ProgressDialog(MyJourneyActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(getString(R.string.generating_video));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            // null hides the current/max counter, leaving just the percentage.
            mProgressDialog.setProgressNumberFormat(null);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgressDialog.dismiss();
                            // cancel(true) also interrupts the worker thread. Both recording loops
                            // check isCancelled and stop at the next frame, after which
                            // onCancelled runs instead of onPostExecute.
                            cancel(true);
                        }
                    });
            mProgressDialog.show();
            Utilities.setDialogDividerColor(MyJourneyActivity.this, mProgressDialog, R.color.colorPrimary);
        }

        @Override
        protected File[] doInBackground(Void... params) {
            // The music and the ending page are copied from raw resources into files first,
            // because the grabber and BitmapFactory read them here through File paths and streams.
            File videoFile = getOutputVideoFile();
            File audioFile = getOutputAudioFile();
            File imageFile = getOutputEndingPageImage();

            int index = 0;
            int next = 1;
            try {
                // The music file is the audio source, and its channel count and sample rate
                // configure the recorder's audio stream.
                FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(audioFile);
                grabber.start();

                // Output frames are 608 pixels wide and 1080 high.
                FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(videoFile, 608, 1080, grabber.getAudioChannels());
                // MPEG-4 Part 2 by name: codec numbers differ between FFmpeg versions (13 is raw
                // video in later ones, which mp4 cannot hold).
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
                recorder.setFrameRate(FRAME_RATE);
                recorder.setSampleRate(grabber.getSampleRate());
                recorder.setFormat("mp4");
                recorder.setVideoQuality(0);
                // The settings above have to be made before start, which opens the output with
                // them.
                recorder.start();

                // One pass per slot name, plus one more for the ending page. With 3 names, indexes
                // 0 to 2 show photos and index 3 shows the ending image.
                while (index < mImageNames.size() + 1 && !isCancelled()) {
                    Frame videoFrame, audioFrame;
                    // each shown image lasts PER_IMAGE_SECOND seconds; the background music is looped under it
                    while (recorder.getTimestamp() <= next * PER_IMAGE_SECOND * 1000000L && !isCancelled()) {

                        // Percentage done. The denominator is the planned length divided by 100:
                        // (n + 1) slots × 3 s × 10,000 µs. The term (index − next + 1) × 3 s adds
                        // a span for each slot skipped for lack of a photo, so skipped slots count
                        // as finished. With 3 names, all present, at a recorder time of 4.5 s the
                        // result is 4,500,000 / 120,000 = 37.
                        publishProgress((int) ((recorder.getTimestamp() + (index - next + 1) * PER_IMAGE_SECOND * 1000000L) / ((mImageNames.size() + 1) * PER_IMAGE_SECOND * 10000L)));

                        // Photo slots decode their stored file, and the extra last pass uses the
                        // ending page.
                        if (index < mImageNames.size()) {
                            videoFrame = convertFileToFrame(getImageFileFromName(mImageNames.get(index)));
                        } else {
                            videoFrame = convertFileToFrame(imageFile);
                        }

                        // One audio frame is pulled per video frame. At the end of the music
                        // grabFrame returns null and restart rewinds the file, so the music loops
                        // under long videos.
                        audioFrame = grabber.grabFrame();

                        if (audioFrame == null) {
                            grabber.restart();
                        }

                        // A null frame, as for a slot with no stored photo, ends this slot's inner
                        // loop without recording video. Because isExistImage is false below, next
                        // is not advanced, and the following photo takes over the same time span.
                        if (videoFrame == null) {
                            break;
                        }

                        // When the audio clock runs ahead, the recorder jumps to it so both
                        // streams stay aligned. This also brings the end of a photo's span sooner.
                        if (grabber.getTimestamp() > recorder.getTimestamp()) {
                            recorder.setTimestamp(grabber.getTimestamp());
                        }
                        // No audio at the music's end: a null frame would make the recorder end
                        // its video stream, and every later frame would fail.
                        if (audioFrame != null) {
                            recorder.record(audioFrame);
                        }
                        recorder.record(videoFrame);
                    }
                    // next advances after a slot that had a photo, and after the ending page.
                    // Example with names a, b, c and b missing: a plays to 3 s, b is skipped, c
                    // plays to 6 s, and the ending page plays to 9 s.
                    if (index < mImageNames.size()) {
                        if (isExistImage(mImageNames.get(index))) {
                            next += 1;
                        }
                    } else {
                        next += 1;
                    }
                    index += 1;
                }

                // Reached after normal completion, or after a cancellation that exited the loops.
                // Stopping the recorder finishes the mp4, and stopping the grabber releases the
                // music file.
                recorder.stop();
                grabber.stop();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed recording ends as a cancelled one: onCancelled deletes its files, and
                // no player opens on a missing or half-written video.
                cancel(false);
            }
            // Returned even when cancelled or failed, because onCancelled receives this array and
            // deletes its files.
            return new File[]{videoFile, audioFile, imageFile};
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the 0 to 100 percentage computed in doInBackground.
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File[] result) {
            super.onPostExecute(result);
            // Deletes the temporary music copy and the ending page. The video stays in place, and
            // the player gets its absolute path.
            result[1].delete();
            result[2].delete();

            mProgressDialog.dismiss();
            Intent intent = new Intent(MyJourneyActivity.this, ViewVideoActivity.class);
            intent.putExtra("file_path", result[0].getAbsolutePath());
            startActivity(intent);
        }

        @Override
        protected void onCancelled(File[] result) {
            super.onCancelled(result);
            // AsyncTask calls this instead of onPostExecute, passing doInBackground's return
            // value. A cancelled or failed run deletes all three files, including the partly
            // written video.
            mProgressDialog.dismiss();
            for (int i = 0; i < result.length; i++) {
                result[i].delete();
            }
        }
    }

    /**
     * Sets week, fills mImageNames and mWeekStrings in slot order, and gives each active slot its
     * listener. For example, status 1 with 40 pregnancy weeks and 10 baby weeks gives min(47, 50)
     * = 47 slots: slots 0 to 39 are named for pregnancy weeks 1 to 40, and slots 40 to 46 for baby
     * weeks 1 to 7. Any other status with 12 pregnancy weeks gives 12 slots.
     */
    private void updateMyJourney() {
        //get the current week of pregnant
        int weekOfPregnant = myApplication.getWeekOfPregnant();
        //get the current week of baby
        int weekOfBaby = myApplication.getWeekOfBaby();

        //calculate the total weeks needed to update
        week = myApplication.getStatus() == 1 ? Math.min(47, weekOfBaby + weekOfPregnant) : Math.min(47, weekOfPregnant);

        // Slots from week up to 46 are not touched here: they keep their layout defaults and get
        // no click listener.
        for (int i = 0; i < week; i++) {
            String imageName;
            //change the image name
            if (i >= weekOfPregnant) {
                // Baby slots count from 1 again, so with 40 pregnancy weeks slot 40 becomes baby
                // week 1.
                imageName = String.format(MyApplication.getBabyImageStandardName(), i - weekOfPregnant + 1);
            } else {
                imageName = String.format(MyApplication.getPregnantImageStandardName(), i + 1);
            }
            // Appended in slot order, so mImageNames.get(i) belongs to mLayouts.get(i).
            mImageNames.add(imageName);

            String weekString;
            //show the week number
            if (i >= weekOfPregnant) {
                weekString = String.format(getString(R.string.week), i - weekOfPregnant + 1);
                // setVisibility is called in this branch alone, so the extra text view is shown
                // for baby weeks.
                mTextViews.get(i).setVisibility(View.VISIBLE);
            } else {
                weekString = String.format(getString(R.string.week), i + 1);
            }
            mWeekStrings.add(weekString);
            mWeekTextViews.get(i).setText(mWeekStrings.get(i));

            // Whether a photo is stored decides the listener: filled slots open the viewer, and
            // empty ones open the gallery/camera chooser.
            if (isExistImage(imageName)) {
                //load the image
                loadImageFromStorage(imageName, i);

                //update the listener of the layout, click to view photo page
                mLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rereads the index from the clicked view and keeps it in mIndex, then
                        // starts the viewer with the slot's label, file name and index.
                        mIndex = mLayouts.indexOf(v);
                        Intent intent = new Intent(MyJourneyActivity.this, ViewMyJourneyPhotoActivity.class);
                        intent.putExtra("title", mWeekStrings.get(mIndex));
                        intent.putExtra("image_name", mImageNames.get(mIndex));
                        intent.putExtra("index", mIndex);
                        startActivity(intent);
                    }
                });
            } else {
                //update the listener of the layout, click to take photo
                mLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AlertDialog dialog = new AlertDialog.Builder(MyJourneyActivity.this, R.style.MyDialogTheme)
                                .setItems(new CharSequence[]{getString(R.string.photo_library), getString(R.string.take_photo)}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stored before any permission prompt, so the flow that
                                        // resumes after a grant still fills this slot.
                                        mIndex = mLayouts.indexOf(v);
                                        switch (which) {
                                            case 0: //for photo library
                                                //ask for EXTERNAL STORAGE permission
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (ContextCompat.checkSelfPermission(MyJourneyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                                                    } else {
                                                        //choose photo
                                                        choosePhotoFromPhotoLibrary();
                                                    }
                                                } else { //ignore device that below api 23
                                                    //choose photo
                                                    choosePhotoFromPhotoLibrary();
                                                }
                                                break;
                                            case 1: //for camera
                                                //ask for EXTERNAL STORAGE permission
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (ContextCompat.checkSelfPermission(MyJourneyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE);
                                                    } else {
                                                        //ask for CAMERA permission
                                                        if (ContextCompat.checkSelfPermission(MyJourneyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                                                        } else {
                                                            //take photo
                                                            takePhoto();
                                                        }
                                                    }
                                                } else { //ignore device that below api 23
                                                    //take photo
                                                    takePhoto();
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).create();
                        dialog.show();
                        Utilities.setDialogDividerColor(MyJourneyActivity.this, dialog, R.color.colorPrimary);
                    }
                });
            }
        }
    }

    /**
     * Opens any app that can return an image, with an empty chooser title. The result comes back
     * under REQUEST_PICK_IMAGE, and saveToInternalStorage then turns the returned URI into a file
     * path through Utilities.getPath and reads that file.
     */
    private void choosePhotoFromPhotoLibrary() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, ""), REQUEST_PICK_IMAGE);
    }

    /**
     * The output file URI is kept in mCameraImageUri before launch, since onActivityResult copies
     * the photo from that file rather than from returned data.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraImageUri = Uri.fromFile(getOutputMediaFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
        startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CAMERA);
    }

    /**
     * Camera target in the HA_Obstetric directory of external storage, named IMG_ plus a
     * yyyyMMdd_HHmmss timestamp. Returns null when the directory is missing and cannot be created.
     * Two calls within the same second yield the same name.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/HA_Obstetric");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Copies the source image into the private images directory as imageName.jpg. An existing file
     * is deleted first, then the source is decoded at a reduced size, passed through
     * Utilities.rotateBitmap with its path, and written as JPEG at quality 80. Errors are printed
     * and not reported to the caller, which loads the slot regardless.
     */
    private void saveToInternalStorage(Uri srcUri, String imageName) {
        ContextWrapper cw = new ContextWrapper(this);
        //get or create the folder
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        //get the absolute path of the source
        File src = new File(Utilities.getPath(this, srcUri));
        //create the destination file
        File dest = new File(directory + File.separator + imageName + ".jpg");

        if (dest.exists()) {
            dest.delete();
        }

        try {
            dest.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //compress the image and write to internal storage
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(dest);

            Bitmap bitmap;
            //get the bitmap from source file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into options, without allocating pixels, so the
            // sample size can be chosen before the full decode.
            options.inJustDecodeBounds = true; //only get the dimension from file
            FileInputStream inputStream = new FileInputStream(src);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            //resize the bitmap if necessary
            options.inSampleSize = calculateInSampleSize(options, 512, 512);
            //get the resized bitmap from file
            options.inJustDecodeBounds = false;
            // The second pass decodes pixels at the sample size chosen for 512×512: 4 for a
            // 4000×3000 photo, which decodes at 1000×750. The stream is reopened because the first
            // pass already read it through.
            inputStream = new FileInputStream(src);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // Utilities.rotateBitmap receives the source file's path as well as the decoded
            // bitmap.
            bitmap = Utilities.rotateBitmap(src.getAbsolutePath(), bitmap);

            //compress the bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. Trace
     * for 4000×3000 against 512×512: the halves are 2000×1500, so 1 passes and gives 2; 1000×750
     * passes and gives 4; 500×375 fails, so the result is 4. A 600×400 image enters the branch
     * because 600 > 512, but 200 ≤ 512 stops the loop at 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Loads the slot's stored JPEG into its circle view through Picasso, downscaled by
     * mTransformation, and switches the holder image. Picasso loads asynchronously, so the holder
     * changes at once while the photo appears later.
     */
    private void loadImageFromStorage(String imageName, int index) {
        ContextWrapper cw = new ContextWrapper(this);
        //get the specific folder
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        //get source image file
        File src;
        try {
            // The path build and the Picasso call sit inside the try, so a failure is printed
            // instead of ending the activity.
            src = new File(directory + File.separator + imageName + ".jpg");
            //show the image in image view
            Picasso.with(this).load(src).transform(mTransformation).into(mPhotoCircleImageViews.get(index));
            //change the image holder
            mPhotoHolderImageViews.get(index).setImageResource(R.drawable.illustration_photoholder2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when images/imageName.jpg exists in private storage. saveToInternalStorage,
     * loadImageFromStorage and getImageFileFromName build the same path, so changing the naming in
     * one needs the same change in all four.
     */
    private boolean isExistImage(String imageName) {
        ContextWrapper cw = new ContextWrapper(this);
        //get the specific folder
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        //get source image file
        File src = new File(directory + File.separator + imageName + ".jpg");
        if (src.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Video target beside the camera files, named VIDEO_ plus a timestamp to the second with an
     * mp4 extension. Returns null when the directory cannot be created.
     */
    private File getOutputVideoFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/HA_Obstetric");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VIDEO_" + timeStamp + ".mp4");
        return mediaFile;
    }

    /**
     * Copies the raw background_music resource to AUDIO_ plus a timestamp with an mp3 extension,
     * so FFmpegFrameGrabber can open it as a file. A copy error is printed, and the file is
     * returned either way.
     */
    private File getOutputAudioFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/HA_Obstetric");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "AUDIO_" + timeStamp + ".mp3");

        InputStream inputStream = getResources().openRawResource(R.raw.background_music);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mediaFile);

            byte buf[] = new byte[1024];
            int len;
            // read returns -1 at the end of the resource, which ends the copy in 1 KB chunks.
            while ((len = inputStream.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, len);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * Uses the same copy scheme for the raw video_brand_page image, saved with an IMAGE_ prefix
     * and a jpg extension and shown in the video's last segment.
     */
    private File getOutputEndingPageImage() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/HA_Obstetric");
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMAGE_" + timeStamp + ".jpg");

        InputStream inputStream = getResources().openRawResource(R.raw.video_brand_page);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mediaFile);

            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, len);
            }
            inputStream.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFile;
    }

    /**
     * Returns the stored photo for a slot, or null when there is none. The recording loop passes
     * the result straight to convertFileToFrame.
     */
    private File getImageFileFromName(String imageName) {
        ContextWrapper cw = new ContextWrapper(this);
        //get the specific folder
        File directory = cw.getDir("images", Context.MODE_PRIVATE);
        //get source image file
        File src = new File(directory + File.separator + imageName + ".jpg");
        if (src.exists()) {
            return src;
        } else {
            return null;
        }
    }

    /**
     * Decodes the file, pads it to the screen's aspect ratio and converts it to a JavaCV Frame.
     * Because the return sits in finally, it also runs after a caught exception, converting
     * whatever image holds at that point, which is null when opening or decoding failed.
     */
    private Frame convertFileToFrame(File file) {
        Bitmap image = null;
        try {
            // Closed at once: this runs for every recorded frame.
            FileInputStream inputStream = new FileInputStream(file);
            image = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            // padBitmap reads the window and display sizes on every call, so the padding follows
            // the current screen.
            image = padBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AndroidFrameConverter converter = new AndroidFrameConverter();
            return converter.convert(image);
        }
    }

    /**
     * Letterboxes a bitmap to the aspect ratio of the usable screen area. Very tall or very wide
     * images are first scaled to that height or width; padding is then added on the short side and
     * the image is centered. Example: a 1080×1920 display with top offset 72 and action bar 168
     * gives 1080×1680, ratio 0.643. A 1000×800 image then gets padHeight 1555 − 800 = 755 and a
     * 1000×1555 canvas, and is drawn at y 377.
     */
    public Bitmap padBitmap(Bitmap originalBitmap) {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // getDimension returns pixels, and 0 when the theme lacks actionBarSize.
        int actionBarHeight = (int) typedArray.getDimension(0, 0);

        int screenWidth = size.x;
        // The usable height leaves out the visible frame's top offset and the action bar height.
        int screenHeight = size.y - rectangle.top - actionBarHeight;
        float screenRatio = (float) screenWidth / (float) screenHeight;

        float bitmapRatio = (float) originalBitmap.getWidth() / (float) originalBitmap.getHeight();

        // Portrait images narrower than 3:4 are scaled to the usable height, keeping their ratio.
        // On a 1680-high area, 600×1200 becomes 840×1680.
        if (originalBitmap.getHeight() > originalBitmap.getWidth() && bitmapRatio < (float) 3 / 4) {
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) ((float) screenHeight * originalBitmap.getWidth() / originalBitmap.getHeight()), screenHeight, true);
        }

        // Landscape images wider than 4:3 are scaled to the usable width. On a 1080-wide area,
        // 2000×1000 becomes 1080×540.
        if (originalBitmap.getWidth() > originalBitmap.getHeight() && bitmapRatio > (float) 4 / 3) {
            originalBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, (int) ((float) screenWidth * originalBitmap.getHeight() / originalBitmap.getWidth()), true);
        }

        // At most one of these ends up nonzero. Half of it goes on each side when drawing, and an
        // odd amount puts the extra pixel at the bottom or the right.
        int padHeight = 0;
        int padWidth = 0;

        // bitmapRatio was taken before any scaling, which keeps the ratio up to rounding. An image
        // wider than the screen ratio gets padding above and below; otherwise it gets padding left
        // and right.
        if (bitmapRatio > screenRatio) {
            padHeight = (int) (originalBitmap.getWidth() / screenRatio) - originalBitmap.getHeight();
        } else {
            padWidth = (int) (originalBitmap.getHeight() * screenRatio) - originalBitmap.getWidth();
        }

        //create a bitmap with padded width and height
        Bitmap paddedBitmap = Bitmap.createBitmap(padWidth + originalBitmap.getWidth(), padHeight + originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        //get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(paddedBitmap);
        // Alpha 0 leaves the canvas transparent wherever the image does not cover it.
        canvas.drawARGB(0x00, 0x00, 0x00, 0xFF);

        //draw the bitmap over the canvas
        canvas.drawBitmap(originalBitmap, padWidth / 2, padHeight / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return paddedBitmap;
    }

    /**
     * Adds getTop up the parent chain until the parent is the root view, then subtracts half the
     * display height, so scrolling to the result puts the view's top near the middle of the
     * screen. Example: tops of 2400 and 300 on a 1920 px display give 2700 − 960 = 1740. Early
     * slots yield negative values, which ScrollView.scrollTo clamps to 0.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            return myView.getTop() - height / 2;
        } else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }
}
