/*
 * Checks playback from a header's play button, which uses the shared ActivityMain.mediaPlayer.
 * Only the playing row shows the pause icon and equalizer bars. The row resets when its tone ends
 * or another tone starts, and a click at the ad threshold shows the ad instead of playing. AppRun
 * gives every tone a length of 60 seconds, so a tone plays until the clock is moved on by a
 * minute.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class PlayTest extends AppRun {

    private void tapPlay(int position) {
        row(position).findViewById(R.id.btn_play).performClick();
    }

    /** Asserts the play or pause icon and the bars of a header. */
    private void assertPlaying(int position, boolean playing) {
        ImageView button = row(position).findViewById(R.id.btn_play);
        assertEquals(playing ? R.drawable.ic_pause : R.drawable.ic_play,
                shadowOf(button.getDrawable()).getCreatedFromResId());
        // The bars are GONE when the row is not playing; INVISIBLE would fail this check.
        assertEquals(playing ? View.VISIBLE : View.GONE, row(position).findViewById(R.id.equalizer_view).getVisibility());
    }

    @Test
    public void playShowsBarsAndPauseOnThatRowOnlyAndStopRestoresPlay() {
        tapPlay(1);
        assertTrue(ActivityMain.mediaPlayer.isPlaying());
        assertPlaying(0, false);
        assertPlaying(1, true);
        assertPlaying(2, false);

        tapPlay(1);
        assertFalse(ActivityMain.mediaPlayer.isPlaying());
        assertPlaying(1, false);
        // The count starts at 1 in AppRun, and the play click and the stop click each add one: 1
        // to 2 to 3.
        assertEquals(3, Const.clickCount);
    }

    @Test
    public void toneEndRestoresPlayIcon() {
        tapPlay(0);
        assertPlaying(0, true);
        // Moving the clock on by one minute reaches the 60000 ms length. The completed tone turns
        // the icon back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(ActivityMain.mediaPlayer.isPlaying());
        assertPlaying(0, false);
    }

    @Test
    public void secondToneReleasesFirstPlayer() {
        tapPlay(0);
        MediaPlayer first = ActivityMain.mediaPlayer;
        tapPlay(2);
        // Starting another tone puts a new player into the static field and releases the old one,
        // which ends in the END state.
        assertNotSame(first, ActivityMain.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(ActivityMain.mediaPlayer.isPlaying());
        assertPlaying(0, false);
        assertPlaying(2, true);
    }

    @Test
    public void clickAtThresholdShowsAdAndPlaysNothing() {
        // With the count already at adCount (5), the tap shows the loaded ad, which uses it up.
        // Nothing plays and the count restarts at 1.
        Const.clickCount = Const.adCount;
        tapPlay(0);
        assertFalse(ActivityMain.interstitialAd.isAdLoaded());
        assertFalse(ActivityMain.mediaPlayer.isPlaying());
        assertPlaying(0, false);
        assertEquals(1, Const.clickCount);
    }
}
