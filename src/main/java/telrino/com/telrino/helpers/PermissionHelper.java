/*
 * Checks runtime permissions in two stages, contacts first and then phone, and calls
 * onPermissionsReady only when every one is already granted. checkContactsPermission is the entry
 * point: if contacts access is missing, it requests it with code 1 and stops. The phone check runs
 * only once contacts access is granted, and it requests its permissions with code 2 when any are
 * missing. The callback fires only from a checkContactsPermission call that finds all permissions
 * granted; a request made here never triggers it.
 */
package telrino.com.telrino.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionsReady();
    }

    private boolean contactsGranted;
    private boolean phonePermissionsGranted;

    private Activity activity;
    private PermissionCallback callback;

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private void checkPhonePermissions() {
        boolean callPhoneOK = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
        boolean readPhoneStateOK = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
        boolean answerPhoneCallOK = (ContextCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED);
        // Below Android P (API 28), this check does not require ANSWER_PHONE_CALLS.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            answerPhoneCallOK = true;
        }

        boolean allPhoneFlagsGreen = callPhoneOK && readPhoneStateOK && answerPhoneCallOK;

        if (!allPhoneFlagsGreen) {
            phonePermissionsGranted = false;
            // All three phone permissions are requested even if some are already granted, and
            // ANSWER_PHONE_CALLS is included on older versions too.
            String[] perms = {Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ANSWER_PHONE_CALLS};
            // Request code 2 tells this request apart from the contacts request, which uses code
            // 1, in the activity's result callback.
            ActivityCompat.requestPermissions(activity, perms, 2);
        } else {
            phonePermissionsGranted = true;
            if(contactsGranted && phonePermissionsGranted) {
                callback.onPermissionsReady();
            }
        }
    }

    public void checkContactsPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            contactsGranted = false;
            String[] perms = {Manifest.permission.READ_CONTACTS};
            ActivityCompat.requestPermissions(activity, perms, 1);
        } else {
            contactsGranted = true;
            checkPhonePermissions();
        }
    }

}
