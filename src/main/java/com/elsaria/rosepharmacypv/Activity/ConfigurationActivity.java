/*
 * Checks the device serial against a fixed list, then stores the connection settings (address,
 * port, database, instance, user, password), a list of times and a day count, and hands them to
 * MainActivity. On first launch (Globals.reConnect false) it waits for storage access; init then
 * creates the barcode profile, the folders and the shared writable database, and tries to jump
 * straight to MainActivity using the stored settings. It shows the form only if a required value
 * is missing. With reConnect true, editInit shows the form prefilled and starts a 30-second
 * inactivity timer. Connection settings live in the "myPreferences" SharedPreferences file, while
 * times and days are written through Service and read back through DB.
 */
package com.elsaria.rosepharmacypv.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsaria.rosepharmacypv.Class.Barcode;
import com.elsaria.rosepharmacypv.Class.DB;
import com.elsaria.rosepharmacypv.Class.Folders;
import com.elsaria.rosepharmacypv.Class.Globals;
import com.elsaria.rosepharmacypv.Class.SerialHelper;
import com.elsaria.rosepharmacypv.Class.Service;
import com.elsaria.rosepharmacypv.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ConfigurationActivity extends AppCompatActivity {
    private EditText username;
    private EditText password;
    private  EditText ip;
    private EditText database;
    private EditText port;
    private EditText instance;
    private EditText numberOfDays;
    private Button btnSave;
    private SharedPreferences shp;
    private DB db;
    private EditText time;
    /**
     * Built during construction on the main thread, so the delayed runnable runs on the UI thread.
     */
    private final Handler inactivityHandler = new Handler();
    private Runnable inactivityRunnable;
    /**
     * Milliseconds: 30000 ms means 30 seconds without a touch before the runnable fires.
     */
    private static final long INACTIVITY_TIMEOUT = 30000;
    /**
     * Set when the all-files-access settings page is opened, so onResume knows to recheck access
     * and run init when the user comes back.
     */
    private boolean awaitingAccess;
    /**
     * Serials allowed to run the app; onCreate matches the value from SerialHelper against these
     * by exact string equality.
     */
    ArrayList<String> serialList = new ArrayList<String>() {{
        add("23310524300707");
        add("24110524301404");
        add("24110524300494");
        add("24110524300947");
        add("24110524300114");
        add("24110524300010");
        add("23310524300840");
        add("23310524301079");
        add("23310524301108");
        add("23310524300714");
        add("23310524300861");
        add("23310524301012");
        add("23310524301075");
        add("23310524301102");
        add("23310524301074");
        add("23310524301072");
        add("23310524300806");
        add("24002524300038");
        add("24211524302135");
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        try {
            // An exception while reading the serial is only logged, and startup continues below.
            String serial = SerialHelper.get(getContentResolver());
            if (!serialList.contains(serial)) {
                Toast.makeText(this, "This program is not applicable to this device!", Toast.LENGTH_SHORT).show();
                finish();
            }
            Log.d("TAG", "onCreate: " + serial);
        } catch (Exception e) {
            Log.d("TAG", "onCreate: " + e.getMessage());
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        shp = getSharedPreferences("myPreferences", Context.MODE_PRIVATE);

        db = new DB(this);

        // navigateToMainMenu sets reConnect just before starting MainActivity, so a later visit
        // skips permissions and setup and only edits the settings.
        if (!Globals.reConnect) {
            if (permitted()) {
                init();
            } else
                requestStorageAccess();
        } else
            editInit();
    }


    private void editInit() {
        initFields();

        // The timeout reuses navigateToMainMenu, which leaves only when every required setting is
        // stored and otherwise just shows a toast.
        inactivityRunnable = this::navigateToMainMenu;
        resetInactivityTimer();
    }

    private void initFields(){
        username = findViewById(R.id.edtUsername);
        password = findViewById(R.id.edtPassword);
        ip = findViewById(R.id.edtIpAddress);
        database = findViewById(R.id.edtDatabaseName);
        instance = findViewById(R.id.edtInstance);
        port = findViewById(R.id.edtPort);
        btnSave = findViewById(R.id.bntSave);
        numberOfDays = findViewById(R.id.edtnumberOfDays);
        time = findViewById(R.id.edtTime);

        // Prefills the form from saved preferences; a missing key shows as an empty field.
        username.setText(shp.getString("username", ""));
        password.setText(shp.getString("password", ""));
        ip.setText(shp.getString("ipAddress", ""));
        database.setText(shp.getString("database", ""));
        port.setText(shp.getString("port", ""));
        instance.setText(shp.getString("instance", ""));

        // Rejects an inserted chunk whole if any character is not a digit, comma or colon. For
        // example, pasting "08:30,14:00" is kept, but pasting "8am" is dropped entirely. Returning
        // null keeps the input unchanged.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                char ch = source.charAt(i);
                if (!Character.isDigit(ch) && ch != ',' && ch != ':') {
                    return "";
                }
            }
            return null;
        };

        time.setFilters(new InputFilter[]{filter});


        btnSave.setOnClickListener(view -> {

            String userName = username.getText().toString().trim();
            String pass = password.getText().toString().trim();
            String ipAdd = ip.getText().toString().trim();
            String ports = port.getText().toString().trim();
            String dbName = database.getText().toString().trim();

            // Fields are checked in this order, and only the first empty one gets the error and
            // focus; instance is optional, as it is in navigateToMainMenu.
            if (ipAdd.isEmpty()) {
                ip.setError("required");
                ip.requestFocus();
                return;
            }
            if (dbName.isEmpty()) {
                database.setError("required");
                database.requestFocus();
                return;
            }
            if (userName.isEmpty()) {
                username.setError("required");
                username.requestFocus();
                return;
            }
            if (pass.isEmpty()) {
                password.setError("required");
                password.requestFocus();
                return;
            }
            if (ports.isEmpty()) {
                port.setError("required");
                port.requestFocus();
                return;
            }


            // Saving first lets navigateToMainMenu read the values just entered back from
            // preferences.
            saveConfig();
            navigateToMainMenu();
        });

        // Only the first stored day count is shown; get(0) needs getNoOfDays to return at least
        // one element.
        ArrayList<String> days = db.getNoOfDays();
        numberOfDays.setText(days.get(0));
        ArrayList<String> times = db.getTime();
        // Joins the stored times with commas, e.g. ["08:00","14:30"] gives "08:00,14:30,", and the
        // substring then drops the trailing comma; this needs at least one stored time.
        String tm = "";
        for (String entry : times) {
            tm += entry + ",";
        }
        time.setText(tm.substring(0, tm.length() - 1));

    }

    private void init() {
        awaitingAccess = false;

        // The barcode profile and folders are set up, and the writable database is published
        // through Globals.db, before navigateToMainMenu may finish this activity.
        Barcode.createProfile(this);

        Folders.createFoldersIfNotExists();

        Globals.db = db.getWritableDatabase();

        // With complete stored settings the user goes straight on; otherwise the form is built so
        // the settings can be entered.
        if (!navigateToMainMenu()) {
            initFields();
        }
    }

    /**
     * Writes the connection fields with commit, which is synchronous, so they are stored before
     * navigateToMainMenu reads them. The time field is split on commas, so "08:00,14:30" becomes
     * two entries and a value without a comma becomes one. Empty time or day fields are not passed
     * to Service. A non-numeric day count makes parseInt throw into the catch and shows as a
     * toast, after the preferences and times have already been saved.
     */
    public void saveConfig() {
        try {
            SharedPreferences.Editor shpEditor = shp.edit();
            shpEditor.putString("username", username.getText().toString().trim());
            shpEditor.putString("password", password.getText().toString().trim());
            shpEditor.putString("ipAddress", ip.getText().toString().trim());
            shpEditor.putString("database", database.getText().toString().trim());
            shpEditor.putString("port", port.getText().toString().trim());
            shpEditor.putString("instance", instance.getText().toString().trim());
            shpEditor.commit();
            ArrayList<String> times = new ArrayList<>();
            if (time.getText().toString().trim().contains(",")) {
                String[] arr = time.getText().toString().trim().split(",");
                times.addAll(Arrays.asList(arr));
            } else
                times.add(time.getText().toString().trim());
            if (!time.getText().toString().trim().equals(""))
                Service.insertTime(times);
            if (!numberOfDays.getText().toString().trim().equals(""))
                Service.insertDays(Integer.parseInt(numberOfDays.getText().toString().trim()));

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the settings from preferences, not from the form, and passes them as extras under the
     * same keys. It returns true after finishing this activity when username, password, address,
     * database and port are all non-empty; instance may be empty.
     */
    private boolean navigateToMainMenu() {
        String userName = shp.getString("username", "");
        String password = shp.getString("password", "");
        String ip = shp.getString("ipAddress", "");
        String database = shp.getString("database", "");
        String port = shp.getString("port", "");
        String inst = shp.getString("instance", "");
        if (!userName.equals("") && !password.equals("") && !ip.equals("") && !database.equals("") && !port.equals("")) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("username", userName);
            i.putExtra("password", password);
            i.putExtra("ipAddress", ip);
            i.putExtra("database", database);
            i.putExtra("port", port);
            i.putExtra("instance", inst);
            Globals.reConnect = true;
            startActivity(i);
            finish();
            return true;
        } else {
            Toast.makeText(this, "Config is not set properly please check!!!", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * On Android 11 (R) and above, all-files access is a special access that
     * isExternalStorageManager reports; below R, the manifest permission goes through the normal
     * runtime check.
     */
    private boolean permitted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            return Environment.isExternalStorageManager();
        else
            return ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStorageAccess() {
        // On R and above, opens this app's all-files-access settings page and marks
        // awaitingAccess. The runtime request below is made on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                awaitingAccess = true;
            }
        }
        // Request code 100 must match the check in onRequestPermissionsResult, which triggers
        // init() on a grant. Access granted in Settings is checked again in onResume().
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // A granted first entry and an empty result array both lead to init here.
            if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the settings page was opened; init clears awaitingAccess, so returning
        // again does not rerun it.
        if (awaitingAccess && permitted())
            init();
    }

    @Override
    public void onBackPressed() {
        // navigateToMainMenu already finishes the activity when the settings are complete. With
        // incomplete settings the press does nothing beyond the toast.
        if (navigateToMainMenu())
            super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch restarts the inactivity countdown before the event is dispatched as usual.
        resetInactivityTimer();
        return super.dispatchTouchEvent(ev);
    }

    private void resetInactivityTimer() {
        // Removing first leaves at most one pending callback, so the timeout counts from the
        // latest touch.
        inactivityHandler.removeCallbacks(inactivityRunnable);
        inactivityHandler.postDelayed(inactivityRunnable, INACTIVITY_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runnable is assigned only in editInit; cancelling it stops a pending timeout from
        // running after the activity is destroyed.
        if (inactivityRunnable != null)
            inactivityHandler.removeCallbacks(inactivityRunnable);
    }

}
