/*
 * Exercises the pause menu and what it leads to, and checks the bundled puzzle data. Game-flow
 * tests pause through the main button, answer confirmation dialogs through Robolectric's latest
 * AlertDialog, and check views and saved preferences. Lifecycle tests drive the ActivityController
 * directly. Two static helpers check puzzles without the app: one lists the eight square
 * symmetries of a puzzle string, and the other counts solutions by backtracking.
 */
package com.cysavo.doku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuTest extends DokuTest {
    /** The eight symmetries of the square: transposed or not, rows and columns flipped or not. */
    static List<String> symmetries(String p) {
        List<String> forms = new ArrayList<>();
        for (int s = 0; s < 8; s++) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 81; i++) {
                // Bit 0 of s swaps row and column (transpose), bit 1 mirrors rows and bit 2
                // mirrors columns; each output cell copies the source cell it maps to. For s = 2,
                // output cell 0 reads source cell 72, the bottom-left corner, while s = 0 returns
                // the puzzle unchanged.
                int r = (s & 1) == 0 ? i / 9 : i % 9;
                int c = (s & 1) == 0 ? i % 9 : i / 9;
                b.append(p.charAt(((s & 2) == 0 ? r : 8 - r) * 9 + ((s & 4) == 0 ? c : 8 - c)));
            }
            forms.add(b.toString());
        }
        // A symmetric puzzle can yield repeated forms; the list always has eight entries.
        return forms;
    }

    /** Counts the solutions of a puzzle, stopping at two. */
    static int solutions(char[] g) {
        // Fills only the first empty cell, trying 1 to 9 and recursing. The array is changed in
        // place, and each trial digit is reset to '0', so the array comes back as it went in. A
        // grid with no '0' counts as one solution.
        int i = new String(g).indexOf('0');
        if (i < 0) {
            return 1;
        }
        int n = 0;
        // The n < 2 bound ends the search once a second solution is found, so the result is 0, 1
        // or at least 2.
        for (char d = '1'; d <= '9' && n < 2; d++) {
            boolean free = true;
            for (int k = 0; k < 9 && free; k++) {
                // box walks the 3x3 box holding cell i: (i / 27) * 27 starts its top row, (i % 9 /
                // 3) * 3 gives its left column, and k steps three across, then down a row. For i =
                // 40, that yields 30, 31, 32, 39, 40, 41, 48, 49, 50.
                int box = (i / 27) * 27 + (i % 9 / 3) * 3 + (k / 3) * 9 + k % 3;
                // d fits cell i only if it is absent from the row (i / 9 * 9 + k), the column (i %
                // 9 + k * 9) and the box.
                free = g[i / 9 * 9 + k] != d && g[i % 9 + k * 9] != d && g[box] != d;
            }
            if (free) {
                g[i] = d;
                n += solutions(g);
                g[i] = '0';
            }
        }
        return n;
    }

    void answer(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        idle(1500);
    }

    void pause() {
        tap("game_button");
        // tap already idles 500 ms; the extra 500 ms lets the pause transition finish before the
        // menu is checked.
        idle(500);
    }

    @Test
    public void pauseStopsTimeShowsMenuAndPlayResumes() {
        play(BUNDLED, BUNDLED);
        pause();
        String stopped = text("timer");
        idle(3000);
        assertEquals(stopped, text("timer"));
        // While paused, the board slides down so its top sits u15 above the bottom of view_sudoku.
        assertEquals(view("view_sudoku").getHeight() - activity.getResources().getDimension(R.dimen.u15), view("puzzle_board").getY(), 1);
        assertEquals(0f, view("puzzle_keys").getAlpha(), 0);
        assertEquals(View.VISIBLE, view("menu_main").getVisibility());
        assertEquals(1f, view("menu_howto").getAlpha(), 0);
        assertEquals(R.drawable.ic_action_play_arrow, view("game_button_icon").getTag());

        tap("game_button");
        // Right after resuming, the timer still shows the paused value; it changes only after 2 s
        // more.
        assertEquals(stopped, text("timer"));
        assertEquals(R.drawable.ic_action_pause, view("game_button_icon").getTag());
        idle(2000);
        assertNotEquals(stopped, text("timer"));
    }

    @Test
    public void leavingTheAppPausesAndSavesTimeAndComingBackResumes() {
        saveGame(BUNDLED, BUNDLED, NO_NOTES, 60000, 1);
        start();
        idle(1000);
        // Pausing 1 s after start, before play has begun, saves the time unchanged at 60000.
        controller.pause();
        assertEquals(60000, prefs().getLong("time", 0));
        controller.resume();
        idle(4500);
        controller.pause();
        // Of the 4.5 s resumed, at least 2 s must be counted into the saved time.
        assertTrue(prefs().getLong("time", 0) >= 62000);
        String stopped = text("timer");
        controller.resume();
        idle(1000);
        assertEquals(R.drawable.ic_action_pause, view("game_button_icon").getTag());
        idle(2000);
        assertNotEquals(stopped, text("timer"));
    }

    @Test
    public void controlsHideAfterThreeSecondsAndBackgroundTapShowsThem() {
        play(BUNDLED, BUNDLED);
        idle(3000);
        assertTrue(view("game_button").getY() + view("game_button").getHeight() < 0);
        assertTrue(view("game_timer").getY() < 0);
        // The controls have slid above the top edge; a tap on the background image brings the
        // timer back to two units down.
        tap("game_image");
        assertEquals(2 * activity.getResources().getDimension(R.dimen.u1), view("game_timer").getY(), 1);
        assertTrue(view("game_button").getY() > 0);
        idle(3000);
        assertTrue(view("game_timer").getY() < 0);
    }

    @Test
    public void longPressTogglesLowPowerWhichIsSavedForNextLaunch() {
        play(BUNDLED, BUNDLED);
        idle(2000);
        press("game_image");
        int black = activity.getResources().getColor(R.color.Black);
        assertEquals(black, ((ColorDrawable) view("view_sudoku").getBackground()).getColor());
        assertEquals(View.VISIBLE, view("rule_bottom").getVisibility());
        assertEquals(R.drawable.ic_action_pause_lp, view("game_button_icon").getTag());
        assertTrue(prefs().getBoolean("lowPower", false));

        // Low power is turned off by long-pressing the cover view, not the background.
        press("cover");
        assertNotEquals(black, ((ColorDrawable) view("view_sudoku").getBackground()).getColor());
        assertEquals(R.drawable.ic_action_pause, view("game_button_icon").getTag());
        assertFalse(prefs().getBoolean("lowPower", true));

        press("game_image");
        // Destroying and relaunching shows the setting is read back from lowPower rather than kept
        // by the old activity.
        controller.pause().stop().destroy();
        launch();
        assertEquals(black, ((ColorDrawable) view("view_sudoku").getBackground()).getColor());
        assertEquals(R.drawable.ic_action_pause_lp, view("game_button_icon").getTag());
    }

    @Test
    public void clearAllAsksThenResetsBoardNotesAndTime() {
        saveGame(BUNDLED, "8" + BUNDLED.substring(1), BoardTest.notes(3, 12), 60000, 1);
        // A stored complete flag lets the test check that clear-all resets it too.
        prefs().edit().putBoolean("complete", true).commit();
        launch();
        pause();
        tap("menu_clearall");
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining keeps the board and the paused state, and the clear-all rule shrinks to zero
        // width.
        assertEquals(0f, view("menu_clearall_rule").getScaleX(), 0);
        assertEquals("8", text("num0"));
        assertEquals(R.drawable.ic_action_play_arrow, view("game_button_icon").getTag());

        tap("menu_clearall");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text("num0"));
        assertEquals("", text("note3"));
        assertEquals(BUNDLED, prefs().getString("currentPuzzle", ""));
        assertEquals(NO_NOTES, prefs().getString("currentNotes", ""));
        assertEquals(0, prefs().getLong("time", -1));
        assertFalse(prefs().getBoolean("complete", true));
        // After the 1.5 s answer idle, the cleared game has restarted from zero and reads 00:01.
        assertEquals("00:01", text("timer"));
        assertEquals(R.drawable.ic_action_pause, view("game_button_icon").getTag());
    }

    @Test
    public void startNewAsksThenLoadsRandomPuzzleOfChosenLevel() {
        saveGame(BUNDLED, BUNDLED, BoardTest.notes(3, 12), 60000, 1);
        launch();
        pause();
        tap("menu_startnew");
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming start-new shows the difficulty picker, with the fourth option fully visible
        // and an add icon on the main button.
        assertEquals(View.VISIBLE, view("game_preflight").getVisibility());
        assertEquals(1f, view("difficulty_option4").getAlpha(), 0);
        assertEquals(R.drawable.ic_action_add, view("game_button_icon").getTag());

        tap("difficulty_option2");
        assertEquals("Tricky", text("timer_title"));
        assertEquals(2, prefs().getInt("difficulty", 0));
        tap("game_button");
        idle(1000);

        // The new puzzle may be any of the eight symmetries of a level-2 puzzle, so it is matched
        // against those forms, not the raw strings.
        String init = prefs().getString("initPuzzle", "");
        boolean fromLevel = false;
        for (String p : activity.getResources().getStringArray(R.array.difficulty2)) {
            fromLevel |= symmetries(p).contains(init);
        }
        assertTrue(init, fromLevel);
        assertEquals(init, prefs().getString("currentPuzzle", ""));
        assertEquals(NO_NOTES, prefs().getString("currentNotes", ""));
        assertEquals(init.charAt(0) == '0' ? "" : init.substring(0, 1), text("num0"));
        assertEquals("00:01", text("timer"));
        // Start-new also picks a background colour and image; the image is checked by resolving
        // the saved drawable name to a resource id and comparing it with the one the ImageView was
        // built from.
        int color = prefs().getInt("bgcolor", 0);
        assertEquals(color, ((ColorDrawable) view("view_sudoku").getBackground()).getColor());
        String image = prefs().getString("bgimage", "");
        assertEquals(activity.getResources().getIdentifier(image, "drawable", "com.cysavo.doku"),
                shadowOf(((ImageView) view("game_image")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void howToPlayOpensGuideAndCloseReturnsToMenu() {
        play(BUNDLED, BUNDLED);
        pause();
        tap("menu_howto");
        assertEquals(View.VISIBLE, view("game_howto").getVisibility());
        assertEquals(1f, view("game_howto").getAlpha(), 0);
        assertEquals(View.GONE, view("menu_main").getVisibility());
        assertEquals(R.drawable.ic_action_close, view("game_button_icon").getTag());

        tap("game_button");
        assertEquals(0f, view("game_howto").getAlpha(), 0);
        assertEquals(View.VISIBLE, view("menu_main").getVisibility());
        assertEquals(R.drawable.ic_action_play_arrow, view("game_button_icon").getTag());
    }

    @Test
    public void transformPuzzleGivesEachOfTheEightSymmetries() {
        play(BUNDLED, BUNDLED);
        List<String> forms = symmetries(BUNDLED);
        Set<String> seen = new HashSet<>();
        // Reaching 8 distinct results needs BUNDLED's eight forms to differ. If every form were
        // equally likely, 200 calls would miss one with a chance below 1 in 10^10.
        for (int k = 0; k < 200; k++) {
            activity.transformPuzzle(BUNDLED);
            String init = prefs().getString("initPuzzle", "");
            assertTrue(init, forms.contains(init));
            seen.add(init);
        }
        assertEquals(8, seen.size());
    }

    @Test
    public void everyLevelHoldsDistinctPuzzlesWithOneSolutionAndFewerGivensAsItRises() {
        launch();
        // Starting at 81 means level 1 only has to avoid a full grid. After that, every puzzle of
        // a level needs fewer givens than the sparsest puzzle of the level below: if level 1's
        // sparsest has 30, each level-2 puzzle needs 29 or fewer.
        int fewestBefore = 81;
        for (int level = 1; level <= 4; level++) {
            int id = activity.getResources().getIdentifier("difficulty" + level, "array", "com.cysavo.doku");
            String[] puzzles = activity.getResources().getStringArray(id);
            assertTrue(puzzles.length >= 3);
            assertEquals(puzzles.length, new HashSet<>(Arrays.asList(puzzles)).size());
            int most = 0;
            int fewest = 81;
            for (String p : puzzles) {
                assertTrue(p, p.matches("[0-9]{81}"));
                // An ambiguous puzzle returns 2 or more and an unsolvable one returns 0, so only
                // exactly 1 passes.
                assertEquals(p, 1, solutions(p.toCharArray()));
                // Givens are the non-zero characters.
                int givens = p.replace("0", "").length();
                most = Math.max(most, givens);
                fewest = Math.min(fewest, givens);
            }
            assertTrue(most < fewestBefore);
            fewestBefore = fewest;
        }
    }
}
