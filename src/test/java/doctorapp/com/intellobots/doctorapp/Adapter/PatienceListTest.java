/*
 * Drives the per-row actions of the launcher list against the stub server: absent, complete, refer
 * and scan. Each action either reports straight back to the list or opens a dialog that the
 * helpers fill. Success shows as the reloaded row's status and as the value StubServer stored.
 */
package doctorapp.com.intellobots.doctorapp.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import doctorapp.com.intellobots.doctorapp.Activity.ListAppointement;
import doctorapp.com.intellobots.doctorapp.AppTest;
import doctorapp.com.intellobots.doctorapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * The row actions from the launcher. Each test that changes an appointment takes one of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PatienceListTest extends AppTest {

    private ListAppointement launch() {
        storeSession("7");
        // Waits for one known row, so the list has been filled before a test looks for any
        // patient.
        ListAppointement activity = Robolectric.setupActivity(ListAppointement.class);
        waitFor("the list", () -> row(activity, "Ravi Kumar Sharma") != null);
        return activity;
    }

    private static String status(ListAppointement activity, String patient) {
        View row = row(activity, patient);
        // Null when the row is missing, so a waitFor condition built on this reads false instead
        // of throwing while the list is rebuilt.
        return row == null ? null : ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    private Dialog open(ListAppointement activity, String patient, int action) {
        row(activity, patient).findViewById(action).performClick();
        // Any showing dialog counts; the helper does not check which action opened it.
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills edit_text_one and presses add_coment, the same pair in both the complete and the refer
     * dialogs.
     */
    private static void send(Dialog dialog, String comment) {
        ((EditText) dialog.findViewById(R.id.edit_text_one)).setText(comment);
        dialog.findViewById(R.id.add_coment).performClick();
    }

    /**
     * The label is updated by the spinner's selection, so the helper waits for the label view to
     * show the expected text.
     */
    private static void choose(Dialog dialog, int spinner, int position, int label, String shown) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        waitFor(shown, () -> shown.equals(((TextView) dialog.findViewById(label)).getText().toString()));
    }

    @Test
    public void absentMarksThePatientAbsent() {
        ListAppointement activity = launch();
        // Absent needs no dialog: its result message comes back through onItemClick as a snackbar,
        // followed by the reload.
        row(activity, "Sunita Devi Patil").findViewById(R.id.absent).performClick();
        waitFor("the message", () -> snackbarShows(activity.getWindow().getDecorView(), "Appointment absent"));
        waitFor("the reloaded row", () -> "Status absent".equals(status(activity, "Sunita Devi Patil")));
    }

    @Test
    public void completeSendsTheCommentAndHidesTheActions() {
        ListAppointement activity = launch();
        Dialog dialog = open(activity, "Harish Chand Verma", R.id.refer_complete);
        send(dialog, "Reviewed, no follow-up");
        waitFor("the reloaded row", () -> "Status completed".equals(status(activity, "Harish Chand Verma")));
        assertFalse(dialog.isShowing());
        // Once completed, the row no longer offers refer_complete.
        assertEquals(View.GONE, row(activity, "Harish Chand Verma").findViewById(R.id.refer_complete).getVisibility());
        // The comment is stored against appointment 103, the one this row belongs to.
        assertEquals("Reviewed, no follow-up", StubServer.stored("appointment.103.comments"));
    }

    @Test
    public void completeWantsACommentAndKeepsTheDialogOnARefusal() {
        ListAppointement activity = launch();
        Dialog dialog = open(activity, "Ravi Kumar Sharma", R.id.refer_complete);
        // A blank comment is refused before any request, so whitespace alone counts as empty.
        send(dialog, "  ");
        assertEquals("please add comment", ShadowToast.getTextOfLatestToast());

        // The session changes while the dialog is open, so the send goes out as doctor 8, whom the
        // server refuses for this appointment.
        storeSession("8");
        send(dialog, "Seen");
        waitFor("the refusal", () -> "No appointment 101 for doctor 8".equals(ShadowToast.getTextOfLatestToast()));
        // On a refusal the server's message is toasted, the dialog stays open for another try, and
        // the appointment stays pending.
        assertTrue(dialog.isShowing());
        assertEquals("pending", StubServer.stored("appointment.101.status"));
    }

    @Test
    public void referToAnEmpanelledHospitalOfTheChosenCity() {
        ListAppointement activity = launch();
        Dialog dialog = open(activity, "Vikram Pal Reddy", R.id.refer);
        // Position 2 of the location spinner is a city, which fills the second spinner with that
        // city's empanelled hospitals.
        choose(dialog, R.id.spinner, 2, R.id.get_selected_two, "Nagpur");
        choose(dialog, R.id.spinner_select, 2, R.id.get_selected_two_sub, "Ruby Hall Clinic");
        send(dialog, "Needs a cardiology review");
        waitFor("the reloaded row", () -> "Status referral".equals(status(activity, "Vikram Pal Reddy")));
        assertFalse(dialog.isShowing());
        assertEquals("Needs a cardiology review", StubServer.stored("appointment.108.comments"));
        // The chosen hospital's id and the referral type are stored with the comment.
        assertEquals("13", StubServer.stored("appointment.108.hospital_id"));
        assertEquals("Empanelled Hospital", StubServer.stored("appointment.108.ismh"));
    }

    @Test
    public void referDialogChecksItsFieldsAndListsPolyclinicsByType() {
        ListAppointement activity = launch();
        Dialog dialog = open(activity, "Ravi Kumar Sharma", R.id.refer);
        // The comment is checked first and the referral type second.
        send(dialog, "");
        assertEquals("Please add Comment", ShadowToast.getTextOfLatestToast());
        send(dialog, "Dental check");
        assertEquals("Please Select referral type", ShadowToast.getTextOfLatestToast());

        // Position 1 is a military hospital with two polyclinic choices; position 3, a dental
        // centre, has one and hides spinner_sub_select.
        choose(dialog, R.id.spinner, 1, R.id.get_selected_two, "Military Hospital Secunderabad");
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_select)).getCount());
        choose(dialog, R.id.spinner, 3, R.id.get_selected_two, "Military Dental Centre Secunderabad");
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinner_select)).getCount());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.spinner_sub_select).getVisibility());

        // Cleared so the next assertion sees a new toast, not the one left over from above.
        ShadowToast.reset();
        choose(dialog, R.id.spinner, 2, R.id.get_selected_two, "Nagpur");
        // A city alone is not enough: with no hospital picked, the type check still refuses.
        send(dialog, "Dental check");
        assertEquals("Please Select referral type", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanHandsItsCodeToTheListScreen() {
        ListAppointement activity = launch();
        row(activity, "Ravi Kumar Sharma").findViewById(R.id.scan).performClick();
        // Scan passes its code through onItemClick, so it appears as a snackbar like any other row
        // message.
        waitFor("the code", () -> snackbarShows(activity.getWindow().getDecorView(), "21"));
    }
}
