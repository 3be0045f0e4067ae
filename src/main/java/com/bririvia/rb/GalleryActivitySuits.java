/*
 * Lets the user browse device images album by album and open one picked image in
 * MainActivitySuits. On start, two UI-thread handlers and two content observers are created, one
 * pair for albums and one for images, and checkPermission is invoked. permissionGranted posts a
 * load request to the album handler or the image handler, depending on isLoadImage. Each handler
 * starts a worker thread that queries MediaStore and posts the rows back, so the list or grid is
 * filled on the UI thread. The observers rerun the queries whenever the media store reports a
 * change, and helpers decode, save and scan selected photos in a temp folder.
 */
package com.bririvia.rb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bririvia.rb.selectphoto.adapter.CustomAlbumSelectAdapter;
import com.bririvia.rb.selectphoto.adapter.CustomImageSelectAdapter;
import com.bririvia.rb.selectphoto.helpers.Constants;
import com.bririvia.rb.selectphoto.helpers.HelperActivity;
import com.bririvia.rb.selectphoto.model.Album;
import com.bririvia.rb.selectphoto.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;


/**
 * Runs two parallel pipelines, albums and images, each with its own handler, observer, worker
 * thread, list and adapter. The album list and the image grid share one content area below a
 * code-built title bar and are swapped by visibility.
 */
public class GalleryActivitySuits extends HelperActivity {

    /**
     * Static, so it outlives the activity. copyFile, CopyFile and the remove badges from
     * addImageSelect read or change it, and onCreate empties it.
     */
    public static ArrayList<String> listSelectPath = new ArrayList<String>();
    private ProgressBar progressBar;
    ProgressDialog progressStatus;
    private ListView listViewAlbum;
    private GridView gridView_Image;
    private CustomAlbumSelectAdapter adapterAlbum;
    private CustomImageSelectAdapter adapter_Image;
    private ArrayList<Album> albums;
    private ArrayList<Image> images;
    /**
     * Created in onStart and set to null in onStop. The sendMessage helpers check for null, so a
     * post made after onStop is dropped.
     */
    private Handler handlerAlbum, handler_image;
    private ContentObserver observerAlbum, observer_image;
    private Thread threadAlbum, thread_image;
    /**
     * Read by position in AlbumLoaderRunnable: index 0 is the bucket id used for de-duplication, 1
     * the bucket name, and 2 the file path used as the album cover.
     */
    private final String[] projectionAlbum = new String[]{MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
    /**
     * Read by position in ImageLoaderRunnable: index 0 is the row id that selection is keyed on, 1
     * the display name, and 2 the file path.
     */
    private final String[] projection_Image = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA};


    /**
     * When false, permissionGranted routes the load request to the album handler; when true, to
     * the image handler. It is set true when an album is tapped and reset to false on each start.
     */
    public boolean isLoadImage = false;
    /**
     * Bucket display name of the tapped album, passed as the only selection argument of the image
     * query.
     */
    private String album;
    private ActionMode actionMode_image;
    private FrameLayout layoutRoot;
    FrameLayout layoutListView, layoutImageGrid;
    TextView titleText, titleLoad;
    LinearLayout layoutContainImageSelect;
    TextView numberSelectText;
    AdView adView;
    int currentEditImage = 0;
    final String KEY_INDEX_NAME = "index_name";
    /**
     * Request code checked in onActivityResult, next to the literal request code 2000.
     */
    final int SELECT_PHOTO_SAVE = 0x0001;

