/*
 * Robolectric tests for MainActivity, a Hebrew multi-tap keypad that types into an EditText,
 * copies the text to the clipboard and reacts to phone hardware keys. Before each test,
 * startFromLauncher builds and resumes a new activity and caches the text field. The tests then
 * drive it either through button clicks (click) or through down/up key event pairs (phoneKey), and
 * check the field text, the clipboard, the intents it started and whether it is finishing.
 */
package com.android.cts.hebkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test starts MainActivity from the manifest's launcher entry, as a phone's launcher does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Filled anew by startFromLauncher before every test, so no state carries from one test to the
     * next.
     */
    private Intent launch;
    private MainActivity activity;
    private EditText field;

    @Before
    public void startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity, so a wrong launcher entry fails the first
        // assertion in startShowsKeysInPhoneOrderFieldAndCopyButton.
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume, so focus and the action bar
        // exist when the tests read them.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        field = activity.findViewById(R.id.edittext_address);
    }

    /**
     * Clicks the views in the given order, one call per key press, so repeated ids act as
     * multi-tap presses.
     */
    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Sends a down and then an up event, like a real key press.
     */
    private void phoneKey(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void startShowsKeysInPhoneOrderFieldAndCopyButton() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(activity.getSupportActionBar());
        assertTrue(field.hasFocus());
        // Button1's grandparent is the grid of key rows: row i / 3, column i % 3; for example i =
        // 10 gives row 3, column 1, the '0' key.
        ViewGroup table = (ViewGroup) activity.findViewById(R.id.Button1).getParent().getParent();
        String order = "123456789*0#";
        for (int i = 0; i < order.length(); i++) {
            Button key = (Button) ((ViewGroup) table.getChildAt(i / 3)).getChildAt(i % 3);
            assertEquals(order.charAt(i), key.getText().charAt(0));
        }
        assertEquals("2\nד ה ו", ((Button) activity.findViewById(R.id.Button2)).getText().toString());
        assertFalse(((Button) activity.findViewById(R.id.button_copy)).getText().toString().isEmpty());
    }

    @Test
    public void onScreenKeysCycleThenAnotherKeyStartsANewLetter() {
        // Two taps on 2 give ה, the second of ד ה ו; 3 gives א; hash gives a space; 1 gives a full
        // stop.
        click(R.id.Button2, R.id.Button2, R.id.Button3, R.id.ButtonHash, R.id.Button1);
        assertEquals("הא .", field.getText().toString());
    }

    @Test
    public void phoneKeypadTypesHebrewInPlaceOfTheDigit() {
        field.setText("ש");
        field.setSelection(1);
        // Two presses of 7 leave the single letter ש after the existing one; pound adds a space
        // and star an asterisk.
        phoneKey(KeyEvent.KEYCODE_7);
        phoneKey(KeyEvent.KEYCODE_7);
        phoneKey(KeyEvent.KEYCODE_POUND);
        phoneKey(KeyEvent.KEYCODE_STAR);
        assertEquals("שש *", field.getText().toString());
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndCloses() {
        click(R.id.Button3, R.id.Button0);
        click(R.id.button_copy);
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip();
        assertEquals("מקלדת עברית", clip.getDescription().getLabel().toString());
        assertEquals("א0", clip.getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endCallKeyCloses() {
        phoneKey(KeyEvent.KEYCODE_ENDCALL);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAndVoiceKeysOpenTheirApps() {
        phoneKey(KeyEvent.KEYCODE_CAMERA);
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity in order.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
        assertTrue(camera.hasCategory(Intent.CATEGORY_DEFAULT));
        phoneKey(243);
        assertEquals("android.intent.action.MIC_VOICE_COMMAND",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoAppForTheIntentTheScreenStaysOpen() {
        // With activity checking on, an intent that no app handles makes startActivity throw, so
        // the activity has to absorb that and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        phoneKey(KeyEvent.KEYCODE_CAMERA);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aKeyWrapsRoundItsListAndASingleEntryKeyStaysOneCharacter() {
        // Four taps on the three-letter key wrap back to ד; a second tap on 0 replaces the 0
        // instead of adding another.
        click(R.id.Button2, R.id.Button2, R.id.Button2, R.id.Button2, R.id.Button0, R.id.Button0);
        assertEquals("ד0", field.getText().toString());
    }

    @Test
    public void theSameKeyASecondLaterStartsANewLetter() throws InterruptedException {
        click(R.id.Button4);
        // A one-second gap ends the multi-tap cycle, so the second tap on 4 adds a new מ.
        Thread.sleep(1000);
        click(R.id.Button4);
        assertEquals("ממ", field.getText().toString());
    }

    @Test
    public void lettersGoAtTheCursorAndAtTheEndWhenItIsAtZero() {
        field.setText("אב");
        // With the cursor between א and ב, two taps on 5 put כ there, and the cursor moves to 2.
        field.setSelection(1);
        click(R.id.Button5, R.id.Button5);
        assertEquals("אכב", field.getText().toString());
        assertEquals(2, field.getSelectionStart());
        // Cursor 0 is treated as no position, so ז is added at the end.
        field.setSelection(0);
        click(R.id.Button6);
        assertEquals("אכבז", field.getText().toString());
    }

    @Test
    public void aPhoneKeyUpWithAnEmptyFieldTypesTheLetter() {
        // Calls onKeyUp with no matching key-down, so key-up alone must type the letter.
        activity.onKeyUp(KeyEvent.KEYCODE_8, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_8));
        assertEquals("צ", field.getText().toString());
    }
}
