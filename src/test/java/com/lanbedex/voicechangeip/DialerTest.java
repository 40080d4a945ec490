/*
 * Tests the main screen's keypad and contact picker, and the service that relays phone-state
 * broadcasts. The contact test registers a content provider under the contacts authority, so the
 * app's query returns one fixed row. The relay test sends the system broadcast and watches for the
 * app's own.
 */
package com.lanbedex.voicechangeip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The keypad, the contact picker and the phone-state relay. */
public class DialerTest extends AppTestBase {

    @Test
    public void keypadTypesDigitsRemovesTheLastAndPlaysTheToneOnceLoaded() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The keypad's SoundPool is private, so it is read by reflection to reach its shadow.
        Field pool = MainActivity.class.getDeclaredField("_soundPool");
        pool.setAccessible(true);
        ShadowSoundPool tone = shadowOf((android.media.SoundPool) pool.get(main));

        main.findViewById(R.id.btnDial1).performClick();
        // The digit is still typed before the tone loads; only the sound is skipped.
        assertFalse("no tone before it has loaded", tone.wasResourcePlayed(R.raw.dtmf));
        tone.notifyResourceLoaded(R.raw.dtmf, true);
        main.findViewById(R.id.btnDial2).performClick();
        main.findViewById(R.id.btnDial3).performClick();
        assertEquals("123", text(main, R.id.edtNumber));
        // Only the two taps after loading played the tone.
        assertEquals(2, tone.getResourcePlaybacks(R.raw.dtmf).size());

        main.findViewById(R.id.btnBack).performClick();
        assertEquals("12", text(main, R.id.edtNumber));
        ((EditText) main.findViewById(R.id.edtNumber)).setText("");
        // Back on an empty field leaves it empty without failing.
        main.findViewById(R.id.btnBack).performClick();
        assertEquals("", text(main, R.id.edtNumber));
    }

    /** The contacts provider of the phone, with one contact. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns the app asks for, and the row fills them as name
            // then number; a projection of any width other than two would make addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ann", "+44 (20) 7123-4567"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedContactPutsItsDigitsInTheFieldAndACancelSaysSo() {
        // The provider answers under the contacts authority, and the permission lets the app read
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnContacts).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        // The returned URI only has to point into the contacts data; the provider answers the same
        // row for any query.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        // Spaces, brackets and the dash are dropped and the plus is kept: +44 (20) 7123-4567
        // becomes +442071234567.
        assertEquals("+442071234567", text(main, R.id.edtNumber));

        main.findViewById(R.id.btnContacts).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("Contact selection cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theServiceRelaysRingingAsTheAppsOwnBroadcast() {
        // The service is only created, not started, before the system broadcast goes out.
        Robolectric.buildService(IncomingCallsService.class).create();
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // The relay counts as done once the app has broadcast its own ringing action, searched
        // among all broadcasts sent.
        waitFor("the relay", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> IncomingCallsService.ACTION_RINGING_RECEIVED.equals(i.getAction())));
    }
}
