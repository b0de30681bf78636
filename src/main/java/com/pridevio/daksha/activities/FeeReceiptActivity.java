/*
 * Shows the intent's invoice_id extra in one TextView built in code, with no layout. A missing
 * extra shows "Invoice: null".
 */
package com.pridevio.daksha.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class FeeReceiptActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView invoiceView = new TextView(this);
        invoiceView.setText("Invoice: " + getIntent().getStringExtra("invoice_id"));
        setContentView(invoiceView);
    }
}
