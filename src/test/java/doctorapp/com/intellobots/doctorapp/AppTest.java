/*
 * Gives Robolectric tests shared helpers. Before each test, the local HTTPS server is started. A
 * test can write a session id into the default shared preferences, so it starts as if already
 * signed in. A polling loop drives the main looper until some asynchronous result shows up. Two
 * view lookups find a patient row and a snackbar text, and both return plain values, so either can
 * serve as the condition passed to waitFor.
 */
package doctorapp.com.intellobots.doctorapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * What the tests share: the servers' stand-in, the stored session that sign-in would leave, and
 * waiting on the main looper for the replies that Volley and Glide deliver there.
 */
public abstract class AppTest {

    @Before
    public void startStandIn() throws Exception {
        // A repeated call returns at once once the server exists, so running this before every
        // test costs little.
        StubServer.start();
    }

    protected static void storeSession(String id) {
        // commit() writes synchronously, so the session is stored before the test's next step
        // runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("session", id).commit();
    }

    /** Runs the main looper, its clock too, until the condition holds; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition already
            // true on entry returns without touching the looper.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The real sleep gives background threads time to post their results. idleFor then
                // advances the looper's clock by 100 ms and runs every task due by then, delayed
                // posts included.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The list row of the patient with this full name, once it is laid out. */
    protected static View row(Activity activity, String fullName) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // Only attached children are searched, so a row not yet laid out or scrolled off gives
        // null.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            if (fullName.equals(((TextView) row.findViewById(R.id.patient_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Whether a snackbar under root shows the text. */
    protected static boolean snackbarShows(View root, String text) {
        // Depth-first search over the whole tree; the text must match exactly, not as a substring.
        if (root.getId() == android.support.design.R.id.snackbar_text) {
            return text.equals(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (snackbarShows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
