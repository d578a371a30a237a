/*
 * Defines the scan broadcast that DataWedge and MainActivity's receiver share, and sends DataWedge
 * a one-off configuration that binds this app to that output.
 */
package com.elsaria.rosepharmacypv.Class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elsaria.rosepharmacypv.R;

public final class Barcode
{
    /**
     * DataWedge broadcasts each scan with this action, the barcode as text in DATA_STRING.
     */
    public static final String SCAN_ACTION = "com.elsaria.rosepharmacypv.SCAN";
    /**
     * Extra key under which DataWedge puts the scanned text; MainActivity reads it.
     */
    public static final String DATA_STRING = "com.symbol.datawedge.data_string";

    /**
     * Creates the DataWedge profile of this app, unless it exists, with intent output by
     * broadcast (intent_delivery 2).
     */
    public static void createProfile(Context context)
    {
        // Settings of the intent output plugin; the action here must equal the one MainActivity's
        // receiver filters on.
        Bundle params = new Bundle();
        params.putString("intent_output_enabled", "true");
        params.putString("intent_action", SCAN_ACTION);
        params.putString("intent_delivery", "2");

        Bundle plugin = new Bundle();
        plugin.putString("PLUGIN_NAME", "INTENT");
        // RESET_CONFIG replaces whatever the plugin already had with these parameters.
        plugin.putString("RESET_CONFIG", "true");
        plugin.putBundle("PARAM_LIST", params);

        Bundle app = new Bundle();
        app.putString("PACKAGE_NAME", context.getPackageName());
        // The * entry links the profile to every activity of this package.
        app.putStringArray("ACTIVITY_LIST", new String[]{"*"});

        Bundle profile = new Bundle();
        profile.putString("PROFILE_NAME", context.getString(R.string.app_name));
        profile.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");
        profile.putString("PROFILE_ENABLED", "true");
        profile.putBundle("PLUGIN_CONFIG", plugin);
        profile.putParcelableArray("APP_LIST", new Bundle[]{app});

        // Sent as a broadcast to DataWedge's API action; no reply is read.
        Intent intent = new Intent("com.symbol.datawedge.api.ACTION");
        intent.putExtra("com.symbol.datawedge.api.SET_CONFIG", profile);
        context.sendBroadcast(intent);
    }
}
