/*
 * Manages the local SQLite database "RPI" at schema version 1. On creation it builds a price
 * lookup table and three small settings tables, then seeds default values. Two readers return the
 * settings rows as lists of strings.
 */
package com.elsaria.rosepharmacypv.Class;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DB extends SQLiteOpenHelper
{

    public DB(Context context) {
        super(context, "RPI", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create table if not exists price_verifier (barcode text,sku text,description text,price text)");
        db.execSQL("create table if not exists timeTbl (time text)");
        db.execSQL("create table if not exists daysTbl (day integer)");
        db.execSQL("create table if not exists dateTbl (year text,month text,day text)");

        // One ContentValues object is reused for each seed row, and clear() drops the previous
        // column so each insert carries only its own value.
        ContentValues values = new ContentValues();
        // Seeds a day count of 3, which Service.isNoOfDaysAgo reads later. onCreate runs only when
        // the database file is first created, so these defaults never overwrite settings that were
        // edited afterwards.
        values.put("day",3);
        db.insert("daysTbl",null,values);

        values.clear();
        values.put("time","08:00");
        db.insert("timeTbl",null,values);

        values.clear();
        values.put("time","01:00");
        db.insert("timeTbl",null,values);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ArrayList<String> getNoOfDays()
    {
        SQLiteDatabase myDb = this.getReadableDatabase();
        Cursor res = myDb.rawQuery("select day from daysTbl",null);
        ArrayList<String> daysList = new ArrayList<>();
        // Values from the integer day column come back through getString as text, such as "3". An
        // empty table gives an empty list.
        while (res.moveToNext())
        {
            daysList.add(res.getString(0));
        }
        res.close();
        return daysList;
    }

    public ArrayList<String> getTime()
    {
        SQLiteDatabase myDb = this.getReadableDatabase();
        Cursor res = myDb.rawQuery("select time from timeTbl",null);
        ArrayList<String> timeList = new ArrayList<>();
        while (res.moveToNext())
        {
            timeList.add(res.getString(0));
        }
        res.close();
        return timeList;
    }

}
