/*
 * Runs MainActivity end to end. Each test creates a database under its own name through the jTDS
 * URL and saves the settings. ConfigurationActivity then builds the intent that starts the main
 * screen, and MainActivity is built from a copy of it. Scans are sent as real broadcasts and
 * delivered by idling the main looper, while idleFor advances the result clearing and the refresh
 * clock. Tests cover scan display, failed and stale refreshes, which pictures and videos are
 * shown, and the PIN path back to configuration.
 */
package com.elsaria.rosepharmacypv.Activity;

import static android.os.Looper.getMainLooper;
import static com.elsaria.rosepharmacypv.Activity.ConfigurationActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.elsaria.rosepharmacypv.Class.*;
import com.elsaria.rosepharmacypv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Intent mainIntent;

    @Before
    public void firstStart() {
        Globals.reConnect = false;
        // Granted access lets ConfigurationActivity create the media folders these tests write to.
        allFilesAccess(true);
        // registers the stand-in ahead of the jTDS driver that Conn loads, so that its errors are the ones shown
        DriverManager.getDrivers();
    }

    /** The store's server: the shipped schema, then rows of barcode, sku, description and price. */
    private static void server(String database, String... rows) throws Exception {
        // The part between the slash and the semicolon names the in-memory database, so each test
        // name gets its own; the first connection fixes the login as sa with secret.
        String url = "jdbc:jtds:sqlserver://127.0.0.1:1433/" + database + ";instance=;user=sa;password=secret";
        try (Connection conn = DriverManager.getConnection(url, "sa", "secret")) {
            // Creates the price_verifier table from the app's own SQL script.
            conn.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/main/sql/price_verifier.sql"))));
            PreparedStatement insert = conn.prepareStatement("insert into price_verifier values (?,?,?,?)");
            // rows is flat, four values per row: i % 4 + 1 picks parameter 1 to 4 and every fourth
            // value inserts, so eight values make two rows and a trailing incomplete group is
            // never inserted.
            for (int i = 0; i < rows.length; i++) {
                insert.setString(i % 4 + 1, rows[i]);
                if (i % 4 == 3)
                    insert.executeUpdate();
            }
        }
    }

    /** Saves the configuration, then has ConfigurationActivity set up and hand on to the main screen. */
    private void configure(String database) {
        saveConfig("sa", "secret", "127.0.0.1", database, "1433", "");
        // start() runs ConfigurationActivity on the saved settings; the intent it starts is kept,
        // not launched.
        mainIntent = shadowOf(start()).getNextStartedActivity();
    }

    private MainActivity main(String password) {
        // The copy replaces only the password, which is both the database login and the PIN.
        return Robolectric.buildActivity(MainActivity.class, new Intent(mainIntent).putExtra("password", password)).setup().get();
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static void scan(String barcode) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Barcode.SCAN_ACTION).putExtra(Barcode.DATA_STRING, barcode));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void scanShowsThePriceOrNotFoundThenClears() throws Exception {
        // The second row, with an empty barcode, carries the text the updated indicator shows
        // below.
        server("scan", "111", "1", "Aspirin 100", "9.99", "", "000000000", "Updated 17/12", "0");
        configure("scan");
        MainActivity main = main("secret");
        assertEquals("Connected", text(main, R.id.connectedIndicator));
        assertEquals("Updated 17/12", text(main, R.id.updatedIndicator));

        scan("111");
        assertEquals("Aspirin 100", text(main, R.id.txtDescription));
        assertEquals("9.99", text(main, R.id.txtPrice));
        assertEquals(View.VISIBLE, visibility(main, R.id.txtPrice));
        // While a result shows, the pictures are hidden.
        assertEquals(View.GONE, visibility(main, R.id.image_flipper));
        // An unknown barcode switches to the not-found notice and hides the description.
        scan("222");
        assertEquals(View.VISIBLE, visibility(main, R.id.txtNotFount));
        assertEquals(View.GONE, visibility(main, R.id.txtDescription));

        // After Globals.BACKGROUND_DELAY seconds from the last scan, the result clears and the ads
        // return.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Globals.BACKGROUND_DELAY));
        assertEquals(View.GONE, visibility(main, R.id.txtNotFount));
        assertEquals(View.VISIBLE, visibility(main, R.id.image_flipper));
    }

    @Test
    public void failedRefreshKeepsTheListAndShowsTheError() throws Exception {
        server("wrongpass", "111", "1", "Aspirin 100", "9.99");
        configure("wrongpass");
        // The first start loads the list with the right password; the second logs in with the
        // wrong one and fails.
        main("secret");
        MainActivity main = main("wrong");
        assertTrue(text(main, R.id.connectedIndicator).contains("Wrong user name or password"));
        assertEquals("Aspirin 100", Service.findBarcode("111").description);
        // The failure date just stored is today, too recent for the warning.
        assertEquals(View.GONE, visibility(main, R.id.screenWarning));
    }

    @Test
    public void staleWarningShowsAndGoesWithTheNextRefreshAtAListedTime() throws Exception {
        // There is no server call here, so the database has no price_verifier table and every
        // refresh fails with an error naming it.
        configure("stale");
        // A failure date three days back, the default limit shown in the configuration test, makes
        // the warning appear at start.
        String[] date = LocalDate.now().minusDays(3).format(DateTimeFormatter.ofPattern("yyyy MM dd")).split(" ");
        Service.insertDateIfNull(date[0], date[1], date[2], RuntimeEnvironment.getApplication());
        SimpleDateFormat minute = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        // The only listed time is two hours ahead, so the first clock check does not refresh.
        Service.insertTime(new ArrayList<>(Arrays.asList(minute.format(new Date(now + 7200000)))));

        MainActivity main = main("secret");
        assertTrue(text(main, R.id.connectedIndicator).contains("PRICE_VERIFIER"));
        assertEquals(View.VISIBLE, visibility(main, R.id.screenWarning));
        server("stale", "333", "3", "Vitamin C", "4.50");
        // The table now exists, but a check at an unlisted minute leaves the warning up.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, visibility(main, R.id.screenWarning));

        // the clock is the machine's: list this minute and the next
        Service.insertTime(new ArrayList<>(Arrays.asList(minute.format(new Date(now)), minute.format(new Date(now + 60000)))));
        // The next check falls on a listed minute, so it refreshes from the new table and hides
        // the warning.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("Connected", text(main, R.id.connectedIndicator));
        assertEquals(View.GONE, visibility(main, R.id.screenWarning));
        assertEquals("Vitamin C", Service.findBarcode("333").description);
    }

    @Test
    public void showsOnlyCurrentPicturesAndVideosAndTheScreenSaver() throws Exception {
        configure("ads");
        // Only file names matter here, so the same picture bytes are written as both images and
        // videos.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/warning.png"));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("MMddyyyy");
        LocalDate today = LocalDate.now();
        // Names are start_end dates in MMddyyyy form: current spans today, ended and future do
        // not, and poster has no range.
        String current = today.minusDays(1).format(day) + "_" + today.plusDays(2).format(day);
        String ended = today.minusDays(10).format(day) + "_" + today.minusDays(2).format(day);
        String future = today.plusDays(2).format(day) + "_" + today.plusDays(10).format(day);
        for (String name : new String[]{current, ended, future, "poster"}) {
            Files.write(new File(Folders.imagesFile, name + ".png").toPath(), png);
            Files.write(new File(Folders.videoFile, name + ".mp4").toPath(), png);
        }
        Files.write(new File(Folders.videoFile, current + "b.mp4").toPath(), png);
        Files.write(new File(Folders.screenSaverFile, "saver.png").toPath(), png);

        MainActivity main = main("secret");
        // Only the current picture is in the flipper; ended, future and undated ones are left out.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.image_flipper)).getChildCount());
        assertNotNull(((ImageView) main.findViewById(R.id.screenSaver)).getDrawable());
        ShadowVideoView video = shadowOf((VideoView) main.findViewById(R.id.activity_main_vv_player));
        Set<String> played = new HashSet<>();
        // Recording the path before each of two completions collects both current videos, as
        // playVideo steps to the next index.
        for (int i = 0; i < 2; i++) {
            played.add(new File(video.getVideoPath()).getName());
            video.getOnCompletionListener().onCompletion(null);
        }
        assertEquals(new HashSet<>(Arrays.asList(current + ".mp4", current + "b.mp4")), played);
    }

    @Test
    public void pinOpensTheConfigurationForEditing() {
        configure("pin");
        MainActivity main = main("secret");
        main.findViewById(R.id.info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pass = dialog.findViewById(R.id.edtPass);
        // A wrong PIN marks the field and keeps the main screen running; cancel then closes the
        // dialog.
        pass.setText("1234");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNotNull(pass.getError());
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.info).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPass)).setText("secret");
        // The right PIN finishes the main screen and opens the configuration, which shows the
        // saved IP address.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("127.0.0.1", text(Robolectric.buildActivity(ConfigurationActivity.class, edit).setup().get(), R.id.edtIpAddress));
    }
}
