/*
 * Drives MainActivity under Robolectric. Each test starts a fresh activity with start(), then
 * clicks its widgets or answers its pending activity requests through the shadow with
 * receiveResult. Shortcuts are read back from the application's ShortcutManager, so shortcuts
 * pinned by one activity are still seen after another starts. Toasts and dialogs are checked
 * through Robolectric's shadows. Contact lookups are served by a stub provider that is registered
 * under the contacts authority before the activity starts.
 */
package com.renterio.callface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the whole launch lifecycle, so any permission request and view wiring done at
     * startup have already happened when the activity is returned.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Pinned shortcuts are read from the application's service rather than from one activity, so
     * the list holds every pin made so far in the test.
     */
    private static List<ShortcutInfo> pinned() {
        return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    /**
     * Empty strings may be passed here so that tests can reach the refusal path.
     */
    private static void addShortcut(MainActivity activity, String name, String phone) {
        activity.nameET.setText(name);
        activity.phoneET.setText(phone);
        activity.addB.performClick();
    }

    @Test
    public void startAsksForMissingPermissionsOnly() {
        MainActivity activity = start();
        // No permission is granted on the first start, so the activity requests exactly its
        // PERMISSIONS array, in the same order.
        assertArrayEquals(activity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once every permission is granted, a newly started activity makes no request at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(activity.PERMISSIONS);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void addShortcutPinsACallNumberedAcrossActivities() {
        // The first pin gets id "#1" and a second pin from a new activity gets "#2", so the
        // counter does not restart for each activity instance.
        addShortcut(start(), "Anna", "5551234");
        ShortcutInfo shortcut = pinned().get(0);
        assertEquals("#1", shortcut.getId());
        assertEquals("Anna", shortcut.getShortLabel().toString());
        assertEquals(Intent.ACTION_CALL, shortcut.getIntent().getAction());
        assertEquals(Uri.parse("tel:5551234"), shortcut.getIntent().getData());

        addShortcut(start(), "Bob", "5556789");
        assertEquals("#2", pinned().get(1).getId());
    }

    @Test
    public void addShortcutRefusesEmptyFieldsAndLaunchersWithoutPins() {
        MainActivity activity = start();
        String complete = activity.getString(R.string.complete_all_fields);
        addShortcut(activity, "", "5551234");
        assertEquals(complete, ShadowToast.getTextOfLatestToast());
        // Clearing the toast means the next assertion can't pass on the earlier toast, which has
        // the same text.
        ShadowToast.reset();
        addShortcut(activity, "Anna", "");
        assertEquals(complete, ShadowToast.getTextOfLatestToast());

        // With pin support switched off on the shadow, add shows the launcher message and nothing
        // is pinned, even though both fields are filled.
        shadowOf(activity.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        addShortcut(activity, "Anna", "5551234");
        assertEquals("launcher does not support short cut icon", ShadowToast.getTextOfLatestToast());
        assertTrue(pinned().isEmpty());
    }

    @Test
    public void pickPhotoShowsItsTopLeftSquareAndMakesTheIcon() {
        MainActivity activity = start();
        activity.photoIV.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        Object face = activity.photoIV.getDrawable();
        // A cancelled result must leave the very same drawable object in place.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertSame(face, activity.photoIV.getDrawable());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The hints make the shadowed decoder report a 1200x800 image. The shown square is 800x800
        // because the shorter side is the limit, and the icon is scaled to 192x192.
        ShadowBitmapFactory.provideWidthAndHeightHints(photo, 1200, 800);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        BitmapDrawable shown = (BitmapDrawable) activity.photoIV.getDrawable();
        assertEquals(800, shown.getBitmap().getWidth());
        assertEquals(800, shown.getBitmap().getHeight());
        assertEquals(192, activity.bitmap.getWidth());
        assertEquals(192, activity.bitmap.getHeight());
    }

    /** Leaves MediaStore's real getBitmap in place, which opens the picked file. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStore {}

    /**
     * Native graphics let real decoding run, so two different failures reach the activity's error
     * path: a content URI that doesn't exist and a file that isn't an image.
     */
    @Test
    @Config(shadows = RealMediaStore.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickPhotoThatCannotBeOpenedSaysSoAndKeepsTheIcon() throws Exception {
        MainActivity activity = start();
        // The reference is kept so that assertSame proves a failed open leaves the current icon
        // object untouched.
        Object icon = activity.bitmap;
        activity.photoIV.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        assertEquals("The selected image can not be opened.", ShadowToast.getTextOfLatestToast());
        assertSame(icon, activity.bitmap);

        // This file exists and opens but can't be decoded, unlike the 404 URI, which can't be
        // found at all.
        File text = new File(activity.getCacheDir(), "note.jpg");
        Files.write(text.toPath(), "not an image".getBytes());
        ShadowToast.reset();
        activity.photoIV.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(text)));
        assertEquals("The selected image can not be opened.", ShadowToast.getTextOfLatestToast());
        assertSame(icon, activity.bitmap);
    }

    @Test
    public void pickPhotoWithoutPickerAppSaysSo() {
        MainActivity activity = start();
        // With checkActivities on, a start request that no activity can handle throws. The finally
        // block turns the check back off even if the click throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            activity.photoIV.performClick();
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        assertEquals("There are no file explorer clients installed.", ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts, stood in for: one phone row. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and order are ignored and one fixed row comes back, so
         * any row the activity asks for yields Carla and her number.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[] {"Carla", "5550001"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickContactFillsNameAndPhone() {
        // The provider must be registered before start so that the activity's later query resolves
        // to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = start();
        activity.contactsB.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(Phone.CONTENT_URI, picker.getData());

        // The picked URI is row 1 under Phone.CONTENT_URI, and the stub answers it with its single
        // row.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")));
        assertEquals("Carla", activity.nameET.getText().toString());
        assertEquals("5550001", activity.phoneET.getText().toString());
    }

    @Test
    public void optionsMenuShowsInfoAndWarranty() {
        MainActivity activity = start();
        // PopupMenu supplies a real Menu object to fill, with no action bar needed.
        Menu menu = new PopupMenu(activity, activity.addB).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        String[] texts = {activity.Info, activity.Warranty};
        // Items are checked in menu order: each must return true, open a dialog whose message is
        // the matching Info or Warranty text, and toast its own title.
        for (int i = 0; i < 2; i++) {
            assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(texts[i], message.getText().toString());
            assertEquals("Selected Item: " + menu.getItem(i).getTitle(), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Info", menu.getItem(0).getTitle());
        assertEquals("Warranty", menu.getItem(1).getTitle());
    }
}
