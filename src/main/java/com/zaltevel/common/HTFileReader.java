/*
 * Reads files from the app's assets folder: openFile returns the raw stream and openTextFile
 * drains it into one string, with subclasses supplying the file name.
 */
package com.zaltevel.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件读取类
 */
public class HTFileReader {

    /**
     * Returns null for a null context, an empty name or a missing asset; the caller owns the
     * returned stream and must close it.
     */
    public InputStream openFile(Context ctx, String fileNmae) {
        if (ctx == null) {
            HTLog.e("HTFileReader openFile context is null");
            return null;
        }

        if (HTUtils.isNullOrEmpty(fileNmae)) {
            HTLog.e("HTFileReader openFile fileNmae is null");
            return null;
        }

        InputStream is = null;
        try {
            is = ctx.getAssets().open(fileNmae);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    public String openTextFile(Context context, String fileName) {
        InputStream is = openFile(context, fileName);
        // Stays null when the asset couldn't be opened; an empty asset gives "", and a read error
        // keeps the lines read so far.
        String str = null;
        if (is != null) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            str = "";
            String line;
            try {
                // readLine drops line terminators, so lines are joined without newlines: "a\nb"
                // becomes "ab".
                while ((line = br.readLine()) != null) {
                    str += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

}
