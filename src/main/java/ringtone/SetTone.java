/*
 * Copies a raw tone into an app-named folder on external storage in the background, then on the
 * main thread registers or updates it in MediaStore with flags for the chosen type. For the three
 * RingtoneManager types it sets the tone as the system default; for 104 it saves the media URI in
 * Const.selUrl and opens the contacts picker. doInBackground hands "finish" or "fail" to
 * onPostExecute, and "fail" ends the task without any further step.
 */
package ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetTone extends AsyncTask<String, String, String> {

    private String fileName, displayName;
    private int mediaType;
    /**
     * Set in doInBackground and read in onPostExecute for the MediaStore path and size.
     */
    private File savedFile;
    Context _context;

    SetTone(String fileName, String displayName, int mediaType, Context context) {
        this.fileName = fileName;
        this.displayName = displayName;
        this.mediaType = mediaType;
        this._context = context;
    }

    /**
     * A file of the same name already in the folder is reused without copying, and still counts as
     * "finish".
     */
    @Override
    protected String doInBackground(String... strings) {
        AssetFileDescriptor itemDescriptor;
        try {
            File root = new File(Environment.getExternalStorageDirectory() + File.separator + _context.getResources().getString(R.string.app_name));
            // The mkdir result is not checked; if the folder is not there, opening the output
            // stream throws IOException and the task returns "fail".
            root.mkdir();
            this.savedFile = new File(root, fileName);
            if (savedFile.exists()) {
                return "finish";
            }
            try {
                itemDescriptor = _context.getContentResolver().openAssetFileDescriptor(Uri.parse("android.resource://" + _context.getPackageName() + "/raw/" + fileName.substring(0, fileName.lastIndexOf('.'))), "r");
            } catch (FileNotFoundException e) {
                return "fail";
            }

            // Closing the input stream closes the descriptor it was made from.
            try (FileInputStream src = itemDescriptor.createInputStream();
                 FileOutputStream dst = new FileOutputStream(savedFile)) {
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int byteRead;
                while ((byteRead = src.read(buffer)) > 0) dst.write(buffer, 0, byteRead);
            }
            return "finish";
        } catch (IOException e) {
            return "fail";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if (s.equals("finish")) {
            ContentResolver cr = _context.getContentResolver();
            ContentValues values = new ContentValues();
            // Only the three RingtoneManager types set the IS_ flags and show a Snackbar; 104 and
            // 105 register the file with none of them.
            switch (mediaType) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    showSnackbar(displayName + _context.getString(R.string.info_set_ringtone));
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    showSnackbar(displayName + _context.getString(R.string.info_set_alarm));
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    showSnackbar(displayName + _context.getString(R.string.info_set_notification));
                    break;
            }
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.ARTIST, _context.getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.DATA, savedFile.getAbsolutePath());
            values.put(MediaStore.Audio.Media.TITLE, displayName);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.SIZE, savedFile.length());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(savedFile.getAbsolutePath());

            // Looks for a row with the same file path: if found, that row is updated and its id
            // builds the URI; otherwise a new row is inserted, and insert may return null.
            Cursor cursor = cr.query(uri,
                    new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{savedFile.getAbsolutePath()}, null);
            Uri newUri;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                final long id = cursor.getLong(0);
                try {
                    cr.update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{savedFile.getAbsolutePath()});
                } catch (Exception e) {
                }
                newUri = ContentUris.withAppendedId(uri, id);
            } else newUri = cr.insert(uri, values);
            if (cursor != null) cursor.close();

            // A null URI means the insert produced no row, so neither the default tone nor the
            // contact picker is touched.
            if (newUri != null) {
                // Casts _context to ActivityMain to start the picker with PICK_CONTACT; any
                // exception there, a failed cast included, is caught and nothing is shown.
                if (mediaType == 104) {
                    try {
                        Const.selUrl = newUri.toString();
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        ((ActivityMain) _context).startActivityForResult(intent, ActivityMain.PICK_CONTACT);
                    } catch (Exception e) {
                    }
                } else if (mediaType != 105) {
                    // mediaType is passed straight through as the RingtoneManager type. Share (105)
                    // is left out: RingtoneManager reads its low bit as the ringtone type.
                    RingtoneManager.setActualDefaultRingtoneUri(_context,
                            mediaType, newUri);
                }
            }
        }
    }

    /**
     * A short Snackbar on ActivityMain.mLayout, shown before the MediaStore work runs.
     */
    private void showSnackbar(String msg) {
        Snackbar snack = Snackbar.make(ActivityMain.mLayout, msg, Snackbar.LENGTH_SHORT);
        snack.show();
    }
}
