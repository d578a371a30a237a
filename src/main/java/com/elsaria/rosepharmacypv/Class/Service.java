/*
 * Static helpers over the shared Globals.db handle, which must be opened before any database
 * method here is called. They read and replace the settings in daysTbl, timeTbl and dateTbl, and
 * they look up price rows by barcode. They also scan the folders from Folders and filter media
 * files by a date window encoded in each file name.
 */
package com.elsaria.rosepharmacypv.Class;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Service
{
    /**
     * Uses the stored day count. With 3, this is true once today is at least three days after
     * givenDate. Throws on an empty daysTbl or a non-numeric value.
     */
    public static boolean isNoOfDaysAgo(LocalDate givenDate)
    {
        return givenDate.plusDays(Integer.parseInt(getNoOfDays())-1).isBefore(LocalDate.now());
    }

    public static void insertDateIfNull(String year,String month,String day,Context con)
    {
        // Any existing row ends the call, so the first stored date is kept until setDateNull
        // empties the table. Repeated calls never add a second row.
        Cursor cursor = Globals.db.rawQuery("SELECT 1 FROM dateTbl LIMIT 1",null);
        if (cursor.moveToNext()) {
            cursor.close();
            return;
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("year",year);
        values.put("month",month);
        values.put("day",day);
        Globals.db.insert("dateTbl",null,values);
    }


    private static String getNoOfDays()
    {
        Cursor res = Globals.db.rawQuery("select * from daysTbl",null);
        // Only the first row is read. With no rows, moveToNext returns false and getString throws.
        res.moveToNext();
        String days = res.getString(0);
        res.close();
        return days;
    }

    public static void setDateNull()
    {
        Globals.db.delete("dateTbl",null,null);
    }

    public static ArrayList<String> timeList()
    {
        Cursor res = Globals.db.rawQuery("select * from timeTbl",null);
        ArrayList<String> timeList = new ArrayList<>();
        while (res.moveToNext())
        {
            timeList.add(res.getString(0));
        }
        res.close();
        return timeList;
    }

    public static String getDate()
    {
        Cursor res = Globals.db.rawQuery("select year,month,day from dateTbl limit 1",null);
        res.moveToNext();
        // Joins the stored text parts with dashes exactly as given, with no zero padding. An empty
        // dateTbl makes getString throw.
        String date = res.getString(0)+"-"+res.getString(1)+"-"+res.getString(2);
        res.close();
        return date;
    }

    public static void resetLocalDB()
    {
        Globals.db.delete("price_verifier",null,null);
    }


    public static void insertDays(int day)
    {
        ContentValues values = new ContentValues();
        values.put("day",day);
        // There is no where clause, so every daysTbl row gets the new count. On an empty table
        // nothing is updated and no row is added.
        Globals.db.update("daysTbl",values,null,null);
    }

    public static String getUpdatedItem()
    {
        Cursor res = Globals.db.rawQuery("select description from price_verifier where sku = '000000000'",null);
        if (res.getCount() == 0) {
            res.close();
            return null;
        }
        res.moveToNext();

        String desc = res.getString(0);
        res.close();

        return desc;
    }

    public static void insertTime(ArrayList<String> times)
    {
        ContentValues values = new ContentValues();
        // The old times are deleted before the new list is inserted, so an empty list leaves
        // timeTbl empty. Duplicate times are kept as given.
        Globals.db.delete("timeTbl",null,null);
        for (String time:times)
        {
            values.put("time",time);
            Globals.db.insert("timeTbl",null,values);
            values.clear();
        }
    }

    public static Item findBarcode(String barcode)
    {
        // The barcode is bound as a query argument. Only the first matching row is used, and null
        // means no match.
        Cursor res =Globals.db.rawQuery("select description,price from price_verifier where barcode=?",new String[]{barcode});
        Item item = null;
        if (res.moveToNext())
        {
            item = new Item(res.getString(0),res.getString(1));
        }
        res.close();
        return item;
    }

    public static Bitmap getScreenSaver()
    {
        // listFiles gives no guaranteed order, so with several files the one returned is not
        // fixed. Null covers a missing or unreadable folder as well as an empty one.
        File[] fileArr = Folders.screenSaverFile.listFiles();
        if (fileArr == null || fileArr.length == 0)
        {
            return null;
        }
        return BitmapFactory.decodeFile(Folders.screenSaverFile + File.separator + fileArr[0].getName());
    }

    public static ArrayList<Bitmap> adsPicList()
    {
        ArrayList<Bitmap> adsList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.ENGLISH);
        Date now = new Date();
        File[] fileArr = Folders.imagesFile.listFiles();
        String filename = null;

        // A folder that cannot be listed yields null, whereas an existing empty folder yields an
        // empty list.
        if (fileArr == null)
        {
            return null;
        }
        for (int i = 0; i < fileArr.length; i++)
        {
            try {

                filename = fileArr[i].getName();
                // Each name must hold a start date in MMddyyyy form at characters 0-7 and an end
                // date at 9-16, with any single character between them. Shorter names, or dates
                // that fail to parse, throw and are skipped.
                Date start = sdf.parse(filename.substring(0,8));
                Date end = sdf.parse(filename.substring(9,17));

                // && binds tighter than ||, so an exact start match is accepted whatever the end
                // date. Parsed dates fall at midnight, so a file qualifies once its start day has
                // begun and until its end day begins.
                if (start.equals(now) || start.before(now) && end.after(now))
                {
                     adsList.add(BitmapFactory.decodeFile(Folders.imagesFile + File.separator + filename));
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        return adsList;
    }

    public static List<String> videoDirList()
    {
        List<String> fileData = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.ENGLISH);
        Date now = new Date();
        File[] fileArr = Folders.videoFile.listFiles();

        // Unlike adsPicList, an empty folder also returns null here.
        if (fileArr == null || fileArr.length == 0)
        {
            return null;
        }
        for (int i = 0; i < fileArr.length; i++)
        {
            try {

                String filename = fileArr[i].getName();
                Date start = sdf.parse(filename.substring(0,8));
                Date end = sdf.parse(filename.substring(9,17));

                if (start.equals(now) || start.before(now) && end.after(now))
                {
                    // Only bare file names are collected, without the video folder path.
                    fileData.add(filename);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        return fileData;
    }

}
