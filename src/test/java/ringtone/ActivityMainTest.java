/*
 * Checks the tone list that ActivityMain builds and how the adapter opens and closes groups when a
 * header row is tapped. Rows are read through AppRun.row, which idles the main looper first so the
 * list shows the adapter's latest state. The first test follows positions as they shift while one
 * group opens, a second group replaces it and then closes. The second test hands the adapter a
 * list whose action row is already shown.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityMainTest extends AppRun {

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.header_title)).getText().toString();
    }

    @Test
    public void startShowsToneListAndOpensOneGroupAtATime() {
        String[] names = activity.getResources().getStringArray(R.array.tone_names);
        // Each header holds its action row aside at the start, so only the three bundled tones are
        // counted.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], title(i));
            ImageView play = row(i).findViewById(R.id.btn_play);
            assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        }

        // Opening the first group inserts its action row at position 1. The count goes from 3 to
        // 4, and the second tone's header moves from 1 to 2.
        row(0).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(ExpandableAdapter.CHILD, list.getAdapter().getItemViewType(1));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.relativeViewRingtone).getVisibility());
        assertEquals(names[1], title(2));

        // Tapping the header at 2 closes the first group and opens this one. The count stays 4:
        // headers return to 0 and 1, the action row lands at 2 and the third header moves to 3.
        row(2).performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(names[0], title(0));
        assertEquals(names[1], title(1));
        assertEquals(ExpandableAdapter.CHILD, list.getAdapter().getItemViewType(2));
        assertEquals(names[2], title(3));

        row(1).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void groupHandedInOpenClosesAndOpensAgain() {
        // The action row is passed in as a visible row, not held aside, so the first tap closes
        // the group (2 to 1) and the second reopens it.
        List<Item> data = new ArrayList<>(Arrays.asList(new Item(ExpandableAdapter.HEADER, "Bell", "bell.mp3"),
                new Item(ExpandableAdapter.CHILD, "Bell", "bell.mp3")));
        list.setAdapter(new ExpandableAdapter(activity, data));
        row(0).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        row(0).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
