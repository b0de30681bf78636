package com.pridevio.daksha;

import androidx.appcompat.app.AppCompatActivity;

/** The 2021-2022 fee screen; its title comes from the manifest. */
public class Fees_Act extends AppCompatActivity {
}
