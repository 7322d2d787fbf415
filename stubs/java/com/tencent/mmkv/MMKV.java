// Stand-in for MMKV: a key-value store on SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import java.io.File;

public final class MMKV {
    private static Context appContext;
    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) { this.preferences = preferences; }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return new File(context.getFilesDir(), "mmkv").getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        // Backed by SharedPreferences here, whereas MMKV keeps its data in its own memory-mapped
        // files.
        return new MMKV(appContext.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defaultValue) { return preferences.getBoolean(key, defaultValue); }
    public boolean encode(String key, boolean value) { return preferences.edit().putBoolean(key, value).commit(); }
}
