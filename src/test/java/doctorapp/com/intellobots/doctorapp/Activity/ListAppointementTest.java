/*
 * Checks the launcher list against the stub server: how rows show date, time, status and row
 * actions, the server's message for an unknown doctor, the offline message, and the two header
 * buttons. Rows are found by patient name, and each test waits for the reply before asserting.
 */
package doctorapp.com.intellobots.doctorapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import doctorapp.com.intellobots.doctorapp.AppTest;
import doctorapp.com.intellobots.doctorapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListAppointementTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Every row's status text carries a Status prefix and its own colour. The refer,
     * refer_complete and absent actions always share one visibility, passed in as a View constant.
     */
    private static void assertRow(View row, String status, String colour, int actions) {
        assertEquals("Status " + status, text(row, R.id.status));
        assertEquals(Color.parseColor(colour), ((TextView) row.findViewById(R.id.status)).getCurrentTextColor());
        for (int id : new int[]{R.id.refer, R.id.refer_complete, R.id.absent}) {
            assertEquals(actions, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void launcherListsTheDoctorsAppointments() {
        storeSession("7");
        ListAppointement activity = Robolectric.setupActivity(ListAppointement.class);
        waitFor("the list", () -> row(activity, "Ravi Kumar Sharma") != null);

        View today = row(activity, "Ravi Kumar Sharma");
        // The stub dates this appointment today, so the expected text is today's date in the
        // dd-MMM-yyyy English form the row shows.
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date()), text(today, R.id.date_available));
        assertEquals("09:30 AM", text(today, R.id.time_available));
        // A pending appointment for today shows all three actions.
        assertRow(today, "pending", "#f8b133", View.VISIBLE);
    }

    @Test
    public void rowActionsFollowTheDayAndTheStatus() {
        storeSession("7");
        ListAppointement activity = Robolectric.setupActivity(ListAppointement.class);
        // All rows come from one adapter, so once this row exists the others do too.
        waitFor("the list", () -> row(activity, "Leela Bai Kulkarni") != null);

        assertRow(row(activity, "Anil Raj Menon"), "completed", "#00CC99", View.GONE);
        assertRow(row(activity, "Kavita Rani Joshi"), "absent", "#FFE42525", View.GONE);
        // A cancelled row keeps the actions' space (INVISIBLE), while the other finished states
        // remove them (GONE).
        assertRow(row(activity, "Mohan Lal Gupta"), "cancelled", "#ff0000", View.INVISIBLE);
        assertRow(row(activity, "Priya Sree Nair"), "referral", "#FF3A60B7", View.GONE);
        // Pending but not today, so its actions are hidden, unlike today's pending row in the test
        // above.
        assertRow(row(activity, "Leela Bai Kulkarni"), "pending", "#f8b133", View.GONE);
    }

    @Test
    public void unknownDoctorGetsTheServersMessage() {
        storeSession("99");
        ListAppointement activity = Robolectric.setupActivity(ListAppointement.class);
        // No match for this doctor id, so the reply's message is shown in place of a list.
        waitFor("the message", () -> snackbarShows(activity.getWindow().getDecorView(), "No doctor with id 99"));
    }

    @Test
    public void noNetworkShowsInternetCheck() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network isNetworkConnected returns false, so no request is sent.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        ListAppointement activity = Robolectric.setupActivity(ListAppointement.class);
        waitFor("internetCheck", () -> snackbarShows(activity.getWindow().getDecorView(), activity.getString(R.string.internetCheck)));
    }

    @Test
    public void accountAndContactOpenFromTheLauncher() {
        // No session is stored; the two buttons open their screens whatever the list fetch does.
        ListAppointement activity = Robolectric.setupActivity(ListAppointement.class);
        activity.findViewById(R.id.account).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.contact).performClick();
        assertEquals(ContactWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
