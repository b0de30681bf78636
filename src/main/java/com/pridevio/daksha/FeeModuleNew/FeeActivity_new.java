/*
 * Shows a student's fee groups for a chosen academic year and runs an online fee payment through a
 * chain of server calls and a payment SDK screen. Student and school IDs come from the local
 * SQLite table at startup, and pending merchant transaction IDs are kept in shared preferences
 * across launches. Choosing a year posts to the fees endpoint, and fetchFees rebuilds the list
 * adapter. A pay click from the adapter calls onPayClicked, which requests a hash;
 * requestPaymentHash then stores the transaction IDs and calls startPaymentIntent. The payment
 * screen's result arrives in onActivityResult, which passes it with the chosen fee IDs to
 * submitPaymentResult, and that either opens the receipt or reloads this screen. The steps must
 * run in this order, because each reads fields set by the step before it: gatewayDetails,
 * payAmount, feeDtsIds, amounts, transactionId and merTxnId.
 */
package com.pridevio.daksha.FeeModuleNew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.daksha.BaseActivity;
import com.pridevio.daksha.NetworkChecker;
import com.pridevio.daksha.R;
import com.pridevio.daksha.activities.Collections;
import com.pridevio.daksha.activities.FeeReceiptActivity;
import com.pridevio.daksha.constants.ApiEndpoints;
import com.pridevio.daksha.listeners.ResponseListener;
import com.pridevio.daksha.network.JsonPostTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeeActivity_new extends BaseActivity implements
        FeeAdapter.OnPayClickListener {
    /**
     * Fee groups, one for each key of the server's feeDetails object, each holding its fee rows as
     * child items; cleared and refilled on every successful fetch and handed to a new FeeAdapter.
     */
    ArrayList<FeeItem> fees;
    ListView feesList;
    FeeAdapter feeAdapter;
    /**
     * Values read from the first row of the local SchoolParent table in onCreate; they stay empty
     * if that read fails.
     */
    String muteFlag = "";
    String userLogin = "";
    String studentName = "";
    String userEmail = "";
    private static String dbName = "SchoolParent";
    /**
     * Set in onCreate to the app's databases directory; static, so every instance of this screen
     * shares it.
     */
    private static String dbDirectory = "";
    SQLiteDatabase database;
    String dbPath;
    Spinner yearSpinner;
    /**
     * Parallel lists: the label at an index is shown in the spinner, and the code at the same
     * index is sent as academic_year.
     */
    ArrayList<String> yearCodes, yearLabels;
    String studentId;
    String schoolId;
    /**
     * Filled from the hash response in requestPaymentHash: transactionId is later sent with the
     * payment result, and merTxnId is passed to the payment screen as its transaction ID.
     */
    String transactionId = "";
    String merTxnId = "";
    String feeDtsId = "";
    Button payNowButton;
    /**
     * Yes or No, depending on whether the last fee response carried gateway details; copied onto
     * every fee group.
     */
    String gatewayEnabled = "";
    SharedPreferences prefs;
    /**
     * Merchant transaction IDs still waiting for a result; stored under mer_txns in List.toString
     * form, such as [a, b], and parsed back in onCreate.
     */
    List<String> merTxnIds=new ArrayList<>();
    /**
     * Merchant ID of the payment in progress; it is removed from merTxnIds once a result has been
     * submitted.
     */
    String pendingMerTxn="";
    /**
     * Gateway settings from the last response that had them; a response reporting false leaves
     * this unchanged, and it is null until the first such response.
     */
    JSONObject gatewayDetails = null;
    /**
     * Amount of the current payment, reset to zero on each successful fetch and set by the pay
     * click.
     */
    double payAmount = 0;
    /**
     * Fee detail IDs and balances of the current payment, sent to the server as comma-joined
     * strings; onPayClicked leaves one entry in each.
     */
    ArrayList<String> feeDtsIds = new ArrayList<>();
    ArrayList<String> amounts = new ArrayList<>();
    /**
     * Starts at 0; once it is 1, fetchFees no longer opens the other fee screen, so that redirect
     * happens at most once per instance.
     */
    int redirectCount = 0;
    TextView totalAmountView;
    /**
     * Sum of balances across all groups in the last fetch; zero or less sends the user to the
     * other fee screen on the first load.
     */
    int totalBalance;

    /**
     * Styles the action bar, reads the stored user row, restores pending transaction IDs and sets
     * up the year spinner whose listener loads the fees.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_new);
        yearSpinner = findViewById(R.id.academic_year);
        totalAmountView = findViewById(R.id.total_amount);
        payNowButton = findViewById(R.id.paynow);
        yearCodes = new ArrayList<>();
        yearLabels = new ArrayList<>();
        ActionBar actionbar = getSupportActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(this, R.color.ab_bg)));
        actionbar.setTitle("VIEW FEE");
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionbar.setHomeButtonEnabled(true);

        Cursor cursor = null;
        try {
            // The databases folder sits under the app's data directory; older platform levels
            // derive that directory from the parent of the files directory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                dbDirectory = (getApplicationInfo().dataDir + "/databases/");
            else
                dbDirectory = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            dbPath = dbDirectory + dbName;
            // If the file or table is missing, the query throws and is caught below, which leaves
            // the school and student IDs null.
            database = SQLiteDatabase.openOrCreateDatabase(this.dbPath,
                    null);
            cursor = database
                    .rawQuery(
                            "select uemail,student_name,mute,ulogin,school_id,student_id from SchoolParent",
                            null);
            final String COL_LOGIN = "ulogin";
            final String COL_EMAIL = "uemail";
            final String COL_STUDENT_NAME = "student_name";
            final String COL_MUTE = "mute";
            final String COL_SCHOOL_ID = "school_id";
            final String COL_STUDENT_ID = "student_id";
            // Only the first row is read, so one signed-in student is expected; an empty table
            // makes the getString calls throw into the catch.
            cursor.moveToFirst();
            userEmail = cursor.getString(cursor.getColumnIndex(COL_EMAIL));
            studentName = cursor
                    .getString(cursor.getColumnIndex(COL_STUDENT_NAME));
            muteFlag = cursor.getString(cursor.getColumnIndex(COL_MUTE));
            userLogin = cursor.getString(cursor.getColumnIndex(COL_LOGIN));
            studentId = cursor.getString(cursor
                    .getColumnIndex(COL_STUDENT_ID));
            schoolId = cursor.getString(cursor.getColumnIndex(COL_SCHOOL_ID));
        } catch (Exception sw) {
            sw.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (database != null)
                database.close();
        }
        prefs = getSharedPreferences("Users", MODE_PRIVATE);
        // The stored value looks like [id1, id2]; stripping the brackets and splitting on
        // comma-space rebuilds the list, and an empty string means there are no pending IDs.
        String storedTxns = prefs.getString("mer_txns", "").replace("[", "").replace("]", "");
        if (!storedTxns.equals(""))
            merTxnIds.addAll(Arrays.asList(storedTxns.split(", ")));
        fees = new ArrayList<>();
        feesList = findViewById(R.id.fees_list);
        yearCodes.clear();
        yearLabels.clear();
        // Two fixed entries: label 2020-2021 sends code 7, and label 2021-2022 sends code 8.
        yearLabels.add("2020-2021");
        yearCodes.add("7");
        yearLabels.add("2021-2022");
        yearCodes.add("8");
        yearSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, yearLabels));
        // Each selection either opens the other fee screen or posts school, student and year to
        // the fees endpoint; when offline, nothing is sent and only a toast is shown.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                if (new NetworkChecker(FeeActivity_new.this).isConnected()) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put(
                                "school_id",
                                schoolId);

                        params.put(
                                "student_id",
                                studentId);
                        params.put("academic_year", yearCodes.get(position));
                        // Year code "8" is handled by the other fee screen
                        if (yearCodes.get(position).equals("8")) {
                            startActivity(new Intent(getApplicationContext(),
                                    com.pridevio.daksha.Fees_Act.class));
                        }else {
                            // Only year codes other than 8 reach here, so the list shows the
                            // chosen year's fees.
                            fetchFees(params,appConfig.getBaseUrl()+ApiEndpoints.FeeEndpoints.FEES);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeeActivity_new.this,
                            "Your not connected to internet", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The fee history item uses a custom action view, so its click listener is set on that view
     * rather than handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fee_history, menu);
        View feeHistory = menu.findItem(R.id.fee_history)
                .getActionView();
        feeHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeeActivity_new.this, Collections.class));
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts like the back button; the call still falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads the year 7 fees each time the user comes back to this screen, for example after the
     * payment screen or the other fee screen closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Set before the fetch, so returning here never triggers the automatic redirect.
        redirectCount = 1;
        // Puts the spinner back on its first entry, which matches the year code 7 being fetched.
        yearSpinner.setSelection(0);
        if (new NetworkChecker(this).isConnected()) {
            JSONObject params = new JSONObject();
            try {
                params.put("school_id", schoolId);
                params.put("student_id", studentId);
                params.put("academic_year", "7");
                fetchFees(params,appConfig.getBaseUrl()+ApiEndpoints.FeeEndpoints.FEES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts params to url and, on a success status, rebuilds fees from the response's feeDetails
     * object, whose keys are group names and whose values are arrays of fee rows. Each group's
     * balance and total are sums over its rows, and totalBalance sums the balances over all
     * groups. A null or empty response shows a retry toast; any status other than success changes
     * nothing.
     */
    private void fetchFees(JSONObject params, String url) {
        JsonPostTask task = new JsonPostTask(this, params, url,
                new ResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null && !response.equals("")) {
                            try {
                                final JSONObject jsonResponse = new JSONObject(response);
                                if (jsonResponse.getString("status").equals(
                                        "success")) {
                                    // Clears any amount left from an earlier pay click.
                                    payAmount = 0;
                                    JSONObject feeDetails = jsonResponse.getJSONObject("feeDetails");
                                    // gateway_details is either boolean false or an object holding
                                    // the login, password, product, account and hash keys that
                                    // startPaymentIntent reads.
                                    if (jsonResponse.get("gateway_details").equals(false)) {
                                        gatewayEnabled = "No";
                                    } else {
                                        gatewayEnabled = "Yes";
                                        gatewayDetails = jsonResponse.getJSONObject("gateway_details");
                                    }
                                    fees.clear();
                                    feeDtsIds.clear();
                                    amounts.clear();
                                    totalBalance=0;
                                    // An empty feeDetails keeps the old adapter and only refreshes
                                    // it over the now-empty fees list.
                                    if (feeDetails.length() == 0) {
                                        if (feeAdapter != null)
                                            feeAdapter.notifyDataSetChanged();
                                        // On the first load with no fees, the other fee screen
                                        // opens once.
                                        if (redirectCount == 0) {
                                            redirectCount = 1;
                                            startActivity(new Intent(
                                                    getApplicationContext(),
                                                    com.pridevio.daksha.Fees_Act.class));
                                        }
                                        Toast.makeText(FeeActivity_new.this,
                                                "No Data Found!", Toast.LENGTH_SHORT
                                        ).show();
                                    } else {
                                        Iterator<String> keys = feeDetails.keys();
                                        while (keys.hasNext()) {
                                            int balance = 0;
                                            String key = keys.next();
                                            FeeItem group = new FeeItem();
                                            group.setGatewayEnabled(gatewayEnabled);
                                            group.setName(key);
                                            JSONArray termDues = feeDetails.getJSONArray(key);
                                            ArrayList<FeeItem> items = new ArrayList<>();
                                            // These locals shadow the fields, so each group keeps
                                            // its own ID and balance lists, and the fields stay
                                            // empty after a fetch.
                                            ArrayList<String> feeDtsIds = new ArrayList<>();
                                            ArrayList<String> amounts = new ArrayList<>();
                                            int totalAmount = 0;
                                            String pay_button_status = null;
                                            for (int i = 0; i < termDues.length(); i++) {
                                                JSONObject object = termDues.getJSONObject(i);
                                                FeeItem item = new FeeItem();
                                                item.setFeeDtsId(object.getString("fee_dts_id"));
                                                item.setName(object.getString("fee_head"));
                                                item.setTermDate(object.getString("term_date"));
                                                item.setTotalFee(object.getString("total_fee"));
                                                balance += object.getInt("balance");
                                                totalAmount += object.getInt("total_fee");
                                                item.setAmount(object.getString("total_fee"));
                                                // Overwritten on each row, so the group takes the
                                                // pay button status of its last row.
                                                pay_button_status = object.getString("pay_button_status");
                                                feeDtsIds.add(object.getString("fee_dts_id"));
                                                amounts.add(object.getString("balance"));
                                                totalBalance += object.getInt("balance");
                                                items.add(item);
                                            }
                                            // Status 1 means the summed balance is zero and 2
                                            // means money is still due; for example, rows with
                                            // balance 500 and 0 and total_fee 1000 each give
                                            // balance 500, total 2000 and status 2.
                                            String status = "1";
                                            if (balance != 0) {
                                                status = "2";
                                            }
                                            group.setStatus(status);
                                            // List.toString gives [11, 12]; removing the brackets
                                            // and spaces leaves 11,12.
                                            group.setFeeDtsIds(feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                            group.setAmounts(amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                                            group.setBalance(String.valueOf(balance));
                                            group.setTotalFee("" + totalAmount);
                                            group.setPayButtonStatus(pay_button_status);
                                            group.setItems(items);
                                            fees.add(group);
                                        }
                                        // On the first load, nothing due across all groups sends
                                        // the user to the other fee screen; later loads only
                                        // refresh the list.
                                        if (redirectCount == 0) {
                                            redirectCount = 1;
                                            if (totalBalance <= 0) {
                                                startActivity(new Intent(
                                                        getApplicationContext(),
                                                        com.pridevio.daksha.Fees_Act.class));
                                            }
                                        }
                                        // A new adapter is built on each fetch, with this activity
                                        // registered as its pay listener so that pay clicks reach
                                        // onPayClicked.
                                        feeAdapter = new FeeAdapter(FeeActivity_new.this, fees);
                                        feeAdapter.setOnPayClickListener(FeeActivity_new.this);
                                        feesList.setAdapter(feeAdapter);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(FeeActivity_new.this,
                                    "Please Retry", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
        task.execute();
    }

    /**
     * Builds the payment SDK screen's extras from gatewayDetails, payAmount and the transaction ID
     * set by requestPaymentHash, then starts that screen. The Testing gateway type uses fixed test
     * values, and any other type uses the server's login, account and merTxnId. A null
     * gatewayDetails or a missing key throws and is caught, so no payment screen opens.
     */
    public void startPaymentIntent(String mobileNumber, String emailId) {
        Intent intentProceed = null;
        try {
            Date mDate = new Date();
            // Same day/month/year and 24-hour time format as the date sent in the hash request
            // from onPayClicked.
            SimpleDateFormat mSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String date = mSDF.format(mDate);
            if (gatewayDetails.getString("gateway_type").equals("Testing")) {
                Intent intent = new Intent(FeeActivity_new.this, PayActivity.class);
                intent.putExtra("merchantId", gatewayDetails.getString("login"));    // merchantId
                intent.putExtra("txnscamt", "0");
                intent.putExtra("loginid", "459");
                intent.putExtra("password", gatewayDetails.getString("password"));
                intent.putExtra("prodid", gatewayDetails.getString("product_id"));
                intent.putExtra("txncurr", "INR");
                intent.putExtra("clientcode", "001");
                intent.putExtra("custacc", "");                                // Customer Account
                intent.putExtra("channelid", "INT");
                // payAmount is a double, so a pay amount of 1500 is sent as 1500.0.
                intent.putExtra("amt", "" + payAmount);                                        // transaction amount
                intent.putExtra("txnid", "2365F315");                                       // Unique merchant transaction ID
                intent.putExtra("date", date);
                intent.putExtra("cardtype", "DC");
                intent.putExtra("cardAssociate", "VISA");
                intent.putExtra("surcharge", "NO");
                intent.putExtra("ru", "https://paynetzuat.atomtech.in/mobilesdk/param");
                intent.putExtra("customerName", "Test Customer");                         // Customer Name
                intent.putExtra("billingAddress", "Hyderabad");                     // Address
                intent.putExtra("optionalUdf9", userEmail);                         // Any optional data
                intent.putExtra("optionalUdf10", studentName);
                intent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));  //Signature Request key
                intent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));//Signature response key
                intentProceed = intent;
            } else {
                Intent intent = new Intent(FeeActivity_new.this, PayActivity.class);
                intent.putExtra("merchantId", gatewayDetails.getString("login"));    // merchantId
                intent.putExtra("txnscamt", "0");
                intent.putExtra("loginid", gatewayDetails.getString("login"));
                intent.putExtra("password", gatewayDetails.getString("password"));
                intent.putExtra("prodid", gatewayDetails.getString("product_id"));
                intent.putExtra("txncurr", "INR");
                intent.putExtra("clientcode", "007");
                intent.putExtra("custacc", gatewayDetails.getString("account_number"));                                // Customer Account
                intent.putExtra("amt", "" + payAmount);                                        // transaction amount
                intent.putExtra("txnid", merTxnId);                                       // Unique merchant transaction ID
                intent.putExtra("date", date);
                intent.putExtra("customerEmailID", emailId);
                intent.putExtra("ru", "https://payment.atomtech.in/mobilesdk/param");
                intent.putExtra("customerMobileNo", mobileNumber);                         // Customer mobile number
                intent.putExtra("optionalUdf9", userEmail);                         // Any optional data
                intent.putExtra("optionalUdf10", studentName);
                intent.putExtra("discriminator", "All");
                intent.putExtra("signature_request", gatewayDetails.getString("request_hash_key"));  //Signature Request key
                intent.putExtra("signature_response", gatewayDetails.getString("response_hash_key"));//Signature response key
                intentProceed = intent;
            }
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intentProceed, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the payment screen's parallel key and value arrays into one JSON object, adds the
     * school, student, transaction ID and the fee IDs and amounts from the last pay click, and
     * posts it to the submit-result endpoint. Results with no data or another request code are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            String message = data.getStringExtra("status");
            Log.e("PaytmData", message);
            String[] resKey = data.getStringArrayExtra("responseKeyArray");
            String[] resValue = data.getStringArrayExtra("responseValueArray");
            if (resKey != null && resValue != null) {
                JSONObject responseReceived = new JSONObject();

                // Pairs key i with value i; a put that fails is skipped, so the remaining pairs
                // are still sent.
                for (int i = 0; i < resKey.length; i++) {
                    try {
                        responseReceived.put(resKey[i], resValue[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    responseReceived.put("school_id", schoolId);
                    responseReceived.put("student_id", studentId);
                    responseReceived.put("transaction_id", transactionId);
                    // onPayClicked set these fields, so they hold the single fee detail ID and
                    // amount of the payment just made.
                    responseReceived.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    responseReceived.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                    submitPaymentResult(responseReceived, appConfig.getBaseUrl()+ApiEndpoints.SUBMIT_RESULT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the payment result. Status 1 clears the pending transaction and opens the receipt for
     * the returned invoice_id. Any other status also clears it, then reopens this screen with its
     * original intent and shows a failure toast. Either way the stored list is rewritten, so a
     * settled transaction is not restored on the next launch.
     */
    public void submitPaymentResult(JSONObject object, String url) {
        JsonPostTask submitRequest = new JsonPostTask(this, object, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("SucessResponse", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        merTxnIds.remove(pendingMerTxn);
                        // An empty list is stored as an empty string, which onCreate reads as no
                        // pending IDs.
                        if(merTxnIds.size()==0)
                            prefs.edit().putString("mer_txns", "").apply();
                        else
                            prefs.edit().putString("mer_txns", merTxnIds.toString()).apply();
                        String invoice_id = object.getString("invoice_id");
                        // This screen closes before the receipt opens, so going back from the
                        // receipt does not return here.
                        finish();
                        startActivity(new Intent(getApplicationContext(), FeeReceiptActivity.class).putExtra
                                ("invoice_id", invoice_id));
                    } else {
                        merTxnIds.remove(pendingMerTxn);
                        if(merTxnIds.size()==0)
                            prefs.edit().putString("mer_txns", "").apply();
                        else
                            prefs.edit().putString("mer_txns", merTxnIds.toString()).apply();
                        // Starting the same intent without animation reloads the fee list from
                        // scratch.
                        startActivity(getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        finish();
                        prefs.edit().putString("mer_txns", merTxnIds.size()==0 ? "" : merTxnIds.toString()).apply();
                        Toast.makeText(FeeActivity_new.this, "Transaction failed / Cancelled by You", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        submitRequest.execute();
    }

    /**
     * FeeAdapter calls this when a pay button is pressed; it keeps only this fee detail and amount
     * for the payment and posts a hash request with the merchant, product, amount and IDs.
     * payAmountstr must be a whole number, because parseInt runs outside the try and a non-numeric
     * value throws out of this method. When offline, only a toast is shown.
     */
    @Override
    public void onPayClicked(int position,String payAmountstr,String amount, String status, String feeDts, String feeRemarks,String feeDtsId) {
        // Clearing first means each payment covers only the fee that was clicked.
        feeDtsIds.clear();
        amounts.clear();
        this.feeDtsId = feeDtsId;
        feeDtsIds.add(feeDtsId);
        amounts.add(amount);
        payAmount=Integer.parseInt(payAmountstr);
        if (new NetworkChecker(this).isConnected()) {
            JSONObject requestParams = new JSONObject();
            try {
                Date mDate = new Date();
                // A timestamp down to the second, appended to the user's email to form mer_txn;
                // two clicks in the same second produce the same value.
                SimpleDateFormat mSDF = new SimpleDateFormat("yyyyMMddHHmmss");
                String txnId = mSDF.format(mDate);
                mSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String date = mSDF.format(mDate);
                requestParams.put("date", date);
                requestParams.put("surcharge", "NO");
                requestParams.put("CardNumber", "");
                // If no gateway details were ever loaded, this lookup throws and is caught below,
                // so no hash request is sent.
                requestParams.put("prod", gatewayDetails.getString("product_id"));
                requestParams.put("clientcode", "001");
                requestParams.put("mmp_txn", "");
                requestParams.put("signature", "");
                requestParams.put("udf5", "");
                requestParams.put("amt", "" + payAmount);
                requestParams.put("udf6", "");
                requestParams.put("udf3", "");
                requestParams.put("merchant_id", gatewayDetails.getString("login"));
                requestParams.put("udf4", "");
                requestParams.put("udf1", "");
                requestParams.put("udf2", "");
                requestParams.put("auth_code", "");
                requestParams.put("discriminator", "All");
                requestParams.put("mer_txn", userEmail + txnId);
                requestParams.put("bank_txn", "");
                requestParams.put("udf9", "");
                requestParams.put("ipg_txn_id", "");
                requestParams.put("bank_name", "");
                requestParams.put("desc", "");
                requestParams.put("f_code", "");
                requestParams.put("school_id", schoolId);
                requestParams.put("student_id", studentId);
                requestParams.put("fee_dts_id", feeDtsIds.toString().replace("[", "").replace("]", "").replace(" ", ""));
                requestParams.put("amounts", amounts.toString().replace("[", "").replace("]", "").replace(" ", ""));
                String url = appConfig.getBaseUrl() + ApiEndpoints.REQUEST_HASH;
                requestPaymentHash(requestParams, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(this,
                    "Please check your internet connectivity !",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the hash request. On status 1 it stores transaction_id and mer_txn, records mer_txn as
     * pending in memory and in preferences, and starts the payment screen with the parent phone
     * and email from the response. Other statuses do nothing, and an empty response shows a retry
     * toast.
     */
    public void requestPaymentHash(JSONObject requestParams,
                                   String url) {
        JsonPostTask task = new JsonPostTask(this, requestParams,
                url, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject responseObject = new JSONObject(
                                response);
                        int result = responseObject.getInt("status");
                        if (result == 1) {
                            transactionId = responseObject
                                    .getString("transaction_id");
                            merTxnId = responseObject.getString("mer_txn");
                            String parentPhone = responseObject
                                    .getString("residence_phone");
                            String parentEmail = responseObject
                                    .getString("parent_email");
                            pendingMerTxn=merTxnId;
                            // Added and saved before the payment starts, so an interrupted payment
                            // leaves its ID in mer_txns for the next launch.
                            merTxnIds.add(merTxnId);
                            prefs.edit().putString("mer_txns", merTxnIds.toString()).apply();
                            startPaymentIntent(parentPhone,
                                    parentEmail);
                        }
                    } catch (Exception se) {
                        se.printStackTrace();
                    }
                } else {
                    Toast.makeText(FeeActivity_new.this,
                            "Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }
}
