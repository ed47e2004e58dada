/*
 * Drives cells and keys of a launched game and checks what the board shows and what it writes to
 * the "doku" preferences. Each test seeds a saved game through the base class and launches it. It
 * then taps or long-presses views by resource name, idling the main looper between actions so
 * animations and delayed work settle. Two helpers build inputs: a current puzzle one entry short
 * of a ninth 8, and a 243-character notes string with three digit slots per cell.
 */
package com.cysavo.doku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

public class BoardTest extends DokuTest {
    /** The bundled puzzle with every 8 of its solution placed except the one in cell 0. */
    static String eightsButOne() {
        StringBuilder b = new StringBuilder(BUNDLED);
        // Starting at 1 leaves cell 0, whose solution digit is 8, as bundled; the other eight 8s
        // are placed, so entering 8 in cell 0 makes the ninth.
        for (int i = 1; i < 81; i++) {
            if (SOLVED.charAt(i) == '8') {
                b.setCharAt(i, '8');
            }
        }
        return b.toString();
    }

    /**
     * Builds a saved-notes string from (cell, notes) pairs: each cell owns the three characters
     * from cell * 3, filled with the number's digits padded on the right with '0'. For example,
     * notes(8, 14) writes "140" at positions 24 to 26. A later pair for the same cell overwrites
     * an earlier one, and digits beyond three are dropped.
     */
    static String notes(int... cellAndNotes) {
        StringBuilder b = new StringBuilder(NO_NOTES);
        for (int k = 0; k < cellAndNotes.length; k += 2) {
            String n = String.valueOf(cellAndNotes[k + 1]);
            b.replace(cellAndNotes[k] * 3, cellAndNotes[k] * 3 + 3, (n + "00").substring(0, 3));
        }
        return b.toString();
    }

    @Test
    public void enteringDigitPlacesItClearsPeerNotesSavesAndDisarmsKeys() {
        // Notes sit on cell 8 (same row as cell 4), 40 (same column), 12 (same box), 31 (same
        // column, but without a 4) and 80 (no shared unit), so only the 4s in peers should go.
        saveGame(BUNDLED, BUNDLED, notes(8, 14, 40, 4, 12, 34, 31, 5, 80, 4), 0, 1);
        launch();
        tap("num4");
        View focus = view("focus");
        assertEquals(View.VISIBLE, focus.getVisibility());
        int unit = Math.round(activity.getResources().getDimension(R.dimen.u1));
        // The focus frame sits a third of a unit up and left of the tapped cell, compared within
        // one pixel, with the unit rounded to whole pixels.
        assertEquals(view("puzzle_board").getX() + view("num4").getX() - unit / 3, focus.getX(), 1);
        assertEquals(view("puzzle_board").getY() + view("num4").getY() - unit / 3, focus.getY(), 1);

        tap("game_key_4");
        assertEquals("4", text("num4"));
        assertEquals("1", text("note8"));
        assertEquals("", text("note40"));
        assertEquals("3", text("note12"));
        assertEquals("5", text("note31"));
        assertEquals("4", text("note80"));
        assertEquals(BUNDLED.substring(0, 4) + "4" + BUNDLED.substring(5), prefs().getString("currentPuzzle", ""));
        // Cell 40's only note was 4, so its slot returns to "000" and it drops out of the expected
        // pairs.
        assertEquals(notes(8, 1, 12, 3, 31, 5, 80, 4), prefs().getString("currentNotes", ""));

        // After a placement the keys are disarmed: pressing another key without tapping a cell
        // first leaves the 4.
        tap("game_key_5");
        assertEquals("4", text("num4"));

        // Entering the digit a cell already holds clears it, restoring the bundled string.
        tap("num4");
        tap("game_key_4");
        assertEquals("", text("num4"));
        assertEquals(BUNDLED, prefs().getString("currentPuzzle", ""));
    }

    @Test
    public void givenCellOnlyFlashes() {
        play(BUNDLED, BUNDLED);
        // performClick without idling catches the flash at its start, before keys have a click
        // listener.
        view("num1").performClick();
        assertEquals(activity.getResources().getColor(R.color.Grey200), ((ColorDrawable) view("num1").getBackground()).getColor());
        assertFalse(view("game_key_3").hasOnClickListeners());
        // By 400 ms the flash has faded to zero alpha, and a key tap still leaves the given 7 and
        // the save unchanged.
        idle(400);
        assertEquals(0, ((ColorDrawable) view("num1").getBackground()).getAlpha());
        tap("game_key_3");
        assertEquals("7", text("num1"));
        assertEquals(BUNDLED, prefs().getString("currentPuzzle", ""));
    }

