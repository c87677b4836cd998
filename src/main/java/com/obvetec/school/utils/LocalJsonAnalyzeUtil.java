package com.obvetec.school.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads JSON files bundled in the app's assets into model objects.
 */
public class LocalJsonAnalyzeUtil {

    private static final String TAG = "LocalJsonAnalyzeUtil";

    /**
     * Parses the UTF-8 asset fileName into an instance of type. Returns null when the asset is
     * missing, unreadable or not valid JSON for the type.
     */
    public static <T> T JsonToObject(Context context, String fileName, Class<T> type) {
        String json = readAsset(context, fileName);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e(TAG, "bad json in asset " + fileName, e);
            return null;
        }
    }

    private static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "cannot read asset " + fileName, e);
            return null;
        }
    }
}