    /**
     * Set by calculateDuration from the number of selected paths.
     */
    float duration_frame = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since the framework rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_album_select);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // Assigned before setView() because that method adds every generated view to layoutRoot.
        layoutRoot = findViewById(R.id.layout_album_select);

        // Falls back to a limit of 10 when the caller passes no "limit" extra.
        Constants.limit = intent.getIntExtra("limit", 10);
        progressBar = findViewById(R.id.progress_bar_album_select);
        setView(findViewById(R.id.layout_album_select));

        setView();
        setView(layoutRoot);
        // listSelectPath is static and outlives this activity, so it is emptied on each create,
        // together with the temp data folder.
        listSelectPath.clear();
        resetFile();
    }

    /**
     * Deletes the temp data folder through Util.deleteDir. Any exception is swallowed so that
     * onCreate still completes.
     */
    public void resetFile() {
        try {
            File fileTemp = new File(AppUtil.getPath_DataTemp());
            Util.deleteDir(fileTemp);
        } catch (Exception e) {

        }
    }

    public void initLoadImage() {
        // Created with no looper argument on the thread running onStart, which is the UI thread.
        // The worker threads only post to it, and all list and view changes happen here.
        handler_image = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // load request
                    case 1001:

                        loadImages();
                        break;

                    // loading started
                    case 2001:
                        // The loader sends this only while no image adapter exists, so later
                        // reloads keep the current grid on screen.
                        gridView_Image.setVisibility(View.INVISIBLE);
                        break;

                    // loading finished
                    case 2002:
                        // The shared list is cleared and refilled in place here, on the UI thread
                        // that the grid reads it on, so an existing adapter that holds the same
                        // list sees the new rows on notifyDataSetChanged.
                        if (images == null) {
                            images = new ArrayList<Image>();
                        }
                        images.clear();
                        images.addAll((ArrayList<Image>) msg.obj);

                        // On the first result, the adapter is built with a cell size of 30% of the
                        // screen width (1080 px gives 324), the grid is shown, and
                        // orientationBasedUI resizes the cells.
                        if (adapter_Image == null) {
                            adapter_Image = new CustomImageSelectAdapter(getApplicationContext(), images, (int) (Intro.width * 0.3));
                            gridView_Image.setAdapter(adapter_Image);

                            progressBar.setVisibility(View.INVISIBLE);
                            gridView_Image.setVisibility(View.VISIBLE);

                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapter_Image.notifyDataSetChanged();
                            // arg1 carries the number of rows that stayed selected across the
                            // reload, as counted by the loader.
                            if (actionMode_image != null) {
                                countSelected_image = msg.arg1;
                                actionMode_image.setTitle(countSelected_image + " " + getString(R.string.selected));
                            }
                        }
                        break;

                    // query failed
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // onChange is delivered through handler_image, so loadImages, and with it the
        // stop-and-join of the old thread, runs on the UI thread.
        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        // Paired with the unregister call in onStop; onStart registers a fresh observer each time.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer_image);
    }

    public void initLoadAlbum() {
        isLoadImage = false;
        handlerAlbum = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // load request
                    case 1001:
                        loadAlbums();
                        break;

                    // loading started
                    case 2001:
                        // Unlike the image path, album loading also shows the progress bar, which
                        // the 2002 and 2005 branches hide again.
                        progressBar.setVisibility(View.VISIBLE);
                        listViewAlbum.setVisibility(View.INVISIBLE);
                        break;

                    // loading finished
                    case 2002:
                        if (albums == null) {
                            albums = new ArrayList<Album>();
                        }
                        albums.clear();
                        albums.addAll((ArrayList<Album>) msg.obj);

                        if (adapterAlbum == null) {
                            // Row size is 80 dp in pixels; at density 2.625 that is 210.
                            adapterAlbum = new CustomAlbumSelectAdapter(getApplicationContext(), albums, convertDipToPixels(80f));
                            listViewAlbum.setAdapter(adapterAlbum);

                            progressBar.setVisibility(View.INVISIBLE);
                            listViewAlbum.setVisibility(View.VISIBLE);

                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapterAlbum.notifyDataSetChanged();
                        }
                        break;

                    // query failed
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // Every change notification restarts loadAlbums, which first stops any album query still
        // running.
        observerAlbum = new ContentObserver(handlerAlbum) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observerAlbum);
    }


    /**
     * Posts a 1001 request rather than loading directly, so the query always starts from the UI
     * thread through the matching handler. Which handler gets it depends on whether an album has
     * been tapped.
     */
    @Override
    protected void permissionGranted() {
        if (isLoadImage == false) {
            Message message = handlerAlbum.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        } else {
            Message message = handler_image.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // The handlers must exist before checkPermission runs, because permissionGranted posts to
        // them without a null check.
        initLoadAlbum();
        initLoadImage();
        isLoadImage = false;
        checkPermission();


    }

    @Override
    protected void onStop() {
        super.onStop();

        // Threads are interrupted and joined before the handlers are cleared. The join waits until
        // each loader notices the interrupt at its next row, or finishes.
        stopThreadAlbum();
        stopThreadImage();
        getContentResolver().unregisterContentObserver(observerAlbum);

        observerAlbum = null;
        getContentResolver().unregisterContentObserver(observer_image);

        observer_image = null;
        if (handlerAlbum != null) {
            // Drops any queued message, such as a pending 2002 result, so none is handled after
            // stop.
            handlerAlbum.removeCallbacksAndMessages(null);
            handlerAlbum = null;
        }
        if (handler_image != null) {
            handler_image.removeCallbacksAndMessages(null);
            handler_image = null;
        }
    }

    /**
     * The adapters release their own resources here. Item listeners are removed because the
     * anonymous listeners hold a reference to this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (albums != null) {
            albums = null;
        }

        if (adapterAlbum != null) {
            adapterAlbum.releaseResources();
        }
        listViewAlbum.setOnItemClickListener(null);

        if (images != null) {
            images = null;
        }

        if (adapter_Image != null) {
            adapter_Image.releaseResources();
        }
        gridView_Image.setOnItemClickListener(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Album rows get a quarter of the display width in either orientation (1080 px gives 270).
     * Image cells are sized from Intro.width, and the grid is fixed at three columns.
     */
    private void orientationBasedUI(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        if (adapterAlbum != null) {

            int size;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                size = metrics.widthPixels / 4;
            } else {
                size = metrics.widthPixels / 4;
            }

            adapterAlbum.setLayoutParams(size);
        }

        if (adapter_Image != null) {

            int size;

            // Intro.width / 3.2 is floating-point math. With a width of 1080: 1080 - 337.5 =
            // 742.5, cast to 742, then integer-divided by 3 gives 247.
            size = (int) (Intro.width - (Intro.width / 3.2)) / 3;
            adapter_Image.setLayoutParams(size);
        }
        if (gridView_Image != null) {
            gridView_Image.setNumColumns(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        try {
            // Reads a boolean from the default shared preferences; when it is true, the activity
            // closes itself on every resume. Any exception is ignored.
            boolean isHasWomen = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.tai.cutout.forwomen.true", false);
            if (isHasWomen) {
                finish();
            }

        } catch (Exception e) {

        }


    }

    @Override
    public void onBackPressed() {
        // While the grid is showing, the album list is hidden, so Back returns to the list and
        // restores the title. Otherwise Back closes the activity.
        if (layoutListView != null && layoutListView.getVisibility() == View.INVISIBLE) {
            layoutListView.setVisibility(View.VISIBLE);
            layoutImageGrid.setVisibility(View.INVISIBLE);

            titleText.setText("Select Photo");
        } else
            finish();
    }


    private void loadAlbums() {
        startThreadAlbum(new AlbumLoaderRunnable());
    }

    /**
     * Any running album thread is stopped first, so a new load replaces the previous one instead
     * of running beside it.
     */
    private void startThreadAlbum(Runnable runnable) {
        stopThreadAlbum();

        threadAlbum = new Thread(runnable);
        threadAlbum.start();
    }

    /**
     * interrupt only sets a flag; the loader checks it once per cursor row. join blocks the
     * calling UI thread until the loader returns, including any time still spent inside the query
     * call.
     */
    private void stopThreadAlbum() {
        if (threadAlbum != null && threadAlbum.isAlive()) {
            threadAlbum.interrupt();

            try {
                threadAlbum.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessageAlbum(int what) {
        sendMessageAlbum(what, null);
    }

    /**
     * Checking for null drops messages once onStop has cleared the handler.
     */
    private void sendMessageAlbum(int what, Object obj) {
        if (handlerAlbum != null) {
            Message message = handlerAlbum.obtainMessage();
            message.what = what;
            message.obj = obj;
            message.sendToTarget();
        }
    }


    /**
     * Builds the whole screen in code. The title bar is Intro.width * 200 / 1440 tall (150 px at a
     * width of 1080), and the album and grid panes fill the rest below it. The banner ad starts at
     * the same top margin.
     */
    protected void setView() {
        FrameLayout titleFrame = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams paLayoutTitle = new FrameLayout.LayoutParams(
                Intro.width, Intro.width * 200 / 1440);
        paLayoutTitle.gravity = Gravity.TOP;
        titleFrame.setLayoutParams(paLayoutTitle);
        layoutRoot.addView(titleFrame);

        ImageView background = new ImageView(this);
        background.setLayoutParams(paLayoutTitle);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/image_top_list.png")).into(background);
        titleFrame.addView(background);

        ImageView back = Util.createImageViewLeft(getApplicationContext(), (int) (Intro.width * 0.03), 0, (int) (Intro.height * 0.03),
                (int) (Intro.height * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_black.png")).into(back);
        titleFrame.addView(back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title text doubles as the header of the open album and is reset on Back.
        titleText = Util.createTextViewCENTERLEFT(this, (int) (Intro.height * 0.07), 0,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));
        titleText.setText("Select Photo");

        titleFrame.addView(titleText);

        layoutListView = new FrameLayout(this);
        FrameLayout.LayoutParams paLayoutList = new FrameLayout.LayoutParams(
                Intro.width, Intro.height - Intro.width * 200 / 1440);
        paLayoutList.gravity = Gravity.TOP | Gravity.LEFT;
        paLayoutList.topMargin = Intro.width * 200 / 1440;
        layoutListView.setLayoutParams(paLayoutList);
        layoutRoot.addView(layoutListView);

        listViewAlbum = new ListView(getApplicationContext());
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped album's display name; images are later queried by this name,
                // not by bucket id.
                album = albums.get(position).name;
                isLoadImage = true;

                if (album != null) {
                    layoutListView.setVisibility(View.INVISIBLE);
                    layoutImageGrid.setVisibility(View.VISIBLE);

                    titleText.setText(album);

                    // Sets isLoadImage and calls checkPermission, which routes through
                    // permissionGranted to handler_image and loadImages.
                    LoadImage();
                }
            }
        });
        listViewAlbum.setVerticalScrollBarEnabled(false);
        listViewAlbum.setDividerHeight(0);
        FrameLayout.LayoutParams paList = new FrameLayout.LayoutParams(Intro.width, FrameLayout.LayoutParams.WRAP_CONTENT);
        paList.gravity = Gravity.TOP;
        listViewAlbum.setLayoutParams(paList);
        layoutListView.addView(listViewAlbum);

        // grid Image layout
        layoutImageGrid = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams paGridLayout = new FrameLayout.LayoutParams(
                Intro.width, Intro.height - Intro.width * 200 / 1440);
        paGridLayout.gravity = Gravity.TOP | Gravity.LEFT;
        paGridLayout.topMargin = Intro.width * 200 / 1440;
        layoutImageGrid.setLayoutParams(paGridLayout);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image = new GridView(this);
        FrameLayout.LayoutParams paGridView = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paGridView.gravity = Gravity.TOP | Gravity.LEFT;
        gridView_Image.setLayoutParams(paGridView);
        layoutImageGrid.addView(gridView_Image);
        // The grid pane starts hidden and is shown only after an album is tapped.
        layoutImageGrid.setVisibility(View.INVISIBLE);
        gridView_Image.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Opens the picked image only if its file is still on disk. Any
                            // exception, such as an out-of-range position, ends in the same toast.
                            if (Util.checkExistFile(images.get(position).path)) {
                                Intent intent = new Intent(GalleryActivitySuits.this, MainActivitySuits.class);
                                intent.putExtra("linkimage", images.get(position).path);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Can't select photo", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Can't select photo", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // The ad unit id is read from string resources.
        adView.setAdUnitId(getResources().getString(R.string.app_banner));
        FrameLayout.LayoutParams paad = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paad.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paad.topMargin = Intro.width * 200 / 1440;
        adView.setLayoutParams(paad);
        layoutRoot.addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("71B758F20BC02F2CDD18CE48D53F66FD")
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");

                // Once a banner arrives, both panes move down by its height. At density 3,
                // BANNER's 50 dp becomes 150 px, so with a 1080 px width the top margin goes from
                // 150 to 300 and the height shrinks by 150.
                FrameLayout.LayoutParams paLayoutList = new FrameLayout.LayoutParams(
                        Intro.width, Intro.height - Intro.width * 200 / 1440 - convertDipToPixels(AdSize.BANNER.getHeight()));
                paLayoutList.gravity = Gravity.TOP | Gravity.LEFT;
                paLayoutList.topMargin = Intro.width * 200 / 1440 + convertDipToPixels(AdSize.BANNER.getHeight());
                layoutListView.setLayoutParams(paLayoutList);


                FrameLayout.LayoutParams paGridLayout = new FrameLayout.LayoutParams(
                        Intro.width, Intro.height - Intro.width * 200 / 1440 - convertDipToPixels(AdSize.BANNER.getHeight()));
                paGridLayout.gravity = Gravity.TOP | Gravity.LEFT;
                paGridLayout.topMargin = Intro.width * 200 / 1440 + convertDipToPixels(AdSize.BANNER.getHeight());
                layoutImageGrid.setLayoutParams(paGridLayout);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {

                Log.i("Ads", "onAdClosed");
            }
        });
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values; 80 dp at
     * density 2.625 gives 210.5, which becomes 210.
     */
    public int convertDipToPixels(float dips) {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Runs on the calling thread; CopyFile does the same work in the background and also reports
     * progress.
     */
    public void copyFile() {
        int maxWidth;
        // Decoding width is capped at 1080, so larger screens still decode at 1080 px at most.
        if (Intro.width > 1080) {
            maxWidth = 1080;
        } else {
            maxWidth = Intro.width;
        }
        if (listSelectPath != null) {
            for (int i = 0; i < listSelectPath.size(); i++) {
                Bitmap bitmap = Util.getBitmapGallery(listSelectPath.get(i), maxWidth);
                if (bitmap != null) {
                    // Files are numbered from 1, so the first path is saved under index 1.
                    savePhoto(bitmap, i + 1);
                } else {

                    // On the first path that fails to decode, the progress dialog is dismissed and
                    // cleared, and the rest of the paths are skipped.
                    try {
                        if (progressStatus != null
                                && progressStatus.isShowing()) {
                            progressStatus.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                        // Do nothing.
                    } catch (final Exception e) {
                        // Do nothing.
                    } finally {
                        progressStatus = null;
                    }

                    return;

                }
            }
        }
    }

    /**
     * Writes the bitmap to the image temp folder as "basic" + index + the JPEG suffix, creating
     * the folders first. It returns the full path, or "" if writing fails.
     */
    public String savePhoto(Bitmap bmp, int index_name) {
        AppUtil.createAllFolderIfNotExist();
        File imageFileFolder = new File(AppUtil.getPath_ImageTemp());
        File imageFileName = new File(imageFileFolder, "basic" + index_name + AppConst.suffixImageJPG);

        try {
            FileOutputStream out = new FileOutputStream(imageFileName);
            try {
                // Quality 100 is the JPEG maximum.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close(); // do not forget to close the stream
            }

            // After a successful write the file is scanned and the bitmap recycled, so callers
            // must not draw or reuse it afterwards. On failure the bitmap is left as it is.
            scanPhoto(imageFileName.toString());

            Util.recycleBitmap(bmp);


            return imageFileName.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (imageReturnedIntent != null) {
            switch (requestCode) {
                case SELECT_PHOTO_SAVE:
                    if (resultCode == Activity.RESULT_OK) {
                        currentEditImage = imageReturnedIntent.getIntExtra(KEY_INDEX_NAME, 0);
                        if (currentEditImage != -2) {
                            if (currentEditImage < listSelectPath.size()) {
                            }
                        }
                    }
                    break;
                // A successful result from request 2000 is forwarded unchanged as this activity's
                // own result, and the activity then closes.
                case 2000:
                    if (resultCode == Activity.RESULT_OK) {
                        if (imageReturnedIntent != null) {
                            setResult(RESULT_OK, imageReturnedIntent);
                            finish();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Unlike the other overload, this one neither scans the file nor recycles the bitmap. It
     * returns the path, or "" on failure.
     */
    public String savePhoto(Bitmap bmp, String storepath, String name) {
        File imageFileFolder = new File(storepath);
        // File.mkdir creates only the last directory level and ignores its result. If the parent
        // is missing, the stream open fails and "" is returned.
        imageFileFolder.mkdir();
        File imageFileName = new File(imageFileFolder, name);

        try {
            FileOutputStream out = new FileOutputStream(imageFileName);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close(); // do not forget to close the stream
            }

            return imageFileName.toString();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    public String fromInt(int val) {
        return String.valueOf(val);
    }

    /**
     * On KitKat and later, only the one file is sent to the media scanner. Earlier versions
     * broadcast a media-mounted intent for the whole external storage root.
     */
    public void scanPhoto(String imageFileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(new File(imageFileName)));
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * With 20 or fewer paths the value becomes 1.5; with 21 to 50 it is 1. Above 50 it keeps the 1
     * set on the first line.
     */
    public void calculateDuration() {
        duration_frame = 1;

        if (listSelectPath.size() <= 20) {
            duration_frame = 1.5f;
        } else if (listSelectPath.size() <= 50) {
            duration_frame = 1;
        }

    }

    /**
     * Builds a thumbnail tile with a remove badge. The badge removes both the tile and its path
     * from listSelectPath and updates the count text.
     */
    public FrameLayout addImageSelect(final String path) {
        // The tile is 13% of the screen height and the image inside it 12%; at a height of 1920
        // these come to 249 and 230 px. The remove badge is a twentieth of the width, 54 px at
        // 1080.
        final FrameLayout layout = new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams paroot = new LinearLayout.LayoutParams((int) (Intro.height * 0.13), (int) (Intro.height * 0.13));
        paroot.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(paroot);

        final ImageView image = new ImageView(this);
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
                (int) (Intro.height * 0.12), (int) (Intro.height * 0.12));
        pa.gravity = Gravity.BOTTOM;
        image.setPadding(4, 4, 4, 4);
        image.setLayoutParams(pa);
        layout.addView(image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(getApplicationContext())
                .load(path)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .into(image);
        final ImageView imageExit = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams paback = new FrameLayout.LayoutParams(Intro.width / 20, Intro.width / 20);
        paback.gravity = Gravity.TOP | Gravity.LEFT;
        paback.topMargin = Intro.width / 50;
        paback.leftMargin = Intro.width / 100;
        imageExit.setLayoutParams(paback);
        imageExit.setBackgroundResource(R.drawable.icon_remove);
        layout.addView(imageExit);

        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Image and badge are cleared before the tile is detached from the strip.
                image.setBackground(null);
                image.setImageBitmap(null);
                imageExit.setBackgroundResource(0);

                layoutContainImageSelect.removeView(layout);
                // Only the first equal entry is removed, so a path added twice leaves one copy
                // behind.
                removeStringArray(listSelectPath, path);
                numberSelectText.setText(listSelectPath.size() + " Images");
            }
        });
        return layout;
    }

    /**
     * The break right after remove is required; continuing the for-each over a list it has just
     * changed would throw ConcurrentModificationException on the next step.
     */
    public void removeStringArray(ArrayList<String> list, String name) {
        for (String item : list) {
            if (item.equals(name)) {
                list.remove(item);
                break;
            }
        }
    }

    /**
     * Marks image mode, then goes through checkPermission so loading waits for the same permission
     * path as albums.
     */
    public void LoadImage() {
        isLoadImage = true;
        checkPermission();
    }

    private void loadImages() {
        startThreadImage(new ImageLoaderRunnable());

    }

    /**
     * Stops the previous image thread first, so reloading after a change notification or a new
     * album tap replaces the old query.
     */
    private void startThreadImage(Runnable runnable) {
        stopThreadImage();

        thread_image = new Thread(runnable);
        thread_image.start();

    }

    private void stopThreadImage() {
        if (thread_image != null && thread_image.isAlive()) {
            thread_image.interrupt();

            try {
                thread_image.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessageImage(int what) {
        sendMessageImage(what, 0, null);
    }

    /**
     * arg1 is used only by the 2002 result, for the count of still-selected rows. The one-argument
     * form sends 0 and no object.
     */
    private void sendMessageImage(int what, int arg1, Object obj) {
        if (handler_image != null) {
            Message message = handler_image.obtainMessage();
            message.what = what;
            message.arg1 = arg1;
            message.obj = obj;
            message.sendToTarget();
        }
    }

    /**
     * Last selected count shown in the action mode title. It is updated only on reloads while an
     * action mode exists.
     */
    private int countSelected_image;

    /**
     * Queries one album's images on a worker thread and keeps selection flags across reloads. It
     * posts 2001 on a first load, 2002 with the rows, or 2005 on failure.
     */
    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            // Background priority keeps the query from competing with UI rendering.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Cursor cursor = null;
            try {
                // Sending loading message.
                if (adapter_Image == null) {
                    sendMessageImage(2001);
                }

                // Making a copy of the list of selected images.
                HashSet<Long> selectedImages = new HashSet<Long>();
                // Snapshots the ids of selected images whose files still exist, so a reload marks
                // those ids selected again.
                if (images != null) {
                    for (int i = 0, l = images.size(); i < l; i++) {
                        Image image = images.get(i);
                        File file = new File(image.path);

                        if (file.exists() && image.isSelected) {
                            selectedImages.add(image.id);
                        }
                    }
                }

                // Filters rows by bucket display name equal to album and sorts by DATE_ADDED
                // ascending.
                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection_Image,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{album}, MediaStore.Images.Media.DATE_ADDED);
                if (cursor == null) {
                    sendMessageImage(2005);
                    return;
                }

                int tempCountSelected = 0;
                ArrayList<Image> temp = new ArrayList<Image>(cursor.getCount());

                // Walking from last to first turns the ascending sort into newest first; images
                // added at t1, t2 and t3 come out as t3, t2, t1.
                if (cursor.moveToLast()) {
                    do {
                        // Thread.interrupted clears the flag when it reads it. On interrupt the
                        // loader exits without posting, so the handler keeps its old list.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }

                        long id = cursor.getLong(cursor.getColumnIndex(projection_Image[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection_Image[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection_Image[2]));

                        boolean isSelected = selectedImages.contains(id);

                        if (isSelected) {
                            tempCountSelected++;
                        }

                        File file = new File(path);
                        // Rows whose file is gone are dropped, even though the media store still
                        // lists them.
                        if (file.exists()) {
                            temp.add(new Image(id, name, path, isSelected));
                        }
                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                // arg1 carries the number of still-selected images, which the handler shows in the
                // action mode title, and obj the rows that the handler puts into images.
                sendMessageImage(2002, tempCountSelected, temp);
            } catch (Exception e) {
                // Any exception closes the cursor and reports 2005, which hides the progress bar.
                if (cursor != null) {
                    cursor.close();
                }
                sendMessageImage(2005);
            }
        }
    }


    /**
     * Decodes every selected path at most 1080 px wide and saves them as basic1, basic2 and so on.
     * The first decode failure stops the loop, and the progress dialog is dismissed when it ends.
     */
    public class CopyFile extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            int maxWidth;
            if (Intro.width > 1080) {
                maxWidth = 1080;
            } else {
                maxWidth = Intro.width;
            }

            // publishProgress(i) goes first, so the dialog already shows the file being worked on.
            for (int i = 0; i < listSelectPath.size(); i++) {
                publishProgress(i);
                Bitmap bitmap = Util.getBitmapGallery(listSelectPath.get(i), maxWidth);
                if (bitmap != null) {
                    savePhoto(bitmap, i + 1);
                } else {
                    publishProgress(-1);
                    break;
                }
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressStatus != null) {
                if (values[0] != -1) {
                    // Progress is shown as 1-based; i = 0 with three paths shows "1/3". The value
                    // -1 marks a decode failure and shows a toast instead.
                    progressStatus.setMessage((values[0] + 1) + "/" + listSelectPath.size());
                } else {
                    Toast.makeText(GalleryActivitySuits.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Dismissing can throw if the window is gone, so every exception is ignored and
                // the field is always cleared in finally.
                if (progressStatus != null
                        && progressStatus.isShowing()) {
                    progressStatus.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // Do nothing.
            } catch (final Exception e) {
                // Do nothing.
            } finally {
                progressStatus = null;
            }


        }
    }


    /**
     * Builds one Album per bucket from all external images and posts the result as 2002. A null
     * cursor sends 2005 instead.
     */
    private class AlbumLoaderRunnable implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // The loading message goes out only on the first load, while no adapter exists, so
            // reloads don't hide a visible list.
            if (adapterAlbum == null) {
                sendMessageAlbum(2001);
            }

            // No selection, so every external image row is read, sorted by DATE_ADDED ascending.
            Cursor cursor = getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionAlbum, null, null, MediaStore.Images.Media.DATE_ADDED);
            if (cursor == null) {
                sendMessageAlbum(2005);
                return;
            }

            ArrayList<Album> temp = new ArrayList<Album>(cursor.getCount());
            HashSet<Long> albumSet = new HashSet<Long>();
            File file;

            // Reading newest first means the first usable row of each bucket becomes that album's
            // cover path.
            if (cursor.moveToLast()) {
                do {
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }

                    long albumId = cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                    String album = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                    String image = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));

                    // A bucket id is recorded only once its file exists. If the newest image of a
                    // bucket is missing on disk, the next-newest existing one becomes the cover
                    // instead.
                    if (!albumSet.contains(albumId)) {
                        /*It may happen that some image file paths are still present in cache,
                          though image file does not exist. These last as long as media
                          scanner is not run again. To avoid get such image file paths, check
                          if image file exists.*/
                        file = new File(image);
                        if (file.exists()) {
                            temp.add(new Album(album, image));
                            albumSet.add(albumId);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();

            // The list is handed to the UI thread, which copies it into albums; this thread does
            // not touch it again.
            sendMessageAlbum(2002, temp);
        }
    }
}
