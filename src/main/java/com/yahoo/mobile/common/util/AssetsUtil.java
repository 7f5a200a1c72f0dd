/*
 * Loads files from the app's assets, either decoded as a Drawable or read as text. Both methods
 * open the asset, close the stream in a finally block, and on an IOException print the stack trace
 * and return what they have instead of throwing.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {

    public static Drawable getDrawableFromAssets(Context context, String fileName) {
        Drawable d = null;

        InputStream istr = null;
        try {
            istr = context.getAssets().open(fileName);
            // A stream that cannot be decoded throws nothing here; createFromStream returns null,
            // so callers get null both for a missing asset and for an undecodable one.
            d = Drawable.createFromStream(istr, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // istr is still null when open itself threw, so there is nothing to close.
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return d;
    }

    public static String getStringFromAssets(Context context, String fileName) {
        InputStream istr = null;

        // sb stays null only when open fails; if a read fails midway, sb already exists, so the
        // text read so far is returned instead of null.
        StringBuilder sb = null;
        try {
            istr = context.getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(istr);
            BufferedReader bufferedReader = new BufferedReader(isr);

            sb = new StringBuilder();
            String line;
            // readLine drops line terminators and nothing is appended in their place, so an asset
            // holding "a\nb" comes back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return (sb != null) ? sb.toString() : null;
    }
}