    @Test
    public void keyLongPressTogglesUpToThreeNotesAndClearsSavedDigitAndStrike() {
        play(BUNDLED, eightsButOne());
        enter(0, 8);
        assertNotNull(view("game_key_8").getBackground());

        tap("num0");
        // A key long-press sets a note and clears the cell's digit on screen and in the save,
        // bringing the count of 8s back to eight and lifting the strike.
        press("game_key_3");
        assertEquals("", text("num0"));
        assertEquals("3", text("note0"));
        assertEquals('0', prefs().getString("currentPuzzle", "").charAt(0));
        assertNull(view("game_key_8").getBackground());

        press("game_key_5");
        assertEquals("3 5", text("note0"));
        press("game_key_3");
        assertEquals("5", text("note0"));
        press("game_key_7");
        press("game_key_9");
        assertEquals("5 7 9", text("note0"));
        press("game_key_7");
        assertEquals("5 9", text("note0"));
        // Notes keep entry order, so a removed 7 entered again goes last; a fourth note (1) is
        // ignored once three are set.
        press("game_key_7");
        press("game_key_1");
        assertEquals("5 9 7", text("note0"));
        assertEquals(notes(0, 597), prefs().getString("currentNotes", ""));
        // With three notes set, a long-press on another unset digit is not consumed, so
        // performLongClick reports false.
        assertFalse(view("game_key_2").performLongClick());
    }

    @Test
    public void cellLongPressClearsDigitAndNotes() {
        saveGame(BUNDLED, "8" + BUNDLED.substring(1), notes(0, 35), 0, 1);
        launch();
        press("num0");
        assertEquals("", text("num0"));
        assertEquals("", text("note0"));
        assertEquals(BUNDLED, prefs().getString("currentPuzzle", ""));
        assertEquals(NO_NOTES, prefs().getString("currentNotes", ""));
    }

    @Test
    public void keyIsStruckWhileItsDigitStandsNineTimes() {
        play(BUNDLED, eightsButOne());
        assertNull(view("game_key_8").getBackground());
        enter(0, 8);
        assertNotNull(view("game_key_8").getBackground());
        assertNull(view("game_key_7").getBackground());
        press("num0");
        // The strike follows the count of the digit on the board, not its correctness; clearing
        // cell 0 lifts it.
        assertNull(view("game_key_8").getBackground());
    }

    @Test
    public void lastRightDigitWinsTheGame() {
        play(BUNDLED, "0" + SOLVED.substring(1));
        enter(0, 8);
        assertTrue(prefs().getBoolean("complete", false));
        String time = text("timer");
        // The timer text stays frozen after the win, while the saved time is positive because
        // looper time passed during launch and entry.
        idle(3000);
        assertEquals(time, text("timer"));
        assertTrue(prefs().getLong("time", 0) > 0);
        int theme = activity.getResources().getIntArray(R.array.appThemes)[0];
        assertEquals(theme, ((TextView) view("num40")).getCurrentTextColor());
        assertFalse(view("num0").hasOnClickListeners());
        assertEquals(1f, view("menu_clearall").getAlpha(), 0);
        assertEquals(1f, view("menu_startnew").getAlpha(), 0);
        assertEquals(View.GONE, view("menu_howto").getVisibility());
        assertEquals(R.drawable.ic_action_share, view("game_button_icon").getTag());
    }

    @Test
    public void fullWrongBoardShakesAndIsNotComplete() {
        play(BUNDLED, "0" + SOLVED.substring(1));
        float x = view("puzzle_board").getX();
        tap("num0");
        // 9 is wrong for cell 0; after 320 ms the board is caught mid-shake, more than a pixel off
        // its resting x, and 1 s later it is back.
        view("game_key_9").performClick();
        idle(320);
        assertNotEquals(x, view("puzzle_board").getX(), 1);
        idle(1000);
        assertEquals(x, view("puzzle_board").getX(), 1);
        assertFalse(prefs().getBoolean("complete", true));
        assertEquals(R.drawable.ic_action_pause, view("game_button_icon").getTag());
    }

    /**
     * Wins a saved game at the given difficulty, taps the share button and returns the text of the
     * ACTION_SEND intent inside the chooser started next. Each call launches a fresh activity into
     * the activity field.
     */
    String shareAfterWin(int difficulty) {
        saveGame(BUNDLED, "0" + SOLVED.substring(1), NO_NOTES, 0, difficulty);
        launch();
        enter(0, 8);
        tap("game_button");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareTellsVerbDifficultyAndTime() {
        String text = shareAfterWin(3);
        String verb = text.substring("I just ".length(), text.indexOf(' ', "I just ".length()));
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.winVerbs)).contains(verb));
        assertTrue(text, text.startsWith("I just " + verb + " an advanced Sudoku puzzle in " + text("timer") + " with DOKU"));
        // Difficulty 3 reads "an advanced" and difficulty 2 reads "a tricky".
        assertTrue(shareAfterWin(2).contains(" a tricky Sudoku puzzle in "));
    }
}
