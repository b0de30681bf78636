/*
 * Shows a pay-fees screen with a styled action bar whose up arrow goes back, and binds five text
 * views for term, amount, due date, status and total; nothing here puts values into them.
 */
package com.pridevio.daksha.FeeModuleNew;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pridevio.daksha.R;

public class Pay_fees extends AppCompatActivity {
    /**
     * Each view is looked up in onCreate after the layout is set.
     */
    TextView termView,amountView,dueDateView,statusView,totalAmountView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fees);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(this, R.color.ab_bg)));
        actionbar.setTitle("PAY FEES");
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionbar.setHomeButtonEnabled(true);
        termView=findViewById(R.id.term);
        amountView=findViewById(R.id.amount);
        dueDateView=findViewById(R.id.due_date);
        statusView=findViewById(R.id.status);
        totalAmountView=findViewById(R.id.tamount);
    }

    /**
     * The up arrow behaves like back, and every item still falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
