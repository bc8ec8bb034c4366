/*
 * Wraps a private SharedPreferences file named "jobs" that holds strings. Missing keys read as "".
 * apply() updates memory at once and writes to disk later.
 */
package com.elrario;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareData {
    SharedPreferences sharedPreferences;
    public ShareData(Context context) {
        sharedPreferences = context.getSharedPreferences("jobs", Context.MODE_PRIVATE);
    }

    public void SaveVal(String key, String val){
        sharedPreferences.edit().putString(key, val).apply();
    }

    public String getSharedVal(String key){
        return sharedPreferences.getString(key, "");
    }
}
