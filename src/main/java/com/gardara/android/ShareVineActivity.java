/*
 * Downloads one video file in the background, plays it, and lets the user send it to an installed
 * app chosen from a spinner. onCreate sizes the window and builds the spinner from the Sharer
 * entries flagged for video. It starts a loading animation and then calls obtainVideo, which runs
 * FetchItems. FetchItems saves the file to external storage and sets videoDownloaded, then starts
 * playback and hides the loading layout on the main thread. The send menu action reads
 * videoDownloaded and the spinner's current appToShare, and only closes the activity after
 * Sharer.sendVideo reports that it started a share.
 */
package com.gardara.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareVineActivity extends ActionBarActivity {

    private Toolbar toolbar;
    private Sharer sharer;
    private Spinner spinner;
    private Context context;
    /**
     * installedApp holds every entry Sharer found, and appToShareList is the video-capable subset
     * that backs the spinner.
     */
    private ArrayList<App> installedApp;
    private List<App> appToShareList;
    /**
     * urlString is set on the main thread by obtainVideo before the task starts, and is read later
     * on the background thread by downloadVideo.
     */
    private String tweetId, autorId, lang, urlString, sharedText, nameAppToShare;
    private App appToShare;
    private LinearLayout contLoading, linearLayout, loadingLayout, linearLayoutSpinner;
    private AnimationDrawable frameAnimation;
    private VideoView videoView;
    /**
     * Stays false until a download finishes writing its file, so the send action shows a toast
     * instead of sharing a file that does not exist yet.
     */
    private Boolean videoDownloaded = false;
    private int linearLayoutHeight, toolbarHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_vine_activity);
        // Runs right after setContentView and before any view lookups, so the window is already
        // dimmed and sized as a floating panel.
        setUpWindow();

        context = this;

        Bundle extras = getIntent().getExtras();
        sharedText = extras.getString("sharedText");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

        spinner = (Spinner) findViewById(R.id.spinner);
        appToShareList = new ArrayList<>();

        sharer = new Sharer(this);
        installedApp = sharer.getInstalledApp();
        // Sharer's list is kept whole, and only entries whose shareVideo flag is true are copied
        // into the spinner's list.
        for ( App app : installedApp ) {
            if ( app.shareVideo() ) {
                appToShareList.add(app);
            }
        }

        // Only apps flagged for video sharing are listed. If the list is empty, nothing is ever
        // selected and appToShare stays null.
        spinner.setAdapter(new AppsToShareSpinnerAdapter(ShareVineActivity.this, appToShareList));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                appToShare = (App) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // ANIMACION
        ImageView img = (ImageView) findViewById(R.id.loadingView);

        img.setBackgroundResource(R.drawable.loading_animation);
        // getBackground returns the drawable set on the line above. The cast holds only if
        // loading_animation is a frame animation. It keeps cycling until loadingLayout is hidden.
        frameAnimation = (AnimationDrawable) img.getBackground();
        frameAnimation.start();

        linearLayoutSpinner = (LinearLayout) findViewById(R.id.linear_layout_spinner);
        // Taps anywhere on the surrounding row open the spinner's dropdown, as if the spinner
        // itself had been tapped.
        linearLayoutSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        String localeLanguage = Locale.getDefault().getLanguage();

        // The download starts last in onCreate, after every view field is assigned, so
        // onPostExecute can rely on loadingLayout.
        obtainVideo(tweetId, autorId, localeLanguage);

    }

    private void obtainVideo(String tweetId, String autorId, String lang) {

        // The "video.url" system property overrides the URL when it is set. Otherwise the built-in
        // default is used.
        urlString = System.getProperty("video.url", "https://v.cdn.vine.co/r/videos/E9F88D66501194760120945848320_3f1e03e29c7.2.1.15673206839129095604.mp4");
        FetchItems fetcher = new FetchItems();
        // execute runs doInBackground on a worker thread and then onPostExecute on the main
        // thread.
        fetcher.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the send item as handled, and any other item's result comes from
        // the superclass.
        boolean dissmissActivity = true;  // To avoid calling super.onOptionsItemSelected(item)

        // Handle item selection
        switch ( item.getItemId()) {

            case R.id.action_send:
                if ( videoDownloaded ) {
                    // Share the downloaded video with the selected application
                    if ( sharer.sendVideo(appToShare) ) {
                        // If no app was ever selected, appToShare is null, and sendVideo catches
                        // the resulting exception and returns false, so the activity stays open.
                        finish();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.video_not_loaded), Toast.LENGTH_SHORT).show();
                }
                break;

            default:

                dissmissActivity = super.onOptionsItemSelected(item);
                break;
        }
        return dissmissActivity;
    }

    private class FetchItems extends AsyncTask<Void, Void, Boolean> {

        Bitmap imageBitmap;

        @Override
        protected Boolean doInBackground(Void... params) {

            downloadVideo();

            // The result is always true. onPostExecute decides by videoDownloaded instead, which
            // downloadVideo has already set.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            // On a failed download nothing changes here, so the loading layout and its animation
            // stay on screen.
            if ( videoDownloaded ) {
                videoView = (VideoView) findViewById(R.id.videoView);
                videoView.setVideoPath("file:///sdcard/temporary_video_file.mp4");
                videoView.start();

                // Hiding the loading layout leaves the started video view visible in its place.
                loadingLayout.setVisibility(View.GONE);
            }

        }

        private void downloadVideo() {

            try {
                URL url = new URL(urlString);
                URLConnection ucon = url.openConnection();
                // This connection is used only to read the length. The bytes are read through a
                // second connection that url.openStream() opens.
                int size = ucon.getContentLength();

                DataInputStream stream = new DataInputStream(url.openStream());

                // The buffer is sized from the reported Content-Length. If the stream ends early,
                // readFully throws EOFException, an IOException caught below, and videoDownloaded
                // stays false.
                // With no Content-Length (size is -1), the stream is read to its end instead.
                byte[] buffer;
                if ( size < 0 ) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // For example, a 20,000-byte body with no length is read as chunks of 8192,
                    // 8192 and 3616 bytes, appended in order.
                    byte[] chunk = new byte[8192];
                    for ( int read; (read = stream.read(chunk)) != -1; ) {
                        bytes.write(chunk, 0, read);
                    }
                    buffer = bytes.toByteArray();
                } else {
                    buffer = new byte[size];
                    stream.readFully(buffer);
                }
                stream.close();

                // The file goes to the external storage root, named from the name_video string
                // plus ".mp4". FileOutputStream replaces any earlier file with that name.
                DataOutputStream fos = new DataOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory()
                        + File.separator + getResources().getString(R.string.name_video) + ".mp4"));
                fos.write(buffer);
                fos.flush();
                fos.close();

                // Set only after the write and close succeed, so any failure before this leaves
                // the flag false.
                videoDownloaded = true;

            } catch ( FileNotFoundException e) {
                videoDownloaded = false;
            } catch ( IOException e) {
                videoDownloaded = false;
            }

        }

    }

    public void setUpWindow() {

        // Dims whatever lies behind the window by half (dimAmount 0.5) while the window itself
        // stays fully opaque.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams theLp =  getWindow().getAttributes();
        theLp.alpha =1.0f;
        theLp.dimAmount=0.5f;
        getWindow().setAttributes(theLp);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // For example, a 1080 by 1920 display gives a window of 972 by 1536 pixels, truncated to
        // int.
        getWindow().setLayout((int) (width * 0.9), (int) (height * 0.8));

    }

    private void resizeWindow(Bitmap imagen) {

    }

    void handleSendText(String intent) {

    }

}
