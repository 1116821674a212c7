/*
 * Loads eighteen arrow images from the navigation asset folder into a shared static array, one
 * slot per 20-degree step. Navigation calls loadDrawables from its constructor; its marker starts
 * with arrow[0] and then shows arrow[bearing] for the step index OrientationSensor reports. Each
 * slot loads inside its own try, so a missing or unreadable asset is logged and affects only that
 * slot while the rest still load. Every call replaces each slot it manages to load.
 */
package com.common.evrelin.basic.navigation;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.common.evrelin.basic.log.Log;

/**
 * The arrow Drawables used to show the bearing on the map
 */
public class BearingDrawables {

    /**
     * One arrow Drawable per 20-degree bearing step
     */
    public static Drawable[] arrow = new Drawable[18];

    /* Private constructor so that the class cannot itself be instantiated */
    private BearingDrawables() {
    }

    /**
     * Load the arrow Drawables from the assets
     *
     * @param res
     */
    public static void loadDrawables(Resources res) {
        AssetManager assetManager = res.getAssets();
        try {
            // Slots run opposite to the file numbers: slot i takes arrow_(360 - 20i), so slot 17
            // takes arrow_20, slot 1 takes arrow_340, and slot 0, loaded last, takes arrow_0.
            arrow[17] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_20.png")));
        } catch (Exception e) {
            // Logged and skipped, so this slot keeps whatever it held before, null on the first
            // load.
            Log.error(e);
        }

        try {
            arrow[16] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_40.png")));
        } catch (Exception e) {
            Log.error(e);
        }
        try {
            arrow[15] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_60.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[14] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_80.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[13] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_100.png")));
        } catch (Exception e) {
            Log.error(e);
        }
        try {
            arrow[12] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_120.png")));
        } catch (Exception e) {
            Log.error(e);
        }
        try {
            arrow[11] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_140.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[10] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_160.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            // Here both numberings meet: 360 - 20 x 9 = 180, so arrow_180 serves step 9, which
            // covers azimuths from 170 up to 190 degrees.
            arrow[9] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_180.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[8] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_200.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[7] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_220.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[6] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_240.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[5] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_260.png")));
        } catch (Exception e) {
            Log.error(e);
        }
        try {
            arrow[4] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_280.png")));
        } catch (Exception e) {
            Log.error(e);
        }

        try {
            arrow[3] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_300.png")));
        } catch (Exception e) {
            Log.error(e);
        }
        try {
            arrow[2] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_320.png")));
        } catch (Exception e) {
            Log.error(e);
        }
        try {
            arrow[1] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_340.png")));
        } catch (Exception e) {
            Log.error(e);
        }
        try {
            // Slot 0 serves both ends of the compass, since OrientationSensor folds step 18,
            // azimuth 350 and up, back to 0.
            arrow[0] = bitmapToDrawable(res, BitmapFactory.decodeStream(assetManager.open("navigation/arrow_0.png")));
        } catch (Exception e) {
            Log.error(e);
        }

    }

    /**
     * Passing Resources lets the drawable take its target density from them.
     */
    public static Drawable bitmapToDrawable(Resources res, Bitmap bmp) {
        return new BitmapDrawable(res, bmp);
    }

}
