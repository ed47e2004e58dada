/*
 * Checks the activity's two launch paths. On a first run with no saved game, the title and intro
 * appear, and tapping the title starts the bundled puzzle. On a relaunch, a saved game is
 * restored. Timing is checked by advancing the main looper in fixed steps.
 */
package com.cysavo.doku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class LaunchTest extends DokuTest {

    @Test
    public void firstRunShowsTitleThenIntroAndTitleTapStartsBundledPuzzle() {
        start();
        idle(1000);
        assertEquals(1f, view("game_launch").getAlpha(), 0);
        assertEquals(View.GONE, view("game_ftue").getVisibility());
        // The intro appears between 1 s and 3.5 s after start.
        idle(2500);
        assertEquals(View.VISIBLE, view("game_ftue").getVisibility());
        assertEquals(1f, view("game_ftue").getAlpha(), 0);

        tap("game_launch");
        idle(1500);
        for (int i = 0; i < 81; i++) {
            char c = BUNDLED.charAt(i);
            assertEquals(c == '0' ? "" : String.valueOf(c), text("num" + i));
        }
        assertEquals(View.VISIBLE, view("puzzle_keys").getVisibility());
        assertEquals(View.VISIBLE, view("game_timer").getVisibility());
        assertEquals(R.drawable.ic_action_pause, view("game_button_icon").getTag());
        // 4 s of looper time have passed since the title tap (500 + 1500 + 2000), and the timer
        // reads 00:03.
        idle(2000);
        assertEquals("00:03", text("timer"));
        assertTrue(prefs().getBoolean("game", false));
        assertFalse(prefs().getBoolean("FTUE", true));
    }

    @Test
    public void relaunchResumesSavedGameWithNotesTimeAndDifficulty() {
        String current = "8" + BUNDLED.substring(1);
        // Cell 3's note slots, positions 9 to 11, hold "470", shown as "4 7".
        String notes = NO_NOTES.substring(0, 9) + "470" + NO_NOTES.substring(12);
        saveGame(BUNDLED, current, notes, 90000, 3);
        start();
        idle(2000);
        // At 2 s the saved game is not revealed yet; the keys stay gone until the launch sequence
        // ends.
        assertEquals(View.GONE, view("puzzle_keys").getVisibility());
        idle(1500);
        assertEquals("8", text("num0"));
        assertEquals("4 7", text("note3"));
        // 90000 ms shows as 01:30, and difficulty 3 shows as Advanced.
        assertEquals("01:30", text("timer"));
        assertEquals("Advanced", text("timer_title"));
        assertEquals(View.VISIBLE, view("puzzle_keys").getVisibility());
    }
}
