package com.pridevio.daksha.activities;

import androidx.appcompat.app.AppCompatActivity;

/** The fee history screen; its title comes from the manifest. */
public class Collections extends AppCompatActivity {
}
