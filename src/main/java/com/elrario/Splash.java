/*
 * Forwards the launch straight to HomeScreen with the url extra it received, which is null when
 * absent, then finishes so back does not return here.
 */
package com.elrario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity {

    /** The manifest's versionName; HomeScreen sends it as x-app-version. */
    public static final String APP_VERSION = "1.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, HomeScreen.class);
        intent.putExtra("url", getIntent().getStringExtra("url"));
        startActivity(intent);
        finish();
    }
}
