/*
 * Process-wide mutable state shared across classes, including the SQLite handle that Service
 * queries and the last error that Conn records.
 */
package com.elsaria.rosepharmacypv.Class;

import android.database.sqlite.SQLiteDatabase;

public class Globals
{
    public static SQLiteDatabase db;
    public static String error = "";
    public static Boolean reConnect = false;
    public static String conStat = "";
    public static String descStat = "";
    public static final int BACKGROUND_DELAY = 32;
}
