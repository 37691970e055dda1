/*
 * Drives the account screen the way a user reaches it, through the launcher's account button,
 * against the stub server. Each test opens the screen for a session and waits for the upload
 * prompt. It then checks the filled fields, the error messages, the stored picture, or a camera or
 * gallery upload. Uploads are checked by reading the stored picture back from StubServer and
 * looking for a JPEG header. The nested Gallery provider stands in for the media store, so a
 * gallery pick resolves to a real file.
 */
package doctorapp.com.intellobots.doctorapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import doctorapp.com.intellobots.doctorapp.AppTest;
import doctorapp.com.intellobots.doctorapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * The account screen, opened from the launcher. Picture uploads go to doctor 8, so that doctor 7
 * keeps the stored picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AppTest {

    /** Stands in for MediaStore: the picked image's DATA path, and its bytes. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query and openFile both use it, so it
         * must not be null by then.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the uri, projection and selection and always returns one row, so any picked
            // image resolves to the same file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only, which is all a pick needs.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Stores the session first so both the launcher and the account screen read it. It then builds
     * the account screen from the launcher's own intent, so the screen starts as it does in the
     * app.
     */
    private AccountActivity open(String session) {
        storeSession(session);
        ListAppointement list = Robolectric.setupActivity(ListAppointement.class);
        list.findViewById(R.id.account).performClick();
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static AlertDialog prompt() {
        // Looks only at the most recent dialog and waits until it is a showing AlertDialog.
        waitFor("the upload prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choosePhoto(AlertDialog chooser, int item) {
        // Position and id are both the item index; in the tests below 0 picks the camera and 1 the
        // gallery.
        chooser.getListView().performItemClick(null, item, item);
    }

    private static void assertUploaded(AccountActivity activity, String before) {
        // The success snackbar comes first; only then is the stored value compared with the one
        // captured before the upload.
        waitFor("the upload's message", () -> snackbarShows(activity.getWindow().getDecorView(), "Profile image updated"));
        String stored = StubServer.stored("doctor.8.txtprofilepic");
        assertNotEquals(before, stored);
        // The stored value is Base64 text. Finding 0xFF 0xD8, the JPEG start-of-image marker,
        // shows the bitmap was compressed to JPEG before sending, although the test supplied a
        // plain ARGB bitmap.
        byte[] jpeg = Base64.decode(stored, Base64.DEFAULT);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // After an upload the profile reloads and asks again. Exactly one showing AlertDialog
        // means only that new prompt is up.
        waitFor("the reloaded profile's prompt", () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing()).count() == 1);
    }

    @Test
    public void profileFillsTheFieldsAndAsksToUpload() {
        // Session 7's stub profile supplies these values; the prompt's title is read from the
        // appcompat alert title view.
        AccountActivity activity = open("7");
        AlertDialog prompt = prompt();
        assertEquals("Dr. Meera Rao", ((TextView) activity.findViewById(R.id.edit_text_fullname)).getText().toString());
        assertEquals("9876500011", ((TextView) activity.findViewById(R.id.edit_text_phoneno)).getText().toString());
        assertEquals("ECHS-4521", ((TextView) activity.findViewById(R.id.edit_text_echsnum)).getText().toString());
        assertEquals("30-Jun-2031", ((TextView) activity.findViewById(R.id.edit_text_retirement)).getText().toString());
        assertEquals("12 years", ((TextView) activity.findViewById(R.id.edit_text_exp)).getText().toString());
        assertEquals("Do you want to upload profile picture?", ((TextView) prompt.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void profileErrorsShowInASnackbar() {
        // An unknown doctor id gets the server's own message as a snackbar.
        AccountActivity unknown = open("99");
        waitFor("the message", () -> snackbarShows(unknown.getWindow().getDecorView(), "No doctor with id 99"));

        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity check fails, so the offline screen sends no
        // request and shows internetCheck.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // Built without the launcher's intent, since only the offline path is under test.
        AccountActivity offline = Robolectric.setupActivity(AccountActivity.class);
        waitFor("internetCheck", () -> snackbarShows(offline.getWindow().getDecorView(), offline.getString(R.string.internetCheck)));
        // A bitmap activity result that arrives while offline must not open any dialog, and the
        // failed profile load above opened none either.
        offline.onActivityResult(123, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void yesShowsTheStoredPictureAndNoClosesThePrompt() {
        AccountActivity activity = open("7");
        // The positive button loads the stored picture into profile_image.
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ImageView profileImage = activity.findViewById(R.id.profile_image);
        // Done once the drawable is a bitmap that was not created from the placeholder resource.
        waitFor("the picture", () -> profileImage.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) profileImage.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.ic_account_circle_black_100dp);

        // A second screen for the same doctor, so the negative button is tried on a fresh prompt.
        open("7");
        AlertDialog again = prompt();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the prompt to close", () -> !again.isShowing());
    }

    @Test
    public void cameraThumbnailIsUploadedOnceThePermissionIsGiven() {
        AccountActivity activity = open("8");
        // The profile's own prompt is dismissed so that the next prompt() call finds the chooser
        // as the latest showing dialog.
        prompt().dismiss();
        // Captured before the upload so assertUploaded can show the stored value changed.
        String before = StubServer.stored("doctor.8.txtprofilepic");
        activity.findViewById(R.id.user_image).performClick();
        // Without the permission, tapping the image asks for it instead of showing the chooser.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denial only shows a toast and opens no chooser.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());

        // A grant opens the chooser straight away.
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        choosePhoto(prompt(), 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera hands back its thumbnail in the data extra, as a 20 by 20 bitmap here.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        assertUploaded(activity, before);
    }

    @Test
    public void galleryPictureIsUploadedFromItsMediaStorePath() throws IOException {
        // A real JPEG on disk, because the picked image is found through the path that Gallery's
        // query returns.
        Gallery.picture = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granted up front, so the tap goes straight to the chooser with no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountActivity activity = open("8");
        prompt().dismiss();
        String before = StubServer.stored("doctor.8.txtprofilepic");
        activity.findViewById(R.id.user_image).performClick();
        choosePhoto(prompt(), 1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/5")));
        assertUploaded(activity, before);
    }

    @Test
    public void backArrowOpensTheList() {
        AccountActivity activity = open("7");
        activity.findViewById(R.id.relative_backarrow).performClick();
        // The back arrow starts the list screen by intent rather than only finishing.
        assertEquals(ListAppointement.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
