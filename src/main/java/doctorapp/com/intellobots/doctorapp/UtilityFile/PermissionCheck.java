/*
 * Checks and requests the external-storage write permission for an activity. The answer comes back
 * to that activity's onRequestPermissionsResult with this class's request code.
 */
package doctorapp.com.intellobots.doctorapp.UtilityFile;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The storage permission that the camera's file and the gallery pick need.
 */
public class PermissionCheck {
    /**
     * The tests pass this same value, 200, to onRequestPermissionsResult to act out the user's
     * answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    public static boolean checkPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }
}
