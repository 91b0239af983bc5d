/*
 * Follows the path taken when the app may not write system settings. Setting a ringtone then shows
 * a Snackbar, and its action calls GrantAllPermissions. Each permission result reruns setAsDefault
 * with the choice stored in Const. A denied result leaves the ringtone setting unset, while a
 * granted one writes it.
 */
package ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionTest extends AppRun {

    @Test
    public void grantAsksPermissionsAndGrantingSetsTheStoredTone() throws Exception {
        // With the WRITE_SETTINGS app-op set to errored, the first Ringtone tap is refused and the
        // Snackbar is shown instead.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        tapAction(0, R.id.relativeViewRingtone);
        awaitSetTone();
        assertEquals(activity.getString(R.string.permission_msg), snackbarText());
        assertNull(setting(Settings.System.RINGTONE));

        // The Snackbar action asks for the three permissions and opens the system screen for
        // writing settings.
        ActivityMain.mLayout.findViewById(android.support.design.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = {Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS};
        assertArrayEquals(permissions, request.requestedPermissions);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        int denied = PackageManager.PERMISSION_DENIED;
        // A denied result still reruns setAsDefault, which checks the grants again and writes
        // nothing.
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{denied, denied, denied});
        awaitSetTone();
        assertNull(setting(Settings.System.RINGTONE));

        // setAsDefault checks the grants themselves, not the result array, so the permissions are
        // granted on the application before the second result.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, permissions, new int[]{granted, granted, granted});
        awaitSetTone();
        assertEquals(mediaRow().toString(), setting(Settings.System.RINGTONE));
    }
}
