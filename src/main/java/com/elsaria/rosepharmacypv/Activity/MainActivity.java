/*
 * Runs the price-verifier screen. Scans arrive as DataWedge broadcasts and are looked up in the
 * local list through Service. The description and price, or a not-found notice, replace the
 * pictures, videos and screen saver until clearResult brings them back. The local list is copied
 * from the server's table at creation, and again whenever the once-a-minute clock hits a stored
 * time, using connection settings read from the launching intent. The scan receiver is registered
 * only between onResume and onPause, and onDestroy drops every pending handler callback.
 */
package com.elsaria.rosepharmacypv.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.elsaria.rosepharmacypv.Class.Barcode;
import com.elsaria.rosepharmacypv.Class.Conn;
import com.elsaria.rosepharmacypv.Class.Folders;
import com.elsaria.rosepharmacypv.Class.Globals;
import com.elsaria.rosepharmacypv.Class.Item;
import com.elsaria.rosepharmacypv.Class.Service;
import com.elsaria.rosepharmacypv.R;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * Connection settings from the launching intent, read once in onCreate and reused by every
     * refresh; password also serves as the PIN.
     */
    private String username;
    private String password;
    private String ipAddress;
    private String database;
    private String port;
    private String instance;
    private TextView connectedIndicator;
    private TextView updatedIndicator;
    private TextView txtDescription;
    private TextView txtPrice;
    private TextView txtNotFount;
    private ImageView screenWarning;
    private ImageView screenSaver;
    private ViewFlipper imageFlipper;
    private VideoView videoPlayer;
    /**
     * Video file names, resolved against Folders.videoFile when played.
     */
    private List<String> videos;
    /**
     * Position in videos of the file now playing, kept below videos.size() by playVideo.
     */
    private int videoIndex;
    /**
     * Created with the activity on the main thread, so clock and clearResult run on the UI thread,
     * and one handler lets onDestroy drop both together.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as a single instance so showItem can cancel the pending clear before posting a new one.
     */
    private final Runnable clearResult = () -> showResult(false);
    /**
     * 60000 ms, one minute between clock checks.
     */
    private static final long CLOCK_CHECK = 60000;

    // Refreshes when the clock reaches one of the stored times, checked once a minute.
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            // Times are matched as text, so stored entries must use this zero-padded 24-hour form,
            // such as 08:00.
            String now = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
            if (Service.timeList().contains(now))
                refresh();
            // Reposting after the check keeps the loop running until onDestroy removes it.
            handler.postDelayed(this, CLOCK_CHECK);
        }
    };

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // findBarcode gives null for an unknown barcode, which showItem turns into the
            // not-found notice.
            showItem(Service.findBarcode(intent.getStringExtra(Barcode.DATA_STRING)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These extras are the settings ConfigurationActivity saves and passes on; an absent one
        // reads as null.
        Intent i = getIntent();
        username = i.getStringExtra("username");
        password = i.getStringExtra("password");
        ipAddress = i.getStringExtra("ipAddress");
        database = i.getStringExtra("database");
        port = i.getStringExtra("port");
        instance = i.getStringExtra("instance");

        connectedIndicator = findViewById(R.id.connectedIndicator);
        updatedIndicator = findViewById(R.id.updatedIndicator);
        txtDescription = findViewById(R.id.txtDescription);
        txtPrice = findViewById(R.id.txtPrice);
        txtNotFount = findViewById(R.id.txtNotFount);
        screenWarning = findViewById(R.id.screenWarning);
        screenSaver = findViewById(R.id.screenSaver);
        imageFlipper = findViewById(R.id.image_flipper);
        videoPlayer = findViewById(R.id.activity_main_vv_player);
        findViewById(R.id.info).setOnClickListener(view -> showPinDialog());

        // Without a saver image the layout's own picture stays.
        Bitmap saver = Service.getScreenSaver();
        if (saver != null)
            screenSaver.setImageBitmap(saver);

        ArrayList<Bitmap> ads = Service.adsPicList();
        // With no pictures the flipper is left empty and never started.
        if (ads != null && !ads.isEmpty()) {
            for (Bitmap ad : ads) {
                ImageView image = new ImageView(this);
                image.setImageBitmap(ad);
                imageFlipper.addView(image);
            }
            // Each picture stays 5000 ms, five seconds.
            imageFlipper.setFlipInterval(5000);
            imageFlipper.startFlipping();
        }

        videos = Service.videoDirList();
        // With no videos no path is set and no completion listener is added.
        if (videos != null && !videos.isEmpty()) {
            // Plays the files one after the other, then from the first again.
            videoPlayer.setOnCompletionListener(mp -> playVideo(videoIndex + 1));
            playVideo(0);
        }

        // The first copy runs before the clock starts, so the indicators are filled at launch; the
        // first clock check comes one minute later.
        refresh();
        handler.postDelayed(clock, CLOCK_CHECK);
    }

    private void playVideo(int index) {
        // The modulo wraps the loop: with two videos, finishing index 1 asks for 2, and 2 % 2
        // plays index 0 again.
        videoIndex = index % videos.size();
        videoPlayer.setVideoPath(new File(Folders.videoFile, videos.get(videoIndex)).getPath());
        videoPlayer.start();
    }

    /**
     * Replaces the local list with the server's table. When that fails the list stays, the first
     * failure date is kept, and the warning shows once it is older than the stored number of days.
     */
    private void refresh() {
        // The connection is closed when the block ends, whichever way it ends.
        try (Connection conn = Conn.instance(username, password, ipAddress, database, port, instance)) {
            // Conn.instance returns null on failure and leaves the reason in Globals.error;
            // throwing it sends that case down the same catch path as a query error.
            if (conn == null)
                throw new SQLException(Globals.error);
            // Columns are read by position, so this order must match getString(1) to getString(4)
            // below.
            ResultSet rs = conn.createStatement().executeQuery("select barcode,sku,description,price from price_verifier");
            // The old list is cleared only after the query has succeeded, so a server that cannot
            // be reached leaves the local list as it was.
            Service.resetLocalDB();
            // One ContentValues is reused: each row puts all four keys again, overwriting the
            // previous row's values before the insert.
            ContentValues values = new ContentValues();
            while (rs.next()) {
                values.put("barcode", rs.getString(1));
                values.put("sku", rs.getString(2));
                values.put("description", rs.getString(3));
                values.put("price", rs.getString(4));
                Globals.db.insert("price_verifier", null, values);
            }
            // A success clears the stored failure date, so the next failure starts a new count of
            // days.
            Service.setDateNull();
            Globals.conStat = "Connected";
            // Read after the inserts, for the updated indicator.
            Globals.descStat = Service.getUpdatedItem();
            screenWarning.setVisibility(View.GONE);
        } catch (SQLException ex) {
            // The exception message becomes the connection indicator text, such as the server's
            // login error.
            Globals.conStat = ex.getMessage();
            LocalDate today = LocalDate.now();
            // Month and day are zero-padded, 3 becoming 03, as LocalDate.parse below needs two
            // digits for each.
            Service.insertDateIfNull(String.valueOf(today.getYear()),
                    String.format(Locale.ENGLISH, "%02d", today.getMonthValue()),
                    String.format(Locale.ENGLISH, "%02d", today.getDayOfMonth()), this);
            // The warning is shown only here and hidden on success; a failure younger than the
            // limit leaves it as it was.
            if (Service.isNoOfDaysAgo(LocalDate.parse(Service.getDate())))
                screenWarning.setVisibility(View.VISIBLE);
        }
        // Both outcomes end here; after a failure descStat keeps its previous value.
        connectedIndicator.setText(Globals.conStat);
        updatedIndicator.setText(Globals.descStat);
    }

    private void showItem(Item item) {
        // On a miss the old texts stay in the views, only hidden below.
        if (item != null) {
            txtDescription.setText(item.description);
            txtPrice.setText(item.price);
        }
        // Ads are hidden and the video paused before the result views are shown.
        showResult(true);
        txtDescription.setVisibility(item != null ? View.VISIBLE : View.GONE);
        txtPrice.setVisibility(item != null ? View.VISIBLE : View.GONE);
        txtNotFount.setVisibility(item == null ? View.VISIBLE : View.GONE);
        // Removing the pending clear first restarts the countdown, so a second scan also gets the
        // full Globals.BACKGROUND_DELAY seconds, converted to milliseconds in long arithmetic.
        handler.removeCallbacks(clearResult);
        handler.postDelayed(clearResult, Globals.BACKGROUND_DELAY * 1000L);
    }

    // The pictures, videos and screen saver show while no scan result is shown.
    private void showResult(boolean shown) {
        // One visibility value drives all three ad views: GONE while a result shows, VISIBLE
        // otherwise.
        int ads = shown ? View.GONE : View.VISIBLE;
        screenSaver.setVisibility(ads);
        imageFlipper.setVisibility(ads);
        videoPlayer.setVisibility(ads);
        if (shown) {
            videoPlayer.pause();
        } else {
            // Clearing hides every result view, whichever one the last scan showed.
            txtDescription.setVisibility(View.GONE);
            txtPrice.setVisibility(View.GONE);
            txtNotFount.setVisibility(View.GONE);
            videoPlayer.start();
        }
    }

    private void showPinDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.pinlayout);
        EditText pass = dialog.findViewById(R.id.edtPass);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            // The PIN is the configured password from the intent; a wrong entry keeps the dialog
            // open with an error on the field.
            if (pass.getText().toString().equals(password)) {
                dialog.dismiss();
                // The configuration screen is opened with no extras, and finishing this screen
                // pauses it, which unregisters the scan receiver.
                startActivity(new Intent(getApplicationContext(), ConfigurationActivity.class));
                finish();
            } else
                pass.setError("wrong password");
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> dialog.cancel());
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only broadcasts with SCAN_ACTION reach scanReceiver.
        IntentFilter filter = new IntentFilter(Barcode.SCAN_ACTION);
        // DataWedge is another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(scanReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so scans are ignored while the screen is not
        // in front.
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every callback, clock and clearResult included, so neither runs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
