package ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity {
    /** The request code SetTone starts the contact picker with. */
    static final int PICK_CONTACT = 1;
    private static final int PERMISSIONS_REQUEST = 2;
    private static final String AD_PLACEMENT_ID = "ringtone_interstitial";

    /**
     * Each tone tap replaces this player and releases the previous one, which PlayTest sees in
     * state END.
     */
    public static MediaPlayer mediaPlayer;
    public static InterstitialAd interstitialAd;
    /** The view that Snackbars attach to. */
    public static View mLayout;
    private ExpandableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be a view of this activity: GrantAllPermissions casts its context to Activity.
        mLayout = findViewById(R.id.main_layout);
        mediaPlayer = new MediaPlayer();
        interstitialAd = new InterstitialAd(this, AD_PLACEMENT_ID);
        interstitialAd.loadAd();

        // One header per bundled tone, each starting collapsed with its action row held aside.
        String[] names = getResources().getStringArray(R.array.tone_names);
        String[] files = getResources().getStringArray(R.array.tone_files);
        List<Item> data = new ArrayList<>();
        // Names and files pair by index, so tone_files needs at least as many entries as
        // tone_names or this throws.
        for (int i = 0; i < names.length; i++) {
            Item header = new Item(ExpandableAdapter.HEADER, names[i], files[i]);
            header.invisibleChildren = new ArrayList<>();
            // The child repeats the header's name and file so its actions can use the tone
            // directly.
            header.invisibleChildren.add(new Item(ExpandableAdapter.CHILD, names[i], files[i]));
            data.add(header);
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExpandableAdapter(this, data);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks for the permissions that setAsDefault checks and, while system settings cannot be
     * written, opens the system's write-settings screen for this app.
     */
    public static void GrantAllPermissions() {
        Activity activity = (Activity) mLayout.getContext();
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS}, PERMISSIONS_REQUEST);
        // WRITE_SETTINGS is not granted through requestPermissions, only on this settings screen,
        // and canWrite needs API 23 or later.
        if (!Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored choice is carried out through setAsDefault, which checks the grants again.
        if (requestCode == PERMISSIONS_REQUEST) {
            // This also runs after denials, so Const.selFile, selTone and selType must be set
            // before the request is made.
            adapter.setAsDefault(Const.selFile, Const.selTone, Const.selType, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked contact gets the tone's media URI as its ringtone.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Const.selUrl);
            // Only a RESULT_OK result is read, so a cancelled pick with null data never reaches
            // this line.
            getContentResolver().update(data.getData(), values, null, null);
        }
    }
}
