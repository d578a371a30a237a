/*
 * Starts whichever activity the manifest marks as launcher, with storage access granted. It then
 * prints the visible views that carry app ids, followed by every toast shown, as a readable
 * picture of the first screen.
 */
package com.elsaria.rosepharmacypv.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (see README): launches the app's launcher activity in Robolectric as the system does,
 * with all-files access granted, and prints what the screen shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationActivityTest.allFilesAccess(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name so buildActivity gets the real launcher type, and the launch
        // intent goes with it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("screen: " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
        // Each toast's text is read from its shadow's private text field.
        for (Toast toast : shadowOf(app).getShownToasts())
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Ids whose top byte is 0x7f belong to the app's own resources; framework views are walked
        // but not printed.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f)
            System.out.println(view.getResources().getResourceEntryName(view.getId())
                    + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        // Children are visited depth first, in layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
