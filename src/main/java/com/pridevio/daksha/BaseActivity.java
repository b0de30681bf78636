/*
 * Gives each subclass an AppConfig bound to the activity itself; appConfig stays null until this
 * onCreate has run.
 */
package com.pridevio.daksha;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    protected AppConfig appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = new AppConfig(this);
    }
}
