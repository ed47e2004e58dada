package com.cysavo.doku;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Launches the real activity and drives its views as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class DokuTest {
    /**
     * Cells run in row order with 0 for empty, and SOLVED is the solution of BUNDLED. Notes take
     * three chars per cell, so 243 zeros mean no notes.
     */
    static final String BUNDLED = "072000000916080000345020070090504086008201300460807020080050213000070859000000460";
    static final String SOLVED = "872945631916783542345126978291534786758261394463897125687459213134672859529318467";
    static final String NO_NOTES = "0".repeat(243);

    ActivityController<sudoku> controller;
    sudoku activity;

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("doku", Context.MODE_PRIVATE);
    }

    /** Saves a game as the activity itself stores one. */
    void saveGame(String init, String current, String notes, long time, int difficulty) {
        // FTUE false skips the first-run intro. commit rather than apply, so the values are
        // written before the activity reads them.
        prefs().edit().putBoolean("game", true).putBoolean("FTUE", false).putString("initPuzzle", init)
                .putString("currentPuzzle", current).putString("currentNotes", notes).putLong("time", time)
                .putInt("difficulty", difficulty).commit();
    }

    /** Starts the activity as Android does, up to its first resume. */
    void start() {
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(sudoku.class).setup();
        activity = controller.get();
    }

    /** Starts the activity and lets its launch sequence run. */
    void launch() {
        start();
        // 3500 ms covers the launch sequence; LaunchTest still sees the keys gone at 2000 ms.
        idle(3500);
    }

    /** Launches a saved game and waits until play has started. */
    void play(String init, String current) {
        saveGame(init, current, NO_NOTES, 0, 1);
        launch();
    }

    void idle(long ms) {
        // Advances the main looper's clock, running posted delays and animations due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    View view(String name) {
        // Looks ids up by name so tests can build them, as "num" + i.
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", "com.cysavo.doku"));
    }

    String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    void tap(String name) {
        view(name).performClick();
        // 500 ms lets the response animations finish before the next check.
        idle(500);
    }

    void press(String name) {
        view(name).performLongClick();
        idle(500);
    }

    /** Taps cell i and then key d. */
    void enter(int i, int d) {
        tap("num" + i);
        tap("game_key_" + d);
    }
}
