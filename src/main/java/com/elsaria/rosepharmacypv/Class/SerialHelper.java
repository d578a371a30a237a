package com.elsaria.rosepharmacypv.Class;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class SerialHelper
{
    /**
     * Zebra devices publish their serial number through the OEMinfo content provider
     * (permission com.zebra.provider.READ).
     */
    private static final Uri SERIAL_URI = Uri.parse("content://oem_info/oem.zebra.secure/build_serial");

    /**
     * Returns null when no provider answers, it gives no row or it refuses, so the caller's
     * serial check refuses too.
     */
    public static String get(ContentResolver resolver)
    {
        try (Cursor cursor = resolver.query(SERIAL_URI, null, null, null, null))
        {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException ex)
        {
            return null;
        }
    }
}
