/*
 * Drives ConfigurationActivity under Robolectric through its first start, the storage-permission
 * flow, saving, editing and the device serial check. It asserts on fields, toasts, stored
 * preferences and the activities the screen starts. MainActivityTest also imports the static
 * helpers here, so it shares the same preference file, keys and values.
 */
package com.elsaria.rosepharmacypv.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.elsaria.rosepharmacypv.Class.*;
import com.elsaria.rosepharmacypv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {
    /**
     * KEYS and VALUES line up by index, so VALUES[i] is the stored value for KEYS[i]; the instance
     * is left empty.
     */
    static final String[] KEYS = {"username", "password", "ipAddress", "database", "port", "instance"};
    static final String[] VALUES = {"sa", "secret", "127.0.0.1", "store", "1433", ""};

    @Before
    public void firstStart() {
        // One test sets this static flag to true, and static fields outlive a single test, so each
        // test starts from false.
        Globals.reConnect = false;
    }

    /** A device with shared storage, and the all-files access that a user grants in Settings, or not. */
    static void allFilesAccess(boolean granted) {
        Context app = RuntimeEnvironment.getApplication();
        // Gives the device a shared storage directory for the app's folders.
        ShadowEnvironment.addExternalDir("storage");
        // MODE_DEFAULT is the state in which the user has not granted the access.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name must match the app's own, since tests write
        // settings here for the activity to read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", 0);
    }

    static void saveConfig(String... values) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < values.length; i++)
            editor.putString(KEYS[i], values[i]);
        editor.commit();
    }

    static ConfigurationActivity start() {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(Activity activity) {
        // Each call takes the next started intent off the queue, so two calls read two starts in
        // order; an explicit intent yields the class name, an implicit one its action, and no
        // start yields null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartCreatesDefaultsFoldersAndScannerProfile() {
        allFilesAccess(true);
        ConfigurationActivity activity = start();
        // With no saved values the defaults fill the days and times fields.
        assertEquals("3", text(activity, R.id.edtnumberOfDays));
        assertEquals("08:00,01:00", text(activity, R.id.edtTime));
        assertEquals("Config is not set properly please check!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(Folders.imagesFile.isDirectory() && Folders.videoFile.isDirectory() && Folders.screenSaverFile.isDirectory());

        // The first broadcast the app sends is the DataWedge profile, checked for the scan action
        // and this package.
        Bundle profile = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0)
                .getBundleExtra("com.symbol.datawedge.api.SET_CONFIG");
        assertEquals(Barcode.SCAN_ACTION, profile.getBundle("PLUGIN_CONFIG").getBundle("PARAM_LIST").getString("intent_action"));
        assertEquals(activity.getPackageName(), ((Bundle) profile.getParcelableArray("APP_LIST")[0]).getString("PACKAGE_NAME"));
    }

    @Test
    public void withoutAccessAsksForItAndSetsUpOnGrantOrOnReturnFromSettings() {
        allFilesAccess(false);
        ConfigurationActivity activity = start();
        // Without access, the runtime permission request comes first, then the Settings page for
        // all-files access.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(activity));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, started(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, request.requestedPermissions);
        // An empty time field shows that setup has not run yet.
        assertEquals("", text(activity, R.id.edtTime));

        // Result 0 is PERMISSION_GRANTED, after which setup fills the defaults.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{0});
        assertEquals("08:00,01:00", text(activity, R.id.edtTime));

        // A second screen, denied with -1 (PERMISSION_DENIED), stays unset until access is granted
        // in Settings and the pause and resume of coming back set it up.
        ActivityController<ConfigurationActivity> denied = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        denied.get().onRequestPermissionsResult(100, request.requestedPermissions, new int[]{-1});
        assertEquals("", text(denied.get(), R.id.edtTime));
        allFilesAccess(true);
        denied.pause().resume();
        assertEquals("08:00,01:00", text(denied.get(), R.id.edtTime));
    }

    @Test
    public void saveRequiresTheFieldsThenStoresAndStartsMain() {
        allFilesAccess(true);
        ConfigurationActivity activity = start();
        activity.findViewById(R.id.bntSave).performClick();
        // With empty fields, save marks the IP field, stores nothing and starts nothing.
        assertEquals("required", ((EditText) activity.findViewById(R.id.edtIpAddress)).getError().toString());
        assertFalse(prefs().contains("ipAddress"));
        assertNull(started(activity));

        int[] fields = {R.id.edtUsername, R.id.edtPassword, R.id.edtIpAddress, R.id.edtDatabaseName, R.id.edtPort, R.id.edtInstance};
        for (int i = 0; i < fields.length; i++)
            ((EditText) activity.findViewById(fields[i])).setText(VALUES[i]);
        EditText time = activity.findViewById(R.id.edtTime);
        time.setText("08:00,12:30");
        // Appending makes the text 08:00,12:308am, yet the stored list asserted below holds only
        // 08:00 and 12:30.
        time.append("8am");
        ((EditText) activity.findViewById(R.id.edtnumberOfDays)).setText("5");
        activity.findViewById(R.id.bntSave).performClick();

        // A full save starts MainActivity with every setting both stored and passed as an extra.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(VALUES[i], prefs().getString(KEYS[i], null));
            assertEquals(VALUES[i], main.getStringExtra(KEYS[i]));
        }
        assertEquals(Arrays.asList("08:00", "12:30"), Service.timeList());
        // The days value is read back through DB.
        assertEquals(Arrays.asList("5"), new DB(activity).getNoOfDays());
    }

    @Test
    public void editShowsSavedValuesLeavesOnlyWhenCompleteAndReturnsWhenIdle() {
        allFilesAccess(true);
        // Only the first three settings are saved, leaving database, port and instance unset.
        saveConfig("sa", "", "127.0.0.1");
        Globals.reConnect = true;
        ActivityController<ConfigurationActivity> edit = Robolectric.buildActivity(ConfigurationActivity.class).setup();
        assertEquals("127.0.0.1", text(edit.get(), R.id.edtIpAddress));
        // Back starts nothing while the settings are incomplete, and leaves for MainActivity once
        // they are complete.
        edit.get().onBackPressed();
        assertNull(started(edit.get()));
        saveConfig(VALUES);
        edit.get().onBackPressed();
        assertEquals(MainActivity.class.getName(), started(edit.get()));
        edit.destroy();

        // A fresh start with complete settings shows them, then hands on to MainActivity once 30
        // seconds have passed on the main looper, not at 29.
        ConfigurationActivity activity = start();
        assertEquals("secret", text(activity, R.id.edtPassword));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(started(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void serialCheckRefusesUnreadableAndUnlistedSerials() {
        allFilesAccess(true);
        // With no serial provider there is no serial, and the screen closes with this toast.
        assertTrue(start().isFinishing());
        assertTrue(ShadowToast.showedToast("This program is not applicable to this device!"));

        ShadowToast.reset();
        // Registers a provider under the authority of SerialHelper's URI, returning one row with a
        // serial the check does not accept.
        ShadowContentResolver.registerProviderInternal("oem_info", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"serial"});
                cursor.addRow(new Object[]{"99999999999999"});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        assertTrue(start().isFinishing());
        assertTrue(ShadowToast.showedToast("This program is not applicable to this device!"));
    }
}
