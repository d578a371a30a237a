/*
 * Defines fixed folder paths under a "Price Verifier" directory on external storage and creates
 * any that are missing.
 */
package com.elsaria.rosepharmacypv.Class;

import android.os.Environment;

import java.io.File;

public final class Folders
{
    /**
     * The root is resolved once, when the class loads. It ends in a slash so each subfolder name
     * can be appended directly.
     */
    private static final String root = Environment.getExternalStorageDirectory()+"/Price Verifier/";

    public static final File archiveFile =  new File(root+"Archive");
    public static final File imagesFile =   new File(root+"Images");
    public static final File logsFile =     new File(root+"Logs");
    public static final File screenSaverFile =     new File(root+"Screen Saver");
    public static final File videoFile =     new File(root+"Video");
    public static final File backImageFiles = new File(root+"Background Image");

    public static void createFoldersIfNotExists()
    {
        // mkdirs also creates the root and any other missing parent. Its boolean result is ignored
        // here, so a folder that cannot be created is simply absent.
        if (!imagesFile.exists())
            imagesFile.mkdirs();

        if (!archiveFile.exists())
            archiveFile.mkdirs();

        if (!logsFile.exists())
            logsFile.mkdirs();

        if (!videoFile.exists())
            videoFile.mkdirs();

        if (!screenSaverFile.exists())
            screenSaverFile.mkdirs();

        if (!backImageFiles.exists())
            backImageFiles.mkdirs();
    }



}
