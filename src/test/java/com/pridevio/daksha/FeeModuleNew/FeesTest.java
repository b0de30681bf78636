/*
 * Drives the VIEW FEE screen against a local SchoolServer. open logs a student in, starts the
 * server if needed and waits for the fee load. row builds a fresh list row, and pay clicks the
 * first Pay button and takes the intent started for a result. answer runs PayActivity on that
 * intent and feeds its result back. Tests share the "Users" preferences and PayActivity's static
 * paid flag, which stop resets along with the server.
 */
package com.pridevio.daksha.FeeModuleNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.pridevio.daksha.Fees_Act;
import com.pridevio.daksha.R;
import com.pridevio.daksha.School;
import com.pridevio.daksha.activities.FeeReceiptActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Fees and payment through FeeActivity_new and the school server stand-in (stubs/school_data.json). */
@RunWith(RobolectricTestRunner.class)
public class FeesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SchoolServer server;

    @After
    public void stop() {
        // Resets the static flag so a paying test cannot make later tests' payments succeed.
        PayActivity.answerPaid(false);
        // server stays null in tests that never call open, such as anEmptyReplySaysPleaseRetry.
        if (server != null)
            server.stop();
    }

    private FeeActivity_new open(String schoolId, String studentId) throws Exception {
        // JUnit makes a new instance per test, so the first open in a test starts the server and
        // later opens reuse it. Binding a second server to the same port would fail.
        if (server == null)
            server = School.startServer(context);
        return School.openViewFee(context, schoolId, studentId);
    }

    private static View row(FeeActivity_new activity, int position) {
        // Passing no convertView makes the adapter build a new row from the current data.
        return activity.feesList.getAdapter().getView(position, null, activity.feesList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Presses the first group's Pay button; returns the gateway's intent. */
    private static ShadowActivity.IntentForResult pay(FeeActivity_new activity) {
        row(activity, 0).findViewById(R.id.pay).performClick();
        // settle lets the work the click started, network tasks and main-looper messages alike,
        // finish before the started activity is read.
        School.settle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the gateway stand-in on that intent and hands its answer back. */
    private static void answer(FeeActivity_new activity, ShadowActivity.IntentForResult gateway) {
        // PayActivity sets its result in onCreate, so building it is enough. Its code and data are
        // then delivered to the fee screen as if the gateway had returned.
        ShadowActivity payActivity = shadowOf(Robolectric.buildActivity(PayActivity.class, gateway.intent).setup().get());
        shadowOf(activity).receiveResult(gateway.intent, payActivity.getResultCode(), payActivity.getResultIntent());
        // Drains whatever work the result handling started, so the assertions see its outcome.
        School.settle();
    }

    @Test
    public void year2020ListsTheStudentsFeeGroups() throws Exception {
        FeeActivity_new activity = open("1", "101");
        assertEquals(2, activity.feesList.getCount());
        View first = row(activity, 0);
        assertEquals("Term 1", text(first, R.id.fee_group));
        // The three fields of each line are separated by two spaces, and the lines by a newline.
        // The total of 5000 matches 3000 + 2000.
        assertEquals("Tuition Fee  2020-06-01  3000\nTransport Fee  2020-06-01  2000", text(first, R.id.fee_lines));
        assertEquals("Total: 5000", text(first, R.id.fee_total));
        assertEquals("Balance: 5000", text(first, R.id.fee_balance));
        assertEquals(View.VISIBLE, first.findViewById(R.id.pay).getVisibility());
        // the second group owes, but the school has not opened it to payment
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.pay).getVisibility());
        // Nothing is started: with a balance due, the screen stays on the first year.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachGroupsBalanceCountsItsOwnLinesOnly() throws Exception {
        // This student has a paid group beside an owing one, which checks that one group's
        // payments do not lower another's balance.
        FeeActivity_new activity = open("1", "104");
        assertEquals("Balance: 500", text(row(activity, 0), R.id.fee_balance));
        View paid = row(activity, 1);
        assertEquals("Balance: 0", text(paid, R.id.fee_balance));
        assertEquals(View.GONE, paid.findViewById(R.id.pay).getVisibility());
        // 500 is still due over all groups: no move to Fees_Act
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nothingDueOrNoFeeDataMovesOnToFeesActOnce() throws Exception {
        // One student has nothing due and the other has no fee data; each must lead to Fees_Act.
        for (String student : new String[]{"102", "103"}) {
            FeeActivity_new activity = open("1", student);
            assertEquals(Fees_Act.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Selecting the first year again reloads it, and the next assertNull checks that this
            // reload does not start Fees_Act a second time.
            activity.yearSpinner.getOnItemSelectedListener().onItemSelected(null, null, 0, 0);
            School.settle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Only the latest toast of the whole loop is checked.
        assertEquals("No Data Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyReplySaysPleaseRetry() throws Exception {
        // With no server started, the fee request cannot connect, and the screen is expected to
        // answer with a retry toast.
        School.openViewFee(context, "1", "101");
        assertEquals("Please Retry", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payStartsTheLiveGatewayWithThePaymentRequest() throws Exception {
        FeeActivity_new activity = open("1", "101");
        Intent gateway = pay(activity).intent;
        assertEquals(PayActivity.class.getName(), gateway.getComponent().getClassName());
        // The merchant transaction id starts with the parent email that School.login built from
        // the student id. It is stored in "Users" as a bracketed list until a result arrives.
        String merTxn = gateway.getStringExtra("txnid");
        assertTrue(merTxn.startsWith("parent101@example.com"));
        assertEquals("[" + merTxn + "]", context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", null));
        // The amount is sent as a decimal string: 5000.0 for a 5000 balance.
        assertEquals("5000.0", gateway.getStringExtra("amt"));
        assertEquals("school1", gateway.getStringExtra("loginid"));
        assertEquals("100000000001", gateway.getStringExtra("custacc"));
        assertEquals("parent101@example.com", gateway.getStringExtra("customerEmailID"));
    }

    @Test
    public void aTestingGatewayGetsTheTestingParameters() throws Exception {
        // School 2's gateway is a testing one, so fixed test values replace the transaction id,
        // login id and return URL.
        Intent gateway = pay(open("2", "201")).intent;
        assertEquals("2365F315", gateway.getStringExtra("txnid"));
        assertEquals("459", gateway.getStringExtra("loginid"));
        assertEquals("4000.0", gateway.getStringExtra("amt"));
        assertEquals("https://paynetzuat.atomtech.in/mobilesdk/param", gateway.getStringExtra("ru"));
    }

    @Test
    public void paidOpensTheReceiptAndLowersTheBalance() throws Exception {
        FeeActivity_new activity = open("1", "101");
        // Set before answer runs PayActivity, which reads the flag in onCreate.
        PayActivity.answerPaid(true);
        answer(activity, pay(activity));
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeeReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        assertTrue(receipt.getStringExtra("invoice_id").startsWith("INV"));
        // Success empties the stored pending ids, leaving an empty string rather than removing the
        // key.
        assertEquals("", context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", null));
        // Reopening loads fresh data from the same server, whose balances the successful result
        // lowered.
        View first = row(open("1", "101"), 0);
        assertEquals("Balance: 0", text(first, R.id.fee_balance));
        assertEquals(View.GONE, first.findViewById(R.id.pay).getVisibility());
    }

    @Test
    public void unpaidSaysFailedAndReloads() throws Exception {
        // a pending transaction of an earlier session stays stored
        context.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("mer_txns", "[parent101@example.com20200601093000]").apply();
        FeeActivity_new activity = open("1", "101");
        // The flag is false here, so the gateway answers unpaid.
        answer(activity, pay(activity));
        assertEquals("Transaction failed / Cancelled by You", ShadowToast.getTextOfLatestToast());
        // The stored list ends up holding only the earlier entry.
        assertEquals("[parent101@example.com20200601093000]", context.getSharedPreferences("Users", Context.MODE_PRIVATE).getString("mer_txns", null));
        // The reload works by starting the screen anew and finishing the current instance.
        assertEquals(FeeActivity_new.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The unpaid result left the server's balance unchanged.
        assertEquals("Balance: 5000", text(row(open("1", "101"), 0), R.id.fee_balance));
    }

    @Test
    public void comingBackReloads2020() throws Exception {
        FeeActivity_new activity = open("1", "101");
        Object shown = activity.feesList.getAdapter();
        // Called directly, as when the user returns to the screen from another one.
        activity.onRestart();
        School.settle();
        // A different adapter shows that the list was rebuilt from a new load rather than kept.
        assertNotSame(shown, activity.feesList.getAdapter());
        assertEquals(2, activity.feesList.getCount());
    }
}
