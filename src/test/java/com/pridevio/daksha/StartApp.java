/*
 * Runs under the test runner but prints instead of asserting. It starts the SchoolServer and logs
 * in the school and student named by system properties, 1 and 101 by default. It then launches
 * whatever activity the manifest marks as the launcher and waits for its requests. Finally it
 * prints the action bar title, the year choices with the selected one marked, and each fee row's
 * visible texts.
 */
package com.pridevio.daksha;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** The start (not a test): the app's launcher screen against the school server stand-in, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SchoolServer server = School.startServer(context);
        School.login(context, System.getProperty("school", "1"), System.getProperty("student", "101"));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is loaded by name so the start follows the manifest; asSubclass fails
        // at once if it is not an AppCompatActivity.
        AppCompatActivity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class), launch).setup().get();
        School.settle();
        System.out.println("== " + screen.getSupportActionBar().getTitle() + " ==");
        Spinner years = screen.findViewById(R.id.academic_year);
        for (int i = 0; i < years.getCount(); i++)
            System.out.println((i == years.getSelectedItemPosition() ? "(*) " : "( ) ") + years.getItemAtPosition(i));
        ListView fees = screen.findViewById(R.id.fees_list);
        for (int i = 0; i < fees.getCount(); i++) {
            ViewGroup row = (ViewGroup) fees.getAdapter().getView(i, null, fees);
            System.out.println("--");
            // Every top-level child of a row is cast to TextView, which a Button also is. Hidden
            // children, such as Pay when GONE, are skipped.
            for (int v = 0; v < row.getChildCount(); v++)
                if (row.getChildAt(v).getVisibility() == View.VISIBLE)
                    System.out.println(((TextView) row.getChildAt(v)).getText());
        }
        server.stop();
    }
}
