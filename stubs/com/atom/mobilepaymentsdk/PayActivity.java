/*
 * Stand-in for the payment gateway SDK's PayActivity (com.atom.mobilepaymentsdk), which no
 * registry serves. It takes no payment: it answers the caller at once, unpaid (f_code "F"),
 * unless a test's own call to answerPaid(true) makes it answer paid ("Ok").
 */
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static boolean paid;

    /** For tests only: whether the next payments are answered as paid. */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String fCode = paid ? "Ok" : "F";
        setResult(RESULT_OK, new Intent()
                .putExtra("status", paid ? "Transaction Successful!" : "Transaction Failed!")
                .putExtra("responseKeyArray", new String[]{"mer_txn", "amt", "prod", "date", "f_code"})
                .putExtra("responseValueArray", new String[]{request.getStringExtra("txnid"),
                        request.getStringExtra("amt"), request.getStringExtra("prodid"),
                        request.getStringExtra("date"), fCode}));
        finish();
    }
}
