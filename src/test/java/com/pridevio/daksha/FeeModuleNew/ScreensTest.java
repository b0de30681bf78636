/*
 * Checks FeeActivity_new's action bar, year spinner, menu and offline toast, plus Pay_fees' action
 * bar, without starting a SchoolServer. Each open logs in school 1, student 101 through
 * School.openViewFee. Any request it makes finds no server, so only behaviour that needs no reply
 * is checked.
 */
package com.pridevio.daksha.FeeModuleNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.pridevio.daksha.Fees_Act;
import com.pridevio.daksha.School;
import com.pridevio.daksha.activities.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The screens themselves, with no school server: jobs 1, 3, 5 and 9, and the offline check. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private FeeActivity_new open() throws Exception {
        return School.openViewFee(context, "1", "101");
    }

    @Test
    public void viewFeeOpensWithItsActionBarAndBothYearsForTheLoggedInStudent() throws Exception {
        FeeActivity_new activity = open();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("VIEW FEE", bar.getTitle());
        // DISPLAY_HOME_AS_UP is one bit among the display options, so it is masked out; other bits
        // may also be set.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(2, activity.yearSpinner.getCount());
        assertEquals("2020-2021", activity.yearSpinner.getItemAtPosition(0));
        assertEquals("2021-2022", activity.yearSpinner.getItemAtPosition(1));
        // These match what School.login wrote, since buildActivity passes no extras.
        assertEquals("101", activity.studentId);
        assertEquals("1", activity.schoolId);
    }

    @Test
    public void choosing2021To2022OpensFeesAct() throws Exception {
        FeeActivity_new activity = open();
        // settle lets the selection callback and any work it starts run before the started
        // activity is read.
        activity.yearSpinner.setSelection(1);
        School.settle();
        assertEquals(Fees_Act.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feeHistoryActionOpensCollections() throws Exception {
        FeeActivity_new activity = open();
        ArrayList<View> found = new ArrayList<>();
        // The label found by its text is clicked through its parent view, so this expects the
        // label to sit inside the clickable item.
        activity.getWindow().getDecorView().findViewsWithText(found, "Fee History", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        assertEquals(Collections.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineChoosingAYearSaysNotConnected() throws Exception {
        // With no active network, getActiveNetworkInfo returns null, which
        // NetworkChecker.isConnected reads as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        open();
        // Opening alone raises the toast; no year is picked by hand.
        assertEquals("Your not connected to internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payFeesOpensWithItsActionBar() {
        // Built with no login step; setup carries the activity through create, start and resume.
        Pay_fees activity = Robolectric.buildActivity(Pay_fees.class).setup().get();
        assertEquals("PAY FEES", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void homeLeavesEitherScreen() throws Exception {
        FeeActivity_new viewFee = open();
        // Delivers the up-arrow press through the home item id.
        shadowOf(viewFee).clickMenuItem(android.R.id.home);
        assertTrue(viewFee.isFinishing());
        Pay_fees payFees = Robolectric.buildActivity(Pay_fees.class).setup().get();
        shadowOf(payFees).clickMenuItem(android.R.id.home);
        assertTrue(payFees.isFinishing());
    }
}
