/*
 * Checks the Ringtone, Alarm, Notification and Share actions on the first tone. Each action copies
 * the bundled tone to external storage and registers one media store row for the copy. Every
 * action except Share then writes that row's URI into the matching system setting. assertSets
 * checks the setting, the row's IS_* flags and the Snackbar, whose text is the tone name followed
 * by the action's message.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;

public class SetToneTest extends AppRun {

    /** Taps an action of the open row and checks the setting, the row's flags and the Snackbar. */
    private void assertSets(int actionId, String setting, String flag, String message) throws Exception {
        row(1).findViewById(actionId).performClick();
        awaitSetTone();
        // The first bundled tone's name is Bell, so the text begins with it.
        assertEquals("Bell" + message, snackbarText());
        Uri mediaRow = mediaRow();
        assertEquals(mediaRow.toString(), setting(setting));
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_NOTIFICATION};
        // Only the flag of the latest action reads 1; the other two read 0. After Alarm, for
        // example, IS_RINGTONE is back to 0 on the same row.
        try (Cursor row = activity.getContentResolver().query(mediaRow, flags, null, null, null)) {
            row.moveToFirst();
            for (int i = 0; i < flags.length; i++) {
                assertEquals(flags[i], flags[i].equals(flag) ? 1 : 0, row.getInt(i));
            }
        }
    }

    @Test
    public void setsToneAsRingtoneAlarmAndNotificationOnOneMediaRow() throws Exception {
        // Opening the first group once is enough, since every later assertSets call taps an action
        // in row 1.
        row(0).performClick();
        assertSets(R.id.relativeViewRingtone, Settings.System.RINGTONE, MediaStore.Audio.Media.IS_RINGTONE,
                activity.getString(R.string.info_set_ringtone));
        try (Cursor row = activity.getContentResolver().query(mediaRow(),
                new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE},
                null, null, null)) {
            row.moveToFirst();
            assertEquals(activity.getString(R.string.app_name), row.getString(0));
            // The stored size matches both the raw resource and the copy on disk, so the copy
            // holds the whole tone.
            assertEquals(activity.getResources().openRawResourceFd(R.raw.bell).getLength(), row.getLong(1));
            assertEquals(row.getLong(1), copy().length());
        }
        assertSets(R.id.relativeViewAlaram, Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM,
                activity.getString(R.string.info_set_alarm));
        assertSets(R.id.relativeViewNotification, Settings.System.NOTIFICATION_SOUND,
                MediaStore.Audio.Media.IS_NOTIFICATION, activity.getString(R.string.info_set_notification));
        // The ringtone setting still holds the same URI after Alarm and Notification, because all
        // three actions reuse the single row that mediaRow requires.
        assertEquals(mediaRow().toString(), setting(Settings.System.RINGTONE));
    }

    @Test
    public void shareRegistersToneAndLeavesSettings() throws Exception {
        tapAction(0, R.id.relativeShare);
        awaitSetTone();
        // Share writes no setting, yet mediaRow still requires exactly one registered row for the
        // copy.
        mediaRow();
        assertNull(setting(Settings.System.RINGTONE));
        assertNull(setting(Settings.System.ALARM_ALERT));
        assertNull(setting(Settings.System.NOTIFICATION_SOUND));
    }
}
