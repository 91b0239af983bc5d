package ringtone;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * Starts ActivityMain under Robolectric with the device's parts that the host lacks: the media
 * store stand-in and the decoder's media info for the bundled tones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    ActivityMain activity;
    RecyclerView list;

    @Before
    public void start() {
        // Idling plays the equalizer's animation through, which moves the clock on by seconds: a
        // minute-long tone keeps playing until a test lets it end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // This must be registered before the activity starts so that SetTone's media writes reach
        // it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The count is static and survives between tests; resetting it keeps the ad threshold from
        // firing partway through a test.
        Const.clickCount = 1;
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
    }

    void idle() {
        // Runs posted work such as adapter changes and Snackbars before anything reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        idle();
        // A position without a laid-out row gives null here, so the call fails.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the header's action row and taps one of its actions. */
    void tapAction(int header, int actionId) {
        row(header).performClick();
        // header + 1 is the action row only while this header is the one open.
        row(header + 1).findViewById(actionId).performClick();
    }

    /** Waits for SetTone's background part, then runs its result on the main looper. */
    void awaitSetTone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so the countdown follows any background work
        // already queued on it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // A timeout passes silently; later assertions catch it.
        done.await(10, SECONDS);
        // The task's result step is posted to the main looper.
        idle();
    }

    /** Where SetTone copies the first tone. */
    File copy() {
        return new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/bell.mp3");
    }

    /** The URI of the one row in the media store, that of the first tone's copy. */
    Uri mediaRow() {
        Uri table = MediaStore.Audio.Media.getContentUriForPath(copy().getAbsolutePath());
        try (Cursor rows = activity.getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Exactly one row: repeated actions on a tone must reuse its row rather than insert
            // another.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(copy().getAbsolutePath(), rows.getString(1));
            return ContentUris.withAppendedId(table, rows.getLong(0));
        }
    }

    String setting(String name) {
        return Settings.System.getString(activity.getContentResolver(), name);
    }

    String snackbarText() {
        idle();
        TextView text = ActivityMain.mLayout.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no Snackbar is showing.
        return text == null ? null : text.getText().toString();
    }
}
