package com.pridevio.daksha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.pridevio.daksha.FeeModuleNew.FeeActivity_new;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import schoolserver.SchoolServer;

/** What the start and the tests share: the school server stand-in, the logged-in student, the app's tasks. */
public class School {
    /**
     * Shared by all tests: once overridden, AsyncTasks queue here and run only in settle, so tests
     * decide when network replies arrive.
     */
    private static final PausedExecutorService tasks = new PausedExecutorService();

    public static SchoolServer startServer(Context context) throws Exception {
        // Binds the port of the app's own base_url, so the app's requests reach this server
        // unchanged.
        int port = Uri.parse(context.getString(R.string.base_url)).getPort();
        return new SchoolServer(port, "stubs/school_data.json");
    }

    /** Writes the row that the app's login leaves, the logged-in student; the app's tasks then wait for settle(). */
    public static void login(Context context, String schoolId, String studentId) throws Exception {
        // Must be set before any activity starts a task; from then on tasks wait in the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        File dir = new File(context.getApplicationInfo().dataDir, "databases");
        dir.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "SchoolParent"), null);
        db.execSQL(new String(context.getResources().openRawResource(R.raw.schoolparent).readAllBytes(), "UTF-8"));
        // Clears earlier rows, so exactly one logged-in student exists.
        db.delete("SchoolParent", null, null);
        db.execSQL("INSERT INTO SchoolParent VALUES (?, ?, ?, ?, ?, ?)", new Object[]{
                "parent" + studentId + "@example.com", "Student " + studentId, "0", "p" + studentId, schoolId, studentId});
        db.close();
    }

    /** Opens VIEW FEE for that student, once its fees are in. */
    public static FeeActivity_new openViewFee(Context context, String schoolId, String studentId) throws Exception {
        login(context, schoolId, studentId);
        // setup runs through resume; any fee fetch it queues waits for settle.
        FeeActivity_new activity = Robolectric.buildActivity(FeeActivity_new.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the app's network tasks and the main looper until neither has anything left. */
    public static void settle() {
        // Loops because a finished task posts to the looper, which may start another task. It
        // stops only when a pass runs no task.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
    }
}
