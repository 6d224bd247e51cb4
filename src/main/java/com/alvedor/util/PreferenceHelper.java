/*
 * Stores objects as Gson JSON strings in one private preferences file and reads them back into a
 * given class.
 */
package com.alvedor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PreferenceHelper {

    public static void saveObject(Context context, String key, Object object) {

        Gson gson = new Gson();
        String json = gson.toJson(object);

        // commit writes synchronously, so a read right after this call sees the new value.
        PreferenceHelper.getEditor(context).putString(key, json).commit();
    }

    public static <T> T loadObject(Class<T> classOfT, Context context, String key, String defaultValue) {

        String json = PreferenceHelper.getPrefs(context).getString(key, defaultValue);
        Gson gson = new Gson();
        // Saving null stores the text "null", so that text, or a missing key with a null default,
        // comes back as null.
        if (json == null || json.equals("null")) {
            return null;
        }
        return gson.fromJson(json, classOfT);
    }


    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ENUMERATOR_PREFERENCES", Context.MODE_PRIVATE);
    }


    public static SharedPreferences.Editor getEditor(Context context) {
        return context.getSharedPreferences("ENUMERATOR_PREFERENCES", Context.MODE_PRIVATE).edit();
    }
}
