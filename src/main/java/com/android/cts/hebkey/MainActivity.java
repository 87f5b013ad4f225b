/*
 * Turns twelve keypad buttons into a multi-tap entry pad for Hebrew letters, punctuation and
 * digits typed into one text field. Clicks on the screen buttons and hardware keypad keys both go
 * through buttonHandler, which picks the character array for the key and passes it to multiTap.
 * multiTap shares LAST_KEY, LAST_TIME and LAST_Index across presses. Pressing the same key again
 * within about a second swaps the character just inserted for the next one in that key's array.
 * Any other press inserts the array's first character. The copy button puts the field's text on
 * the clipboard and closes the activity.
 */
package com.android.cts.hebkey;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private final String TAG       = "MainActivity";
    /**
     * Position in the current key's array of the character most recently inserted; multiTap resets
     * it to 0 whenever a press starts a new character.
     */
    private       int    LAST_Index = 0;
    /**
     * View id of the key pressed last; it is 0 before the first press.
     */
    private       int    LAST_KEY   = 0;
    /**
     * Time in milliseconds of the last press; the starting value -999 makes IsSecondPassed true
     * for any positive clock value, so the first press always starts a new character.
     */
    private       long   LAST_TIME  = -999;
    /**
     * Each array lists the characters one key cycles through, in order; every entry is a single
     * char, which UpdateChar relies on when it moves the cursor by one.
     */
    final private String[] string_button0 = {"0"};
    final private String[] string_button1 =
            {".", ",", "-", "?", "!", "'", "@", ":", "#", "$", "₪", "/"};
    final private String[] string_button2 = {"ד", "ה", "ו"};
    final private String[] string_button3 = {"א", "ב", "ג"};
    final private String[] string_button4 = {"מ", "ם", "נ", "ן"};
    final private String[] string_button5 = {"י", "כ", "ך", "ל"};
    final private String[] string_button6 = {"ז", "ח", "ט"};
    final private String[] string_button7 = {"ר", "ש", "ת"};
    final private String[] string_button8 = {"צ", "ץ", "ק"};
    final private String[] string_button9 = {"ס", "ע", "פ", "ף"};
    /**
     * Single-entry keys wrap straight back to index 0, so quick repeated presses of # replace the
     * space with a space, leaving one space instead of adding more.
     */
    final private String[] string_button_hash = {" "};
    final private String[] string_button_star = {"*"};

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        {
            // The array slots do not follow the digits (slot 0 holds Button1, slot 9 holds
            // Button0); only the shared listener's use of the view id decides the mapping.
            final int NUMBER_OF_KEYS = 12;
            Button[] buttons = new Button[NUMBER_OF_KEYS];
            buttons[0] = findViewById(R.id.Button1);
            buttons[1] = findViewById(R.id.Button2);
            buttons[2] = findViewById(R.id.Button3);
            buttons[3] = findViewById(R.id.Button4);
            buttons[4] = findViewById(R.id.Button5);
            buttons[5] = findViewById(R.id.Button6);
            buttons[6] = findViewById(R.id.Button7);
            buttons[7] = findViewById(R.id.Button8);
            buttons[8] = findViewById(R.id.Button9);
            buttons[9] = findViewById(R.id.Button0);
            buttons[10] = findViewById(R.id.ButtonHash);
            buttons[11] = findViewById(R.id.ButtonStar);

            View.OnClickListener lsnr = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonHandler(v.getId());
                }
            };
            for (int i = 0; i < NUMBER_OF_KEYS; i++) {
                buttons[i].setOnClickListener(lsnr);
            }

            // The copy button copies first and then finishes the activity, so the clipboard is set
            // before the text field goes away.
            Button copy = findViewById(R.id.button_copy);
            copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyClipboard();
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Switch all button to be their actual numbers
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_POUND) {
            // Deletes one character before the cursor, or the last one when the cursor sits at 0,
            // and only then applies the multi-tap character of the matching button. The range
            // KEYCODE_0 to KEYCODE_POUND covers exactly the ten digits plus star and pound.
            RemoveChar();
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    buttonHandler(R.id.Button0);
                    break;
                case KeyEvent.KEYCODE_1:
                    buttonHandler(R.id.Button1);
                    break;
                case KeyEvent.KEYCODE_2:
                    buttonHandler(R.id.Button2);
                    break;
                case KeyEvent.KEYCODE_3:
                    buttonHandler(R.id.Button3);
                    break;
                case KeyEvent.KEYCODE_4:
                    buttonHandler(R.id.Button4);
                    break;
                case KeyEvent.KEYCODE_5:
                    buttonHandler(R.id.Button5);
                    break;
                case KeyEvent.KEYCODE_6:
                    buttonHandler(R.id.Button6);
                    break;
                case KeyEvent.KEYCODE_7:
                    buttonHandler(R.id.Button7);
                    break;
                case KeyEvent.KEYCODE_8:
                    buttonHandler(R.id.Button8);
                    break;
                case KeyEvent.KEYCODE_9:
                    buttonHandler(R.id.Button9);
                    break;
                case KeyEvent.KEYCODE_STAR:
                    buttonHandler(R.id.ButtonStar);
                    break;
                case KeyEvent.KEYCODE_POUND:
                    buttonHandler(R.id.ButtonHash);
                    break;
            }
        }

        else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            startActivityDef(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        } else if (keyCode == 243) {
            startActivityDef("android.intent.action.MIC_VOICE_COMMAND");
        }
        // Returns false for every key, handled or not.
        return false;
    }

    /**
     * Starts an activity for the action in the default category; any exception, such as no
     * activity matching the action, is caught and ignored.
     */
    private void startActivityDef(String action) {
        try {
            Intent intent = new Intent(action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        } catch (Exception e) {
            //TODO: Do something if intent not exist
        }
    }

    // Utility function to compress case statement
    public void buttonHandler(final int id) {
        // Taken once per press and passed on, so the timing-window check uses the moment the press
        // was dispatched.
        final long pressTime = System.currentTimeMillis();
        switch (id) {
            case R.id.Button0:
                multiTap(R.id.Button0, string_button0, pressTime);
                break;
            case R.id.Button1:
                multiTap(R.id.Button1, string_button1, pressTime);
                break;
            case R.id.Button2:
                multiTap(R.id.Button2, string_button2, pressTime);
                break;
            case R.id.Button3:
                multiTap(R.id.Button3, string_button3, pressTime);
                break;
            case R.id.Button4:
                multiTap(R.id.Button4, string_button4, pressTime);
                break;
            case R.id.Button5:
                multiTap(R.id.Button5, string_button5, pressTime);
                break;
            case R.id.Button6:
                multiTap(R.id.Button6, string_button6, pressTime);
                break;
            case R.id.Button7:
                multiTap(R.id.Button7, string_button7, pressTime);
                break;
            case R.id.Button8:
                multiTap(R.id.Button8, string_button8, pressTime);
                break;
            case R.id.Button9:
                multiTap(R.id.Button9, string_button9, pressTime);
                break;
            case R.id.ButtonHash:
                multiTap(R.id.ButtonHash, string_button_hash, pressTime);
                break;
            case R.id.ButtonStar:
                multiTap(R.id.ButtonStar, string_button_star, pressTime);
                break;
            default:
                break;
        }/* End of of switch */
    }

    private void logTime(final int KEY, final long L) {
        this.LAST_TIME = L;
        this.LAST_KEY = KEY;
    }

    private boolean isLastKey(int key) {
        return (key == LAST_KEY);
    }

    /**
     * True when the press comes more than 999 ms after LAST_TIME. With LAST_TIME=1000, a press at
     * 1999 gives 1000 > 1000, false, so it still cycles; a press at 2000 gives 1001 > 1000, true,
     * so it starts a new character.
     */
    private boolean IsSecondPassed(long TIME_OF_BUTTON) {
        // 1 second
        final long span = 999;
        return (TIME_OF_BUTTON - span) > this.LAST_TIME;
    }

    /**
     * Advances the index and wraps to 0 past the last valid index; for key 4 (four entries, last
     * index 3), index 3 becomes 4 and wraps to 0.
     */
    private void CycleLastIndex(final int lastValidIndex) {
        if (++LAST_Index > lastValidIndex) {
            LAST_Index = 0;
        }
    }

    private int getIndex() {
        return LAST_Index;
    }

    private void resetLastIndex() {
        this.LAST_Index = 0;
    }

    /**
     * The two conditions are exact opposites, so each press either resets the index or cycles it
     * and deletes the previous character, never both. Example on key 3: a press at t=0 inserts א;
     * a press at t=500 cycles to index 1, removes א and inserts ב; a press at t=1600 is past the
     * window and inserts a new א after ב.
     */
    private void multiTap(final int KEY, final String[] STRarr, final long pressTime) {
        long CurrTime = System.currentTimeMillis();
        if (!isLastKey(KEY) || IsSecondPassed(pressTime)) {
            resetLastIndex();
        }
        if (isLastKey(KEY) && !IsSecondPassed(pressTime)) {
            CycleLastIndex(STRarr.length - 1);
            RemoveChar();
        }
        UpdateChar(STRarr[getIndex()]);
        // The stored time is taken here, slightly after the pressTime used for the window check.
        logTime(KEY, CurrTime);
    }

    /**
     * Deletes the character just before the cursor and leaves the cursor in its place. A cursor at
     * 0 is treated as being at the end, so with the cursor at the start the last character is
     * deleted. An empty field is left unchanged.
     */
    private void RemoveChar() {
        Log.d(TAG, "RemoveChar: Starting...");
        EditText t = findViewById(R.id.edittext_address);
        // If'n the text is not empty
        if (!t.getText().toString().isEmpty()) {
            // Position of Final char
            int position;
            // find the position where setSelection() == 0 (user doesn't change the position)
            if (t.getSelectionStart() == 0) {
                position = t.getText().toString().length();
            } else {
                position = t.getSelectionStart();
            }

            StringBuilder tmp = new StringBuilder(t.getText().toString());
            Log.d(TAG, "RemoveChar: Before: {" + "\"" + tmp.toString() + "\"" + "}");
            // delete the letter on that position
            tmp.deleteCharAt(position - 1);
            // debugging
            Log.d(TAG, "RemoveChar: After: {" + "\"" + tmp.toString() + "\"" + "}");
            // set the text
            t.setText(tmp.toString());
            t.setSelection(position - 1);
        }
    }

    /**
     * Inserts s at the cursor, or at the end when the cursor is at 0; in an empty field both give
     * position 0. The cursor then moves one place past the inserted character.
     */
    private void UpdateChar(String s) {
        EditText t = findViewById(R.id.edittext_address);
        // Position of Final char
        int position;
        // find the position where setSelection() == 0 (user doesn't change the position)
        if (t.getSelectionStart() == 0) {
            position = t.getText().toString().length();
        } else {
            position = t.getSelectionStart();
        }
        StringBuilder tmp = new StringBuilder(t.getText().toString());
        tmp.insert(position, s);
        t.setText(tmp.toString());
        t.setSelection(position + 1);
    }

    /**
     * Copies the field's whole text to the primary clip as plain text under a fixed label; any
     * exception while getting the clipboard or setting the clip is caught and ignored.
     */
    public void copyClipboard() {
        try {
            ClipboardManager clip = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            EditText text = findViewById(R.id.edittext_address);
            ClipData clipData =
                    ClipData.newPlainText("מקלדת עברית",
                            text.getText().toString());
            clip.setPrimaryClip(clipData);
        } catch (Exception ignored) {
            //TODO: Do something if not clipboard not exist
        }
    }
}
