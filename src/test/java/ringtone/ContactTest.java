/*
 * Covers the Contact action on the first tone. The test taps it, waits for SetTone's background
 * work and checks the contact picker it starts. It then feeds the picker's result back through
 * ActivityMain.onActivityResult. Only updates whose URI has the contacts authority are counted, so
 * writes to the media store and any other authority are left out.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

public class ContactTest extends AppRun {

    /** Taps Contact on the first tone and returns the picker that SetTone starts. */
    private ShadowActivity.IntentForResult pickContact() throws Exception {
        tapAction(0, R.id.relativeContact);
        awaitSetTone();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        // Request code 1 is ActivityMain.PICK_CONTACT; onActivityResult ignores results that carry
        // any other code.
        assertEquals(1, picker.requestCode);
        return picker;
    }

    private List<ShadowContentResolver.UpdateStatement> contactUpdates() {
        List<ShadowContentResolver.UpdateStatement> updates = new ArrayList<>();
        for (ShadowContentResolver.UpdateStatement update : shadowOf(activity.getContentResolver()).getUpdateStatements()) {
            if (ContactsContract.AUTHORITY.equals(update.getUri().getAuthority())) updates.add(update);
        }
        return updates;
    }

    @Test
    public void pickedContactGetsToneAsRingtone() throws Exception {
        ShadowActivity.IntentForResult picker = pickContact();
        // Any contact row URI serves here. It comes back as the result's data, which is the URI
        // onActivityResult updates.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        List<ShadowContentResolver.UpdateStatement> updates = contactUpdates();
        assertEquals(1, updates.size());
        assertEquals(contact, updates.get(0).getUri());
        // The contact's CUSTOM_RINGTONE must be the URI of the single media store row for the
        // tone's copy, the value SetTone left in Const.selUrl.
        assertEquals(mediaRow().toString(),
                updates.get(0).getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }

    @Test
    public void cancelledPickWritesNothing() throws Exception {
        ShadowActivity.IntentForResult picker = pickContact();
        // A cancelled pick carries null data. Because the resultCode check comes first,
        // data.getData() is never reached and nothing is written.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(contactUpdates().isEmpty());
    }
}
