/*
 * Runs a whole Sudoku game as one activity. The board state lives in three strings: the given
 * digits, the player's digits and three note slots per cell. Every edit rewrites them and commits
 * them to shared preferences, so the next launch restores the game. onCreate loads that state and
 * builds the views, and onResume either resumes a saved game or shows the first-run screen.
 * resumeGame, pauseGame and winGame move the board, menu, timer and round button between the play,
 * paused and solved layouts with timed animations. Tapping an editable cell binds the nine number
 * keys to it; a key then writes a digit or toggles a note, after which setNotes redraws,
 * countNumbers recounts and evaluateWin judges the board.
 */
package com.cysavo.doku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.Random;

/**
 * Keeps all game and layout state in fields shared by the methods below. Many methods read
 * destination fields or view sizes that an earlier method left behind, so they depend on the order
 * in which onCreate, onResume and the button handlers call them.
 */
public class sudoku extends AppCompatActivity {


    /**
     * Three easing curves reused by every animation: materialOut mostly on views fading or
     * shrinking away, materialIn on views arriving, and materialInOut on moves between layouts.
     */
    FastOutSlowInInterpolator materialInOut = new FastOutSlowInInterpolator();
    FastOutLinearInInterpolator materialOut = new FastOutLinearInInterpolator();
    LinearOutSlowInInterpolator materialIn = new LinearOutSlowInInterpolator();
    private GestureDetector gestureDetector;
    /**
     * currentPuzzle and initPuzzle are 81-character digit strings indexed row * 9 + column, with
     * '0' for an empty cell; a non-zero character in initPuzzle marks a given cell that setPuzzle
     * locks. currentNotes holds three characters per cell, so cell i's notes sit at i * 3 to i * 3
     * + 2 and the string must be at least 243 long. Notes are packed to the left, with '0' filling
     * unused slots. currentBG is a drawable name looked up at run time, and randomPuzzle is the
     * last string getPuzzle drew before transformation.
     */
    private String currentPuzzle, initPuzzle, currentNotes, currentBG, randomPuzzle;
    /**
     * currentColor is the saved theme colour, used for the background and for solved digits;
     * randomColor is only the value just drawn in setupGame. emptyNumCount is recounted by each
     * evaluateWin.
     */
    private int randomColor, currentColor, currentNumCount, emptyNumCount;
    /**
     * gameExists, gameComplete and FTUE are persisted under "game", "complete" and "FTUE".
     * gamePaused stops pauseGame from recomputing the elapsed time a second time. gameInit is true
     * only from onCreate to the end of the first onResume. rowCheck, colCheck and boxCheck hold
     * the group results of the last full-board evaluateWin.
     */
    private boolean gameExists, gameComplete, gameInit, boxCheck, gamePaused, rowCheck, colCheck, FTUE;
    private Chronometer gameTimer;
    /**
     * Elapsed play time in milliseconds while the chronometer is stopped. resumeGame sets the
     * chronometer base to now minus this value, so counting continues where it stopped. It is
     * saved under "time".
     */
    private long currentTime = 0;
    /**
     * Name of the preferences file that every load and save in this activity uses.
     */
    private String PREFS_NAME = "doku";
    /**
     * Target X and Y positions in pixels, computed from measured view sizes just before each
     * animation. Several methods reuse a value another method left behind; for example,
     * collapseHow reads puzzleDestinationY from the last pauseGame or animateCreate.
     */
    private int gameDifficulty, titleDestinationY, puzzleDestinationY, menuDestinationY, buttonDestinationX, buttonDestinationY,
            keysDestinationY, coverDestinationY, howtoDestinationY;
    /**
     * Animation durations and delays in milliseconds, running from 100 for one to 600 for six.
     */
    private int one = 100;
    private int two = 200;
    private int three = 300;
    private int four = 400;
    private int five = 500;
    private int six = 600;
    /**
     * unit is the u1 dimension rounded to whole pixels, and every offset and margin scales with
     * it. lowPower selects the dark style set, is saved under "lowPower" and flips on each long
     * press of the background image.
     */
    int timerDestinationY, unit;
    boolean lowPower;

    /**
     * Cell indices of the nine 3x3 boxes, numbered left to right and top to bottom, where index =
     * row * 9 + column. Box 4, the centre box, covers rows 3 to 5 and columns 3 to 5: 30, 31, 32,
     * 39, 40, 41, 48, 49, 50. evaluateWin sums each box through this table, and the key tap
     * handler uses it both to find a cell's box and to walk that box's cells.
     */
    int[][] boxChecker = {{0, 1, 2, 9, 10, 11, 18, 19, 20}, {3, 4, 5, 12, 13, 14, 21, 22, 23}, {6, 7, 8, 15, 16, 17, 24, 25, 26},
            {27, 28, 29, 36, 37, 38, 45, 46, 47}, {30, 31, 32, 39, 40, 41, 48, 49, 50}, {33, 34, 35, 42, 43, 44, 51, 52, 53},
            {54, 55, 56, 63, 64, 65, 72, 73, 74}, {57, 58, 59, 66, 67, 68, 75, 76, 77}, {60, 61, 62, 69, 70, 71, 78, 79, 80}};

    /**
     * Three second timer whose tick interval equals its total, so onTick does nothing and only
     * onFinish matters. resumeGame and the tap handlers start it after an interaction so the
     * controls hide three seconds later. pauseGame and winGame cancel it, so the controls stay in
     * place outside play.
     */
    CountDownTimer controlCountDown = new CountDownTimer(3000, 3000) {
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            hideControls();
        }
    };

    /**
     * Puts every view into its pre-launch state from the loaded fields. It restores the saved
     * background image and colour and hides the timer, first-run text, keys, how-to panel, focus
     * frame and difficulty picker. It leaves the round button at scale 0 with a play icon, draws
     * the board from the saved strings and wires the three menu items. It needs the content view
     * set and unit, currentBG, currentColor and both puzzle strings loaded, as onCreate does
     * before calling it.
     */
    public void initCreate() {
        ImageView bgImage = (ImageView) findViewById(R.id.game_image);
        // The image is found by name at run time; getIdentifier returns 0 when no drawable has
        // that name.
        int bgID = getResources().getIdentifier(currentBG, "drawable", "com.cysavo.doku");
        bgImage.setImageResource(bgID);
        bgImage.setAlpha(0.1f);

        findViewById(R.id.cornerTL).setRotation(0);
        findViewById(R.id.cornerTR).setRotation(90);
        findViewById(R.id.cornerBL).setRotation(-90);
        findViewById(R.id.cornerBR).setRotation(180);

        findViewById(R.id.view_sudoku).setBackgroundColor(currentColor);

        findViewById(R.id.game_launch).setAlpha(0);

        findViewById(R.id.game_timer).setVisibility(View.GONE);
        // Parks the timer two units from the top, the same Y that the long-press handlers and
        // hideControls return it to.
        findViewById(R.id.game_timer).setY(unit * 2);
        findViewById(R.id.game_timer).setAlpha(0);

        findViewById(R.id.game_ftue).setVisibility(View.GONE);
        findViewById(R.id.game_ftue).setAlpha(0);

        findViewById(R.id.cover).setOnClickListener(null);

        // resetMenu leaves menu_main invisible with its items shrunk and transparent. Making the
        // container visible here still shows nothing until an animation brings the items in.
        resetMenu();
        findViewById(R.id.menu_main).setVisibility(View.VISIBLE);

        findViewById(R.id.menu_clearall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPuzzle();
            }
        });
        findViewById(R.id.menu_startnew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNew();
            }
        });
        findViewById(R.id.menu_howto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandHow();
            }
        });

        // The icon's tag mirrors its drawable ID, because setLowPower reads the tag to pick the
        // matching icon from the other style set. Every icon change in this class sets both
        // together.
        findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_play_arrow);
        findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_play_arrow);
        // The button stays hidden at scale 0 until setupGame or resumeGame restores its scale.
        findViewById(R.id.game_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.game_button).setScaleX(0);
        findViewById(R.id.game_button).setScaleY(0);
        // Until a later layout rebinds it, tapping the button resumes the saved game.
        findViewById(R.id.game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeGame();
            }
        });

        findViewById(R.id.puzzle_board).setVisibility(View.INVISIBLE);
        // Outline clipping needs API 21, so older devices draw the board unclipped.
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.puzzle_board).setClipToOutline(true);
        }
        // Draws the saved digits and binds each cell's handlers before the board is shown, so a
        // resumed game opens with its progress in place.
        setPuzzle(initPuzzle, currentPuzzle);
        findViewById(R.id.focus).setX(0);
        findViewById(R.id.focus).setY(0);
        findViewById(R.id.focus).setVisibility(View.INVISIBLE);
        // The focus frame uses a separate drawable on devices below API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            findViewById(R.id.focus).setBackgroundResource(R.drawable.focus);
        } else {
            findViewById(R.id.focus).setBackgroundResource(R.drawable.focus_old);
        }

        findViewById(R.id.puzzle_keys).setVisibility(View.GONE);
        findViewById(R.id.puzzle_keys).setAlpha(0);

        findViewById(R.id.game_howto).setAlpha(0);
        findViewById(R.id.game_howto).setVisibility(View.GONE);

        findViewById(R.id.game_preflight).setVisibility(View.GONE);
        // Hides the four difficulty options at half scale, ready for their entrance animation in
        // setupGame.
        resetDifficulty();

        // Long presses toggle low power mode
        new Handler().postDelayed(new Runnable() {
            // The handlers are attached five seconds after initCreate. That is later than the 2.8
            // second launch sequence onResume schedules, so long presses have no effect during
            // that sequence.
            public void run() {

                findViewById(R.id.game_image).setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        // Before toggling, the timer and button slide back to their play positions
                        // in case hideControls moved them off screen. buttonDestinationY is
                        // whatever the last layout or hideControls stored.
                        timerDestinationY = Math.round(unit * 2);
                        findViewById(R.id.game_timer).animate().y(timerDestinationY).setInterpolator(materialIn).setStartDelay(0).setDuration(three);
                        findViewById(R.id.game_button).animate().y(buttonDestinationY).setInterpolator(materialIn).setStartDelay(one).setDuration(two);

                        // The keys sit at alpha 0 only outside play (launch, paused or won), so
                        // the hide countdown restarts only during play.
                        if (findViewById(R.id.puzzle_keys).getAlpha() != 0) {
                            controlCountDown.start();
                        }
                        if (lowPower) {
                            lowPower = false;
                        } else {
                            lowPower = true;
                        }
                        setLowPower();
                        return true;
                    }
                });
                // This is checked once, when the handlers are attached: a game already solved at
                // that moment gets no long-press handler on the cover.
                if (!gameComplete) {
                    findViewById(R.id.cover).setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            // The keys reach alpha 1 only while a cell is selected
                            // (addKeyListeners), so a long press on the cover is ignored during a
                            // selection.
                            if (findViewById(R.id.puzzle_keys).getAlpha() != 1) {
                                timerDestinationY = Math.round(unit * 2);
                                findViewById(R.id.game_timer).animate().y(timerDestinationY).setInterpolator(materialIn).setStartDelay(0).setDuration(three);
                                findViewById(R.id.game_button).animate().y(buttonDestinationY).setInterpolator(materialIn).setStartDelay(one).setDuration(two);

                                if (findViewById(R.id.puzzle_keys).getAlpha() != 0) {
                                    controlCountDown.start();
                                }
                                if (lowPower) {
                                    lowPower = false;
                                } else {
                                    lowPower = true;
                                }
                                setLowPower();
                            }
                            return true;
                        }
                    });
                }
            }
        }, 5000);
    }

    /**
     * Measures the laid-out screen and places the board with its top edge u05 above the screen
     * bottom. It puts the menu and round button above the board's resting line and the launch
     * image near the middle, without animating any of them, and stores the destinations for later
     * moves. onCreate calls it after a 600 ms delay because view heights read 0 before layout.
     */
    public void animateCreate() {

        findViewById(R.id.rule_bottom).setVisibility(View.INVISIBLE);
        findViewById(R.id.rule_bottom).setScaleX(0.95f);

        // Resting Y for a paused board: its top edge u15 above the screen bottom, the same value
        // pauseGame computes.
        puzzleDestinationY = Math.round(findViewById(R.id.view_sudoku).getHeight() - getResources().getDimension(R.dimen.u15));
        findViewById(R.id.puzzle_board).setY(Math.round(findViewById(R.id.view_sudoku).getHeight() - getResources().getDimension(R.dimen.u05)));


        // The menu sits one unit above the board's resting top edge. Example: with a 1800 px
        // screen, u15 of 150, a 300 px menu and a unit of 100, puzzleDestinationY is 1650 and
        // menuDestinationY is 1650 - 300 - 100 = 1250.
        menuDestinationY = Math.round(puzzleDestinationY - findViewById(R.id.menu_main).getHeight() - unit);

        //CREATE BUTTON
        findViewById(R.id.game_button).setVisibility(View.VISIBLE);

        // Centres the button horizontally. Both widths are ints, so the halves truncate; for
        // example, 1081 and 161 give 540 - 80 = 460.
        buttonDestinationX = Math.round(findViewById(R.id.view_sudoku).getWidth() / 2 - findViewById(R.id.game_button).getWidth() / 2);
        // The button sits one unit above the menu; continuing the example with a 160 px button,
        // 1250 - 160 - 100 = 990.
        buttonDestinationY = Math.round(menuDestinationY - findViewById(R.id.game_button).getHeight() - unit);
        findViewById(R.id.game_button).setScaleX(0);
        findViewById(R.id.game_button).setScaleY(0);
        findViewById(R.id.game_button).setX(buttonDestinationX);
        findViewById(R.id.game_button).setY(buttonDestinationY);

        // The cover's top edge goes to the button's vertical centre: 990 + 80 = 1070 in the
        // example.
        coverDestinationY = Math.round(buttonDestinationY + (findViewById(R.id.game_button).getHeight() / 2));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.game_launch).setBackgroundResource(R.drawable.launch_in);
                findViewById(R.id.game_launch).setVisibility(View.VISIBLE);
                findViewById(R.id.game_launch).setAlpha(1);
                // Places the launch image a quarter board height above the screen's vertical
                // middle; for example, 1800 / 2 - 1000 / 4 = 650.
                titleDestinationY = Math.round((findViewById(R.id.view_sudoku).getHeight() / 2) - (findViewById(R.id.puzzle_board).getHeight() / 4));
                findViewById(R.id.game_launch).setY(titleDestinationY);
            }
        }, 150);

    }

    /**
     * Draws a random puzzle for gameDifficulty from the string array resource named difficulty1 to
     * difficulty4 and hands it to transformPuzzle, which stores and draws it. A gameDifficulty
     * outside 1 to 4 matches no loop pass, so initPuzzle and currentPuzzle stay as they were.
     */
    public void getPuzzle() {
        for (int i = 1; i <= 4; i++) {
            if (gameDifficulty == i) {
                String arrayName = "difficulty" + i;
                int arrayID = getResources().getIdentifier(arrayName, "array", "com.cysavo.doku");
                String[] array = getResources().getStringArray(arrayID);
                // Each array entry is read as an 81-digit puzzle in the format setPuzzle expects.
                randomPuzzle = array[new Random().nextInt(array.length)];
                transformPuzzle(randomPuzzle);
            }
        }

    }

    /**
     * Draws the board from init (the givens) and current (the player's grid) and rebinds every
     * cell's handlers. Cells whose init character is '0' are editable: a tap selects them and arms
     * the keys, and a long press clears them. Other cells are locked and only flash on tap. Both
     * strings need at least 81 characters, and each cell needs views named numN and noteN for N
     * from 0 to 80. Note text is left to setNotes.
     */
    public void setPuzzle(String init, String current) {
        for (int i = 0; i <= 80; i++) {
            String numName = "num" + i;
            final int numNumber = i;
            int numID = getResources().getIdentifier(numName, "id", "com.cysavo.doku");
            final TextView myNumber = (TextView) findViewById(numID);
            // Clears any leftover flash colour from a tapped given cell.
            myNumber.setBackgroundColor(getResources().getColor(R.color.Grey50Transparent));
            if (lowPower) {
                myNumber.setTextAppearance(getApplicationContext(), R.style.NumType_lp);
            } else {
                myNumber.setTextAppearance(getApplicationContext(), R.style.NumType);
            }


            String noteName = "note" + i;
            int noteID = getResources().getIdentifier(noteName, "id", "com.cysavo.doku");
            final TextView myNote = (TextView) findViewById(noteID);

            String initCharacter = Character.toString(init.charAt(i));
            String currentCharacter = Character.toString(current.charAt(i));

            if (initCharacter.equals("0")) {
                // Selecting a cell dims the keys while handlers are swapped and copies the cell's
                // digit and notes into the focus frame. It then grows the frame from half size
                // over the cell and binds the keys to this cell.
                myNumber.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Drops the handlers bound to any previously selected cell first, so only
                        // one cell receives key presses.
                        removeKeyListeners();
                        findViewById(R.id.puzzle_keys).animate().alpha(0.3f).setInterpolator(materialOut).setStartDelay(0).setDuration(one);

                        String currentNumber = ((TextView) v).getText().toString();
                        TextView focusNumber = (TextView) findViewById(R.id.focus_num);
                        focusNumber.setText(currentNumber);

                        // Builds "a b c" from the cell's three note slots and strips the '0'
                        // placeholders: "305" becomes "3 5", "300" becomes "3" and "000" becomes
                        // an empty string.
                        String thisNote = Character.toString(currentNotes.charAt(numNumber * 3)) + " " + Character.toString(currentNotes.charAt(numNumber * 3 + 1)) + " " + Character.toString(currentNotes.charAt(numNumber * 3 + 2));
                        thisNote = thisNote.replace("0 ", "").replace(" 0", "").replace("0", "");

                        TextView focusNote = (TextView) findViewById(R.id.focus_note);
                        focusNote.setText(thisNote);

                        findViewById(R.id.focus).setScaleX(0.5f);
                        findViewById(R.id.focus).setScaleY(0.5f);
                        findViewById(R.id.focus).setVisibility(View.VISIBLE);
                        // The frame is placed at the cell's position inside the board plus the
                        // board's own offset. It is shifted a third of a unit up and left so it
                        // overhangs the cell; unit / 3 is integer division, so a unit of 100 gives
                        // 33.
                        int focusDestinationX = (int) (findViewById(R.id.puzzle_board).getX() + v.getX() - (unit / 3));
                        findViewById(R.id.focus).setX(focusDestinationX);
                        int focusDestinationY = (int) (findViewById(R.id.puzzle_board).getY() + v.getY() - (unit / 3));
                        findViewById(R.id.focus).setY(focusDestinationY);

                        findViewById(R.id.focus).animate().scaleX(1).scaleY(1).setInterpolator(materialIn).setStartDelay(0).setDuration(one);

                        addKeyListeners(myNumber, numNumber);
                    }
                });
                // A long press on an editable cell that holds a digit or notes clears both, and
                // the frame shrinks away from 1.5 scale over the cell. The save and redraw below
                // run even for a cell that was already empty.
                myNumber.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (myNumber.getText().length() != 0 || myNote.getText().length() != 0) {
                            // Rewrites one character at numNumber and three note slots at
                            // numNumber * 3; for cell 10 that is character 10 and note characters
                            // 30 to 32.
                            currentPuzzle = currentPuzzle.substring(0, numNumber) + "0" + currentPuzzle.substring(numNumber + 1);
                            currentNotes = currentNotes.substring(0, (numNumber * 3)) + "000" + currentNotes.substring((numNumber * 3 + 3));
                            TextView focusNumber = (TextView) findViewById(R.id.focus_num);
                            focusNumber.setText("");
                            TextView focusNote = (TextView) findViewById(R.id.focus_note);
                            focusNote.setText("");

                            findViewById(R.id.focus).setScaleX(1.5f);
                            findViewById(R.id.focus).setScaleY(1.5f);
                            findViewById(R.id.focus).setVisibility(View.VISIBLE);
                            int focusDestinationX = (int) (findViewById(R.id.puzzle_board).getX() + v.getX() - (unit / 3));
                            findViewById(R.id.focus).setX(focusDestinationX);
                            int focusDestinationY = (int) (findViewById(R.id.puzzle_board).getY() + v.getY() - (unit / 3));
                            findViewById(R.id.focus).setY(focusDestinationY);
                            findViewById(R.id.focus).animate().scaleX(0).scaleY(0).setInterpolator(materialOut).setStartDelay(one).setDuration(one);

                            currentNumCount = 0;
                            // Recounting lets a key whose digit no longer appears nine times lose
                            // its strike-through.
                            countNumbers();
                            removeKeyListeners();
                        }

                        // Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously before
                        // returning.
                        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("currentPuzzle", currentPuzzle);
                        editor.putString("currentNotes", currentNotes);
                        editor.commit();

                        // setNotes redraws all 81 cells from the strings just saved, which also
                        // blanks the cleared cell.
                        setNotes();
                        return true;
                    }
                });
            } else {
                // Given cells always show their digit. A tap only closes the focus frame, disarms
                // the keys and flashes the cell.
                myNumber.setText(currentCharacter);
                myNumber.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        findViewById(R.id.focus).animate().scaleX(0).scaleY(0).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
                        removeKeyListeners();

                        // The flash colour depends on the theme, and the Runnable restores the
                        // transparent background after 300 ms.
                        if (lowPower) {
                            myNumber.setBackgroundColor(getResources().getColor(R.color.Grey800));
                        } else {
                            myNumber.setBackgroundColor(getResources().getColor(R.color.Grey200));
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {myNumber.setBackgroundColor(getResources().getColor(R.color.Grey50Transparent));}
                        }, three);
                    }
                });
            }

            // A '0' in current shows as a blank cell.
            if (currentCharacter.equals("0")) {
                myNumber.setText("");
            } else {
                myNumber.setText(currentCharacter);
            }
        }
    }

    /**
     * Redraws every cell from currentPuzzle and currentNotes. A cell holding a digit shows it with
     * no notes; an empty cell shows its notes with the same '0' stripping as the focus frame. It
     * also reapplies the number and note text styles for the current theme and clears flash
     * colours. It leaves click handlers alone, so it can run after any edit without changing which
     * cell is selected.
     */
    public void setNotes() {
        for (int i = 0; i <= 80; i++) {
            String numName = "num" + i;
            int numID = getResources().getIdentifier(numName, "id", "com.cysavo.doku");
            TextView myNumber = (TextView) findViewById(numID);
            myNumber.setBackgroundColor(getResources().getColor(R.color.Grey50Transparent));

            if (lowPower) {
                myNumber.setTextAppearance(getApplicationContext(), R.style.NumType_lp);
            } else {
                myNumber.setTextAppearance(getApplicationContext(), R.style.NumType);
            }

            String currentCharacter = Character.toString(currentPuzzle.charAt(i));

            String noteName = "note" + i;
            int noteID = getResources().getIdentifier(noteName, "id", "com.cysavo.doku");
            TextView myNote = (TextView) findViewById(noteID);

            if (lowPower) {
                myNote.setTextAppearance(getApplicationContext(), R.style.NoteType_lp);
            } else {
                myNote.setTextAppearance(getApplicationContext(), R.style.NoteType);
            }

            if (currentCharacter.equals("0")) {

                String thisNote = Character.toString(currentNotes.charAt(i * 3)) + " " + Character.toString(currentNotes.charAt(i * 3 + 1)) + " " + Character.toString(currentNotes.charAt(i * 3 + 2));
                thisNote = thisNote.replace("0 ", "").replace(" 0", "").replace("0", "");
                myNumber.setText("");
                myNote.setText(thisNote);
            } else {
                myNumber.setText(currentCharacter);
                myNote.setText("");
            }
        }
    }

    /**
     * Shows the first-run screen: lifts the launch image above where the round button sat and
     * fades in the first-run text below it. Tapping the launch image swaps its drawable, fades the
     * text and, after 800 ms, resumes the default puzzle loaded in onCreate. It reads
     * buttonDestinationY from animateCreate, which onCreate schedules at 600 ms, before onResume
     * calls this at 2.8 seconds.
     */
    public void setFTUE() {
        // The launch image's bottom edge lands u2 below the button's top edge, at the same Y where
        // the first-run text starts.
        findViewById(R.id.game_launch).animate().y(buttonDestinationY - (findViewById(R.id.game_launch).getHeight()) + getResources().getDimension(R.dimen.u2)).setInterpolator(materialInOut).setDuration(four);

        findViewById(R.id.game_ftue).setVisibility(View.VISIBLE);
        findViewById(R.id.game_ftue).setY(buttonDestinationY + getResources().getDimension(R.dimen.u2));
        findViewById(R.id.game_ftue).animate().alpha(1).setInterpolator(materialInOut).setDuration(four);

        findViewById(R.id.game_launch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.game_launch).setBackgroundResource(R.drawable.launch_out);
                findViewById(R.id.game_ftue).animate().alpha(0).setInterpolator(materialOut).setStartDelay(two).setDuration(two);

                // The round button is made transparent before resumeGame, which animates its alpha
                // back to 1 while moving it to the play corner.
                findViewById(R.id.game_button).setAlpha(0);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resumeGame();
                        findViewById(R.id.game_ftue).setVisibility(View.GONE);
                    }
                }, 800);
            }
        });

    }

    /**
     * Starts a new game in two stages. Immediately, it refreshes the difficulty highlight, hides
     * the launch image, menu, button and board, and raises the cover to the top. After 500 ms it
     * zeroes the timer, draws a new theme colour and background image, clears and saves the notes,
     * moves the button to the bottom with an add icon and animates the four difficulty options in.
     * The puzzle is drawn only when that button is tapped, through getPuzzle and resumeGame.
     */
    public void setupGame() {
        findViewById(R.id.game_launch).setAlpha(0);
        findViewById(R.id.game_button).setVisibility(View.VISIBLE);

        View preflightView = findViewById(R.id.game_preflight);
        // Passing the container rather than an option view leaves gameDifficulty unchanged and
        // only redraws its highlight and the timer title.
        setDifficulty(preflightView);
        resetDifficulty();

        findViewById(R.id.game_preflight).setVisibility(View.VISIBLE);
        findViewById(R.id.difficulty_option1).setVisibility(View.VISIBLE);
        findViewById(R.id.difficulty_option2).setVisibility(View.VISIBLE);
        findViewById(R.id.difficulty_option3).setVisibility(View.VISIBLE);
        findViewById(R.id.difficulty_option4).setVisibility(View.VISIBLE);

        //GET MENU OFF-SCREEN
        findViewById(R.id.game_launch).animate().alpha(0).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
        findViewById(R.id.menu_clearall).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
        findViewById(R.id.menu_startnew).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(50).setDuration(one);
        findViewById(R.id.menu_howto).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(100).setDuration(one);

        //GET BUTTON OFF-SCREEN
        findViewById(R.id.game_button_icon).setScaleX(1);
        findViewById(R.id.game_button_icon).setScaleY(1);
        findViewById(R.id.game_button).animate().scaleX(0).scaleY(0).setInterpolator(materialOut).setStartDelay(0).setDuration(one);

        findViewById(R.id.cover).animate().y(0).setInterpolator(materialInOut).setStartDelay(one).setDuration(three);

        //MOVE BOARD OFF-SCREEN
        findViewById(R.id.puzzle_board).animate().y(findViewById(R.id.view_sudoku).getHeight()).setInterpolator(materialOut).setStartDelay(0).setDuration(one);

        // Grid line alphas for each theme, matching the values setLowPower uses.
        if (!lowPower) {
            findViewById(R.id.puzzle_rules_k).setAlpha(1);
            findViewById(R.id.puzzle_rules_h).setAlpha(1);
            findViewById(R.id.puzzle_rules_v).setAlpha(1);
        } else {
            findViewById(R.id.puzzle_rules_k).setAlpha(0.8f);
            findViewById(R.id.puzzle_rules_h).setAlpha(0.3f);
            findViewById(R.id.puzzle_rules_v).setAlpha(0.3f);
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {

                findViewById(R.id.game_launch).setVisibility(View.GONE);
                findViewById(R.id.game_timer).setVisibility(View.INVISIBLE);
                findViewById(R.id.game_timer).setAlpha(0);
                // Resetting the chronometer and currentTime here makes the next resumeGame count
                // from zero.
                gameTimer.setBase(SystemClock.elapsedRealtime());
                currentTime = 0;

                resetMenu();

                int[] androidColors = getResources().getIntArray(R.array.appThemes);
                // The colour is always saved, but the background only changes in normal mode; low
                // power keeps black until setLowPower reapplies currentColor.
                randomColor = androidColors[new Random().nextInt(androidColors.length)];
                if (!lowPower) {
                    findViewById(R.id.view_sudoku).setBackgroundColor(randomColor);
                }
                currentColor = randomColor;

                ImageView bgImage = (ImageView) findViewById(R.id.game_image);
                // nextInt(9) + 1 gives 1 to 9, so the names run from bg01 to bg09.
                int random = new Random().nextInt(9) + 1;
                String imageName = "bg0" + random;
                currentBG = imageName;
                int bgID = getResources().getIdentifier(imageName, "drawable", "com.cysavo.doku");
                bgImage.setImageResource(bgID);
                if (!lowPower) {
                    findViewById(R.id.game_image).setAlpha(0.05f);
                }

                // Sets every cell's three note slots to '0', so no notes carry over into the new
                // game.
                currentNotes = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("bgcolor", currentColor);
                // The new image name is saved, so the next launch shows the same picture.
                editor.putString("bgimage", currentBG);
                editor.putString("currentNotes", currentNotes);
                editor.commit();

                if (lowPower) {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_add_lp);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_add_lp);
                } else {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_add);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_add);
                }
                buttonDestinationX = Math.round(findViewById(R.id.view_sudoku).getWidth() / 2 - findViewById(R.id.game_button).getWidth() / 2);
                // The button rests three units plus its own height above the bottom; for example,
                // 1800 - 160 - 300 = 1340.
                buttonDestinationY = Math.round(findViewById(R.id.view_sudoku).getHeight() - findViewById(R.id.game_button).getHeight() - unit * 3);

                findViewById(R.id.game_button).setX(buttonDestinationX);
                findViewById(R.id.game_button).setY(buttonDestinationY);

                findViewById(R.id.game_button).animate().scaleX(1).scaleY(1).setInterpolator(materialIn).setStartDelay(three).setDuration(two);

                // Confirms the chosen difficulty: the options shrink out in 50 ms steps, then
                // getPuzzle draws and saves a puzzle and resumeGame brings in the board.
                findViewById(R.id.game_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.difficulty_option1).animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
                        findViewById(R.id.difficulty_option2).animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(50).setDuration(one);
                        findViewById(R.id.difficulty_option3).animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(100).setDuration(one);
                        findViewById(R.id.difficulty_option4).animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(150).setDuration(one);

                        getPuzzle();
                        resumeGame();
                    }
                });
                // The cover's top edge goes to the button's vertical middle.
                coverDestinationY = Math.round(buttonDestinationY + findViewById(R.id.game_button).getHeight() / 2);
                findViewById(R.id.cover).animate().y(coverDestinationY).setInterpolator(materialInOut).setStartDelay(0).setDuration(five);

                // Centres the difficulty picker in the space above the button and drops it one
                // unit; for example, 1340 / 2 - 400 / 2 + 100 = 570.
                int preflightDestinationY = Math.round((buttonDestinationY / 2) - (findViewById(R.id.game_preflight).getHeight() / 2) + unit);
                findViewById(R.id.game_preflight).setY(preflightDestinationY);
                // The options animate in at 200, 250, 300 and 350 ms after this stage begins, in
                // that order.
                findViewById(R.id.difficulty_option1).animate().alpha(1.0f).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(two).setDuration(one);
                findViewById(R.id.difficulty_option2).animate().alpha(1.0f).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(two + 50).setDuration(one);
                findViewById(R.id.difficulty_option3).animate().alpha(1.0f).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(two + 100).setDuration(one);
                findViewById(R.id.difficulty_option4).animate().alpha(1.0f).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(two + 150).setDuration(one);
            }
        }, five);
    }

    /**
     * Enters the play layout from any other state. It redraws notes, marks the game as existing
     * and running, rebinds the menu items that onPause clears, and restarts the timer from
     * currentTime. It then shrinks the round button into the top-right corner as a pause button,
     * centres the board and places the keys below it. It also rebinds every cell through setPuzzle
     * and runs evaluateWin 600 ms later, so a full board is judged on return. Finally it saves the
     * game and FTUE flags.
     */
    public void resumeGame() {
        setNotes();
        gameExists = true;
        gamePaused = false;
        FTUE = false;

        findViewById(R.id.menu_clearall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPuzzle();
            }
        });
        findViewById(R.id.menu_startnew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNew();
            }
        });
        findViewById(R.id.menu_howto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandHow();
            }
        });

        findViewById(R.id.puzzle_board).setVisibility(View.VISIBLE);

        // The controls hide after three seconds unless a tap restarts the countdown.
        controlCountDown.start();

        findViewById(R.id.game_timer).setVisibility(View.VISIBLE);
        findViewById(R.id.game_timer).animate().alpha(1).setInterpolator(materialIn).setStartDelay(two).setDuration(three);
        // The base is set back by the saved elapsed time, so with currentTime 65000 the
        // chronometer starts at 1:05.
        gameTimer.setBase(SystemClock.elapsedRealtime() - currentTime);
        gameTimer.start();

        View preflightView = findViewById(R.id.game_preflight);
        // Refreshes the timer title from gameDifficulty; the container matches no option view, so
        // the difficulty itself stays the same.
        setDifficulty(preflightView);

        //GET MENU OFF-SCREEN
        findViewById(R.id.menu_clearall).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
        findViewById(R.id.menu_startnew).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(50).setDuration(one);
        findViewById(R.id.menu_howto).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(100).setDuration(one);

        findViewById(R.id.game_button).setVisibility(View.VISIBLE);
        findViewById(R.id.game_button_icon).setScaleX(1);
        findViewById(R.id.game_button_icon).setScaleY(1);
        findViewById(R.id.game_button).setScaleX(1);
        findViewById(R.id.game_button).setScaleY(1);
        // The button is right-aligned by its full width. The 0.4 scale below shrinks it around its
        // centre, so it ends up inset from the right edge.
        buttonDestinationX = Math.round(findViewById(R.id.view_sudoku).getWidth() - findViewById(R.id.game_button).getWidth());
        buttonDestinationY = Math.round(unit / 2);
        findViewById(R.id.game_button).animate().x(buttonDestinationX).y(buttonDestinationY).alpha(1).scaleX(0.4f).scaleY(0.4f).setInterpolator(materialInOut).setStartDelay(0).setDuration(four);

        // The icon changes 200 ms in, midway through the 400 ms move, and menu_main is hidden once
        // its items have faded.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (lowPower) {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_pause_lp);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_pause_lp);
                } else {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_pause);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_pause);
                }

                findViewById(R.id.menu_main).setVisibility(View.GONE);
            }
        }, two);

        findViewById(R.id.game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseGame();
            }
        });

        if (!lowPower) {
            findViewById(R.id.game_image).animate().alpha(0.12f).setInterpolator(materialInOut).setDuration(four);
        }

        // Rebinds the cell handlers, which pauseGame and winGame remove through
        // removePuzzleListeners.
        setPuzzle(initPuzzle, currentPuzzle);
        // Centres the board vertically and lifts it one unit; for example, 1800 / 2 - 1000 / 2 -
        // 100 = 300.
        puzzleDestinationY = Math.round(findViewById(R.id.view_sudoku).getHeight() / 2 - findViewById(R.id.puzzle_board).getHeight() / 2 - unit);
        findViewById(R.id.puzzle_board).setScaleX(1);
        findViewById(R.id.puzzle_board).setScaleY(1);
        findViewById(R.id.puzzle_board).animate().y(puzzleDestinationY).scaleX(1).scaleY(1).setInterpolator(materialInOut).setStartDelay(one).setDuration(three);

        // The cover's top edge goes to the board's middle: 300 + 500 = 800 in the example.
        coverDestinationY = Math.round(puzzleDestinationY + findViewById(R.id.puzzle_board).getHeight() / 2);
        findViewById(R.id.cover).animate().y(coverDestinationY).setInterpolator(materialInOut).setStartDelay(0).setDuration(five);

        countNumbers();
        findViewById(R.id.puzzle_keys).setVisibility(View.VISIBLE);
        // The keys sit u15 below the board's bottom edge. They are placed after 200 ms, while the
        // board is still moving in.
        keysDestinationY = Math.round(puzzleDestinationY + findViewById(R.id.puzzle_board).getHeight() + getResources().getDimension(R.dimen.u15));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.puzzle_keys).setY(keysDestinationY);
                findViewById(R.id.puzzle_keys).setAlpha(0.3f);

                resetMenu();
                findViewById(R.id.difficulty_option1).setVisibility(View.GONE);
                findViewById(R.id.difficulty_option2).setVisibility(View.GONE);
                findViewById(R.id.difficulty_option3).setVisibility(View.GONE);
                findViewById(R.id.difficulty_option4).setVisibility(View.GONE);

                findViewById(R.id.game_launch).setVisibility(View.GONE);
            }
        }, two);

        // This runs 600 ms in, after the board's 100 ms delay and 300 ms move have ended, so any
        // shake starts from the board's settled X.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            evaluateWin();
            }
        }, six);

        // Saving "game" as true makes the next onCreate and onResume treat this as a saved game to
        // resume.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("game", gameExists);
        editor.putBoolean("FTUE", FTUE);
        editor.commit();
    }

    /**
     * Switches to the paused layout. It stops the timer and saves the elapsed time, disarms keys
     * and cells, and slides the keys down and out. It lowers the board so only its top shows near
     * the screen bottom, brings the menu in above it and centres a play button above the menu,
     * whose tap calls resumeGame. onPause also calls this method and then strips the menu and
     * button handlers until resumeGame rebinds them.
     */
    public void pauseGame() {
        controlCountDown.cancel();
        // Only the first pause stores the time. Once the timer is stopped, now minus the old base
        // would include the paused span: pausing at 1:05 and then again 20 s later through onPause
        // would otherwise store 1:25.
        if (!gamePaused) {
            currentTime = SystemClock.elapsedRealtime() - gameTimer.getBase();
            gameTimer.stop();
        }

        findViewById(R.id.focus).setVisibility(View.INVISIBLE);
        removeKeyListeners();
        if (!lowPower) {
            findViewById(R.id.game_image).animate().alpha(0.2f).setInterpolator(materialInOut).setDuration(four);
        }
        // The keys move one unit down from wherever they are while fading to 0.
        keysDestinationY = Math.round(findViewById(R.id.puzzle_keys).getY() + unit);
        findViewById(R.id.puzzle_keys).animate().alpha(0).y(keysDestinationY).setInterpolator(materialInOut).setStartDelay(0).setDuration(two);
        findViewById(R.id.game_timer).animate().y(Math.round(unit * 2)).setInterpolator(materialIn).setStartDelay(0).setDuration(three);

        removePuzzleListeners();
        findViewById(R.id.puzzle_board).setVisibility(View.VISIBLE);
        puzzleDestinationY = Math.round(findViewById(R.id.view_sudoku).getHeight() - getResources().getDimension(R.dimen.u15));
        findViewById(R.id.puzzle_board).animate().y(puzzleDestinationY).alpha(1).setInterpolator(materialInOut).setStartDelay(0).setDuration(four);

        //GET MENU ON-SCREEN
        findViewById(R.id.menu_main).setVisibility(View.VISIBLE);
        // Same placement as animateCreate: the menu sits one unit above the board's resting top
        // edge.
        menuDestinationY = Math.round(puzzleDestinationY - findViewById(R.id.menu_main).getHeight() - unit);
        findViewById(R.id.menu_main).setY(menuDestinationY);
        findViewById(R.id.menu_clearall).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(0 + 150).setDuration(two);
        findViewById(R.id.menu_startnew).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(50 + 150).setDuration(two);
        findViewById(R.id.menu_howto).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(100 + 150).setDuration(two);

        findViewById(R.id.game_button).setVisibility(View.VISIBLE);
        buttonDestinationX = Math.round((findViewById(R.id.view_sudoku).getWidth() / 2 - findViewById(R.id.game_button).getWidth() / 2));
        // The gap above the menu is u15 here, not the single unit animateCreate uses.
        buttonDestinationY = Math.round(menuDestinationY - findViewById(R.id.game_button).getHeight() - getResources().getDimension(R.dimen.u15));
        findViewById(R.id.game_button).animate().x(buttonDestinationX).y(buttonDestinationY).scaleX(1).scaleY(1).setInterpolator(materialInOut).setDuration(four);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (lowPower) {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_play_arrow_lp);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_play_arrow_lp);
                } else {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_play_arrow);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_play_arrow);
                }


            }
        }, one);
        findViewById(R.id.game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeGame();
            }
        });

        // The cover's top edge goes to the button's vertical middle.
        coverDestinationY = Math.round(buttonDestinationY + findViewById(R.id.game_button).getHeight() / 2);
        findViewById(R.id.cover).animate().y(coverDestinationY).setInterpolator(materialInOut).setStartDelay(0).setDuration(three);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("time", currentTime);
        editor.commit();

        // Set last, so the time check at the top of this method sees the state from before this
        // call.
        gamePaused = true;
    }

    /**
     * Freezes the solved board. It stops and saves the timer, disarms keys and cells, colours the
     * digits in the theme colour in normal mode and shrinks the board slightly. It shows only the
     * clear and start-new menu items below the board and turns the round button into a share
     * button. It then configures the AppRate rating prompt, calls monitor and shows the prompt
     * when its conditions are met. evaluateWin calls this only after every row, column and box
     * passes.
     */
    public void winGame() {
        // Drops the tap handler hideControls may have put on the background image, so a tap there
        // no longer brings back the play controls.
        findViewById(R.id.game_image).setOnClickListener(null);

        controlCountDown.cancel();
        currentTime = SystemClock.elapsedRealtime() - gameTimer.getBase();
        gameTimer.stop();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("time", currentTime);
        editor.commit();

        findViewById(R.id.focus).setVisibility(View.INVISIBLE);
        removeKeyListeners();
        removePuzzleListeners();

        keysDestinationY = Math.round(findViewById(R.id.puzzle_keys).getY() - unit);
        findViewById(R.id.puzzle_keys).animate().alpha(0).y(keysDestinationY).setInterpolator(materialInOut).setStartDelay(0).setDuration(two);

        timerDestinationY = Math.round(unit * 2);
        findViewById(R.id.game_timer).animate().y(timerDestinationY).setInterpolator(materialInOut).setStartDelay(0).setDuration(three);

        // Locks every cell against taps. In normal mode the digits take the theme colour, which
        // setLowPower also reapplies while gameComplete is true.
        for (int i = 0; i <= 80; i++) {
            String numName = "num" + i;
            int numID = getResources().getIdentifier(numName, "id", "com.cysavo.doku");
            final TextView myText = (TextView) findViewById(numID);
            if (!lowPower) {
                myText.setTextColor(currentColor);
            }
            myText.setOnClickListener(null);

        }

        // The board rises half a unit from its current Y while scaling to 92.5%.
        puzzleDestinationY = Math.round(findViewById(R.id.puzzle_board).getY() - (unit / 2));
        findViewById(R.id.puzzle_board).animate().scaleY(0.925f).scaleX(0.925f).setInterpolator(materialInOut).setDuration(two);
        findViewById(R.id.puzzle_board).animate().y(puzzleDestinationY).setInterpolator(materialInOut).setDuration(four);
        findViewById(R.id.puzzle_rules_h).setAlpha(.5f);
        findViewById(R.id.puzzle_rules_v).setAlpha(.5f);
        findViewById(R.id.puzzle_rules_k).setAlpha(.5f);

        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, one);

        findViewById(R.id.menu_main).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_howto).setVisibility(View.GONE);
        // The menu sits 1.5 units below the board's bottom edge. unit / 2 truncates, so a unit of
        // 101 gives 151.
        menuDestinationY = Math.round(puzzleDestinationY + findViewById(R.id.puzzle_board).getHeight() + unit + (unit / 2));
        findViewById(R.id.menu_main).setY(menuDestinationY);
        findViewById(R.id.menu_clearall).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(0 + 150).setDuration(two);
        findViewById(R.id.menu_startnew).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(50 + 150).setDuration(two);

        coverDestinationY = Math.round(puzzleDestinationY + findViewById(R.id.puzzle_board).getHeight() / 2);
        findViewById(R.id.cover).animate().y(coverDestinationY).setInterpolator(materialInOut).setDuration(four);

        findViewById(R.id.game_button).setVisibility(View.VISIBLE);
        if (lowPower) {
            findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_share_lp);
            findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_share_lp);
        } else {
            findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_share);
            findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_share);
        }
        // The button returns to the Y stored in buttonDestinationY, set by resumeGame or
        // hideControls during play.
        findViewById(R.id.game_button).animate().y(buttonDestinationY).setInterpolator(materialInOut).setDuration(three);
        findViewById(R.id.game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareGame();
            }
        });

        // Rating prompt settings: eligible after 10 days from install and 10 launches, with a
        // remind interval of 1 and no later button. The listener only logs the index of the
        // pressed button.
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(10)
                .setRemindInterval(1)
                .setShowLaterButton(false)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(sudoku.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();

        // Shows the rating dialog only when the AppRate conditions set above are met.
        AppRate.showRateDialogIfMeetsConditions(this);

    
    }

    /**
     * Builds a share message from a random verb in winVerbs, the difficulty title shown above the
     * timer and the timer's current text, then opens the system share chooser for plain text.
     * Difficulty 3 uses the article "an" and the others use "a".
     */
    public void shareGame() {
        String[] verbStrings = getResources().getStringArray(R.array.winVerbs);
        String randomVerb = verbStrings[new Random().nextInt(verbStrings.length)];
        TextView difficultyLabel = (TextView) findViewById(R.id.timer_title);
        String currentDifficulty = difficultyLabel.getText().toString();
        TextView timeLabel = (TextView) findViewById(R.id.timer);
        String currentTimeStamp = timeLabel.getText().toString();

        String shareText;
        if (gameDifficulty == 3) {
            shareText = "I just " + randomVerb + " an " + currentDifficulty.toLowerCase() + " Sudoku puzzle in " + currentTimeStamp + " with DOKU - Sudoku for Good! More at https://doku.example/get";
        } else {
            shareText = "I just " + randomVerb + " a " + currentDifficulty.toLowerCase() + " Sudoku puzzle in " + currentTimeStamp + " with DOKU - Sudoku for Good! More at https://doku.example/get";
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Check Out My Sudoku Skills!");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(share, "Share your triumph with your friends!"));
    }

    public void hideControls() {

        // Moves the controls above the top edge by the button's height plus u025; with a 160 px
        // button and a u025 of 25 that is -185. The timer uses the same Y.
        int offScreenY = Math.round(0 - findViewById(R.id.game_button).getHeight() - getResources().getDimension(R.dimen.u025));

        // Stores where the button was, so the restore tap can bring it back there.
        buttonDestinationY = Math.round(findViewById(R.id.game_button).getY());
        findViewById(R.id.game_button).animate().y(offScreenY).setInterpolator(materialOut).setStartDelay(one).setDuration(two);
        timerDestinationY = Math.round(unit * 2);
        findViewById(R.id.game_timer).animate().y(offScreenY).setInterpolator(materialOut).setStartDelay(0).setDuration(two);

        // One-shot restore: a tap on the background image closes the focus frame, disarms the
        // keys, brings back the timer and button, restarts the countdown and then removes itself.
        findViewById(R.id.game_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.focus).setVisibility(View.INVISIBLE);

                findViewById(R.id.puzzle_keys).animate().alpha(0.3f).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
                removeKeyListeners();

                findViewById(R.id.game_timer).animate().y(timerDestinationY).setInterpolator(materialIn).setStartDelay(0).setDuration(three);
                findViewById(R.id.game_button).animate().y(buttonDestinationY).setInterpolator(materialIn).setStartDelay(one).setDuration(two);
                controlCountDown.start();

                findViewById(R.id.game_image).setOnClickListener(null);
            }
        });

    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed without choosing. On yes, it
     * resets the player's grid to the givens, zeroes the timer, clears the notes and the complete
     * flag, saves them and resumes play. On no, it collapses the menu item's underline that was
     * expanded on entry.
     */
    public void clearPuzzle() {
        findViewById(R.id.menu_clearall_rule).animate().scaleX(1.0f).setInterpolator(materialIn).setDuration(one);

        new AlertDialog.Builder(this).setMessage("Your current puzzle will return to it's original state.\n \nAre you sure?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Strings are immutable, so sharing the reference is enough; later edits always
                // build new strings.
                currentPuzzle = initPuzzle;
                // setPuzzle runs before the notes are cleared below, and resumeGame's setNotes
                // then redraws the board with the empty notes.
                setPuzzle(initPuzzle, currentPuzzle);
                gameTimer.setBase(SystemClock.elapsedRealtime());
                currentTime = 0;
                gameComplete = false;

                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                currentNotes = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("currentPuzzle", currentPuzzle);
                editor.putString("currentNotes", currentNotes);
                editor.putLong("time", currentTime);
                editor.putBoolean("complete", gameComplete);
                editor.commit();

                resumeGame();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                findViewById(R.id.menu_clearall_rule).animate().scaleX(0.0f).setStartDelay(one).setInterpolator(materialIn).setDuration(one);
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();

    }

    /**
     * Starts a new game through setupGame. When a game exists it asks first, since the notes and
     * time are reset and the grid is replaced. On confirmation the complete flag is cleared and
     * saved; with no game, the picker opens at once.
     */
    public void startNew() {
        findViewById(R.id.menu_startnew_rule).animate().scaleX(1.0f).setInterpolator(materialIn).setDuration(one);

        if (gameExists) {
            new AlertDialog.Builder(this).setMessage("Your current puzzle and all solutions will be lost.\n \nAre you sure?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    setupGame();
                    gameComplete = false;
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("complete", gameComplete);
                    editor.commit();
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    findViewById(R.id.menu_startnew_rule).animate().scaleX(0.0f).setStartDelay(one).setInterpolator(materialIn).setDuration(one);
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
        } else {
            setupGame();
        }

    }

    /**
     * Opens the how-to panel 200 ms after its underline starts expanding. It hides the menu and
     * shrinks the button into the top-right corner as a close button whose tap calls collapseHow.
     * It then lowers the cover below the button and slides the panel up beneath it. The timer dims
     * to 0.3 only when the launch image's alpha is not 1.
     */
    public void expandHow() {
        findViewById(R.id.menu_howto_rule).animate().scaleX(1.0f).setInterpolator(materialIn).setDuration(one);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.game_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapseHow();
                    }
                });

                if (!lowPower) {
                    findViewById(R.id.game_image).animate().alpha(0.12f).setInterpolator(materialInOut).setDuration(four);
                }

                findViewById(R.id.menu_clearall).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
                findViewById(R.id.menu_startnew).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(50).setDuration(one);
                findViewById(R.id.menu_howto).animate().alpha(0).scaleX(0.5f).scaleY(0.5f).setInterpolator(materialOut).setStartDelay(100).setDuration(one);

                // Uses the same top-right placement as resumeGame.
                buttonDestinationX = Math.round(findViewById(R.id.view_sudoku).getWidth() - findViewById(R.id.game_button).getWidth());
                buttonDestinationY = Math.round(unit / 2);
                findViewById(R.id.game_button).animate().x(buttonDestinationX).y(buttonDestinationY).scaleX(0.4f).scaleY(0.4f).setInterpolator(materialInOut).setStartDelay(0).setDuration(four);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The icon is drawn at 1.25 scale while the button is at 0.4; collapseHow
                        // resets it to 1.
                        findViewById(R.id.game_button_icon).setScaleX(1.25f);
                        findViewById(R.id.game_button_icon).setScaleY(1.25f);
                        if (lowPower) {
                            findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_close_lp);
                            findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_close_lp);
                        } else {
                            findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_close);
                            findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_close);
                        }


                        findViewById(R.id.menu_howto_rule).setScaleX(0.0f);
                        findViewById(R.id.menu_main).setVisibility(View.GONE);
                    }
                }, two);


                // The cover's top edge goes one unit below the button's bottom: with a unit of 100
                // and a 160 px button, 50 + 160 + 100 = 310. The panel rests two units lower at
                // 510 and slides up from 610.
                coverDestinationY = Math.round(buttonDestinationY + findViewById(R.id.game_button).getHeight() + unit);
                findViewById(R.id.cover).animate().y(coverDestinationY).setInterpolator(materialInOut).setStartDelay(one).setDuration(three);
                findViewById(R.id.game_howto).setVisibility(View.VISIBLE);
                howtoDestinationY = Math.round(coverDestinationY + unit * 2);
                findViewById(R.id.game_howto).setY(howtoDestinationY + unit);
                findViewById(R.id.game_howto).animate().y(howtoDestinationY).alpha(1).setInterpolator(materialIn).setStartDelay(two).setDuration(two);

                if (findViewById(R.id.game_launch).getAlpha() != 1) {
                    findViewById(R.id.game_timer).animate().alpha(0.3f).setInterpolator(materialOut).setStartDelay(0).setDuration(two);
                }
            }
        }, two);

    }

    /**
     * Closes the how-to panel and returns to the paused layout. The menu goes back above the
     * board's resting top, the play button is centred above it with the same gap pauseGame uses,
     * and the cover goes to the button's middle. It relies on puzzleDestinationY still holding the
     * paused board Y from pauseGame or animateCreate.
     */
    public void collapseHow() {
        // The panel animates to its own height plus two units, measured from the top of the
        // screen, while fading out.
        findViewById(R.id.game_howto).animate().alpha(0).y(findViewById(R.id.game_howto).getHeight() + unit * 2).setInterpolator(materialOut).setStartDelay(0).setDuration(one);

        findViewById(R.id.menu_main).setVisibility(View.VISIBLE);
        menuDestinationY = Math.round(puzzleDestinationY - findViewById(R.id.menu_main).getHeight() - unit);
        findViewById(R.id.menu_main).setY(menuDestinationY);
        findViewById(R.id.menu_clearall).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(0 + 150).setDuration(two);
        findViewById(R.id.menu_startnew).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(50 + 150).setDuration(two);
        findViewById(R.id.menu_howto).animate().alpha(1).scaleX(1f).scaleY(1f).setInterpolator(materialIn).setStartDelay(100 + 150).setDuration(two);

        if (!lowPower) {
            findViewById(R.id.game_image).animate().alpha(0.2f).setInterpolator(materialInOut).setDuration(four);
        }

        buttonDestinationX = Math.round((findViewById(R.id.view_sudoku).getWidth() / 2 - findViewById(R.id.game_button).getWidth() / 2));
        buttonDestinationY = Math.round(menuDestinationY - findViewById(R.id.game_button).getHeight() - getResources().getDimension(R.dimen.u15));
        findViewById(R.id.game_button).animate().x(buttonDestinationX).y(buttonDestinationY).scaleX(1).scaleY(1).setInterpolator(materialInOut).setDuration(four);

        findViewById(R.id.game_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeGame();
            }
        });

        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Undoes the 1.25 icon scale that expandHow applied.
                findViewById(R.id.game_button_icon).setScaleX(1);
                findViewById(R.id.game_button_icon).setScaleY(1);

                if (lowPower) {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_play_arrow_lp);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_play_arrow_lp);
                } else {
                    findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_play_arrow);
                    findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_play_arrow);
                }


            }
        }, one);

        coverDestinationY = Math.round(buttonDestinationY + findViewById(R.id.game_button).getHeight() / 2);
        findViewById(R.id.cover).animate().y(coverDestinationY).setInterpolator(materialInOut).setStartDelay(0).setDuration(three);

        if (findViewById(R.id.game_launch).getAlpha() != 1) {
            findViewById(R.id.game_timer).animate().alpha(1).setInterpolator(materialIn).setStartDelay(0).setDuration(three);
        }
    }

    /**
     * Judges the board once no cell is blank. Blanks are read from the cell views but the sums
     * come from currentPuzzle, so the two must agree, as setNotes keeps them after each edit. Each
     * row, column and box must sum to 45 (1 + 2 + ... + 9), and each group loop stops at its first
     * failure. A pass stops the timer, saves complete and time and calls winGame. A full board
     * that fails is marked incomplete and shaken; a board with blanks is only marked incomplete.
     */
    public void evaluateWin() {
        emptyNumCount = 0;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        for (int i = 0; i <= 80; i++) {
            String numName = "num" + i;
            int numID = getResources().getIdentifier(numName, "id", "com.cysavo.doku");
            final TextView myText = (TextView) findViewById(numID);
            String myNumber = myText.getText().toString();
            if (myNumber.equals("")) {
                emptyNumCount++;
            }
        }
        if (emptyNumCount == 0) {
            int rowCount = 0;
            int colCount = 0;
            int boxCount = 0;
            rowCheck = false;
            colCheck = false;
            boxCheck = false;
            // CHECK ROWS
            for (int r = 0; r <= 72; r += 9) {
                for (int i = 0; i <= 8; i++) {
                    // Every character is a digit here, since no cell is blank; a row such as 5, 3,
                    // 4, 6, 7, 8, 9, 1, 2 sums to 45.
                    rowCount += Integer.parseInt(Character.toString(currentPuzzle.charAt(r + i)));
                }
                // rowCount is reset only on success; on failure the loop breaks and rowCheck stays
                // false.
                if (rowCount != 45) {
                    rowCheck = false;
                    break;
                } else {
                    rowCheck = true;
                    rowCount = 0;
                }

            }

            //CHECK COLUMNS
            for (int c = 0; c <= 8; c++) {
                // Column c visits c, c + 9, ..., c + 72; column 4, for example, is 4, 13, 22, ...,
                // 76.
                for (int i = 0; i <= 72; i += 9) {
                    colCount += Integer.parseInt(Character.toString(currentPuzzle.charAt(c + i)));
                }
                if (colCount != 45) {
                    colCheck = false;
                    break;
                } else {
                    colCheck = true;
                    colCount = 0;
                }

            }

            //CHECK BOXES
            for (int x = 0; x <= 8; x++) {
                for (int i = 0; i <= 8; i++) {
                    // Box x is read through its index list in boxChecker.
                    boxCount += Integer.parseInt(Character.toString(currentPuzzle.charAt(boxChecker[x][i])));
                }
                if (boxCount != 45) {
                    boxCheck = false;
                    break;
                } else {
                    boxCheck = true;
                    boxCount = 0;
                }
            }

            // All three checks must pass. Each flag started false, so a break in any loop leaves
            // that flag false.
            if (rowCheck && colCheck && boxCheck) {
                currentTime = SystemClock.elapsedRealtime() - gameTimer.getBase();
                gameTimer.stop();
                gameComplete = true;
                editor.putBoolean("complete", gameComplete);
                editor.commit();
                editor.putLong("time", currentTime);
                editor.commit();
                winGame();
            } else {
                gameComplete = false;
                editor.putBoolean("complete", gameComplete);
                editor.commit();
                // Shake the board to signal a wrong solution
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Three moves at 200, 350 and 500 ms: right half a unit, left a full unit,
                        // then right half a unit. With a unit of 100, X goes +50, -100, +50 and
                        // ends where it started. Each step reads getX when it runs, so it builds
                        // on where the previous move ended.
                        findViewById(R.id.puzzle_board).animate().x(findViewById(R.id.puzzle_board).getX() + unit / 2).setInterpolator(materialInOut).setStartDelay(0).setDuration(one);
                    }
                }, two);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.puzzle_board).animate().x(findViewById(R.id.puzzle_board).getX() - unit).setInterpolator(materialInOut).setStartDelay(0).setDuration(one);
                    }
                }, two + one + 50);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.puzzle_board).animate().x(findViewById(R.id.puzzle_board).getX() + unit / 2).setInterpolator(materialInOut).setStartDelay(0).setDuration(one);
                    }
                }, five);
            }
        } else {
            gameComplete = false;
            editor.putBoolean("complete", gameComplete);
            editor.commit();
        }
    }

    /**
     * Tallies digits 1 to 9 in currentPuzzle, ignoring '0', and strikes through each key whose
     * digit appears nine or more times; all other keys lose any strike-through. Key k uses slot k
     * - 1, so key 5 reads numCount[4]. The strike-through drawable follows the theme, so
     * setLowPower calls this after switching.
     */
    public void countNumbers() {
        int numCount[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i <= 80; i++) {
            String myNumber = Character.toString(currentPuzzle.charAt(i));
            if (myNumber.equals("1")) {
                numCount[0] = numCount[0] + 1;
            } else if (myNumber.equals("2")) {
                numCount[1] = numCount[1] + 1;
            } else if (myNumber.equals("3")) {
                numCount[2] = numCount[2] + 1;
            } else if (myNumber.equals("4")) {
                numCount[3] = numCount[3] + 1;
            } else if (myNumber.equals("5")) {
                numCount[4] = numCount[4] + 1;
            } else if (myNumber.equals("6")) {
                numCount[5] = numCount[5] + 1;
            } else if (myNumber.equals("7")) {
                numCount[6] = numCount[6] + 1;
            } else if (myNumber.equals("8")) {
                numCount[7] = numCount[7] + 1;
            } else if (myNumber.equals("9")) {
                numCount[8] = numCount[8] + 1;
            }
        }
        // Strike through keys whose number is placed nine times
        for (int k = 1; k <= 9; k++) {
            String keyName = "game_key_" + k;
            int keyID = getResources().getIdentifier(keyName, "id", "com.cysavo.doku");
            TextView thisKey = (TextView) findViewById(keyID);
            if (numCount[k - 1] >= 9) {
                if (lowPower) {
                    thisKey.setBackgroundResource(R.drawable.strikethrough_lp);
                } else {
                    thisKey.setBackgroundResource(R.drawable.strikethrough);
                }
            } else {
                thisKey.setBackgroundResource(0);
            }
        }
    }

    /**
     * Clears both the tap and long-press handlers on all 81 cells; setPuzzle is the only method
     * that binds them again.
     */
    public void removePuzzleListeners() {
        for (int i = 0; i <= 80; i++) {
            String cellName = "num" + i;
            int cellID = getResources().getIdentifier(cellName, "id", "com.cysavo.doku");
            final TextView myText = (TextView) findViewById(cellID);

            myText.setOnClickListener(null);
            myText.setOnLongClickListener(null);
        }
    }

    /**
     * Binds the nine number keys to cell t at index i and brightens the keys to show they are
     * live. A tap writes the key's digit, or clears the cell if it already holds that digit, and
     * ends the selection. A long press toggles the digit as a note and keeps the keys bound unless
     * all three slots are full. Every outcome saves both strings, redraws through setNotes and
     * recounts digits; only taps run evaluateWin.
     */
    public void addKeyListeners(final TextView t, final int i) {
        findViewById(R.id.puzzle_keys).animate().alpha(1).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
        for (int k = 1; k <= 9; k++) {
            String keyId = "game_key_" + k;
            final TextView thisKey = (TextView) findViewById(getResources().getIdentifier(keyId, "id", "com.cysavo.doku"));
            thisKey.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (t.getText().equals(thisKey.getText())) {
                        // Tapping the cell's current number clears it
                        currentPuzzle = currentPuzzle.substring(0, i) + "0" + currentPuzzle.substring(i + 1);
                        // The cell's notes are wiped as well; for cell 10 that clears note
                        // characters 30 to 32.
                        currentNotes = currentNotes.substring(0, (i * 3)) + "000" + currentNotes.substring((i * 3 + 3));
                        TextView focusNumber = (TextView) findViewById(R.id.focus_num);
                        focusNumber.setText("");
                    } else {
                        // Placing a digit replaces the cell's character and wipes its own notes.
                        // It then removes that digit from the notes of every cell sharing its row,
                        // column or box.
                        currentPuzzle = currentPuzzle.substring(0, i) + thisKey.getText().toString() + currentPuzzle.substring(i + 1);
                        currentNotes = currentNotes.substring(0, (i * 3)) + "000" + currentNotes.substring((i * 3 + 3));
                        TextView focusNote = (TextView) findViewById(R.id.focus_note);
                        focusNote.setText("");
                        TextView focusNumber = (TextView) findViewById(R.id.focus_num);
                        focusNumber.setText(thisKey.getText().toString());


                        //ROW
                        for (int r = 0; r <= 8; r++) {
                            // i / 9 is integer division, so this is the row's first cell plus r;
                            // for i = 40, row 4 starts at 36 and r walks cells 36 to 44.
                            int thisCell = (int) (Math.floor(i / 9) * 9 + r);
                            if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3)))) {
                                // Removing a note shifts the later slots left and pads with '0',
                                // which keeps notes packed: removing 3 from "375" gives "750", and
                                // removing 3 from "730" gives "700".
                                currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3 + 1) + currentNotes.charAt(thisCell * 3 + 2) + "0" + currentNotes.substring(thisCell * 3 + 3);
                            } else if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3 + 1)))) {
                                currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3) + currentNotes.charAt(thisCell * 3 + 2) + "0" + currentNotes.substring(thisCell * 3 + 3);
                            } else if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3 + 2)))) {
                                currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3) + currentNotes.charAt(thisCell * 3 + 1) + "0" + currentNotes.substring(thisCell * 3 + 3);
                            }
                        }

                        //COLUMN
                        for (int c = 0; c <= 72; c += 9) {
                            // The column offset is i minus its row start; for i = 40 that is 4, so
                            // thisCell runs 4, 13, 22, ..., 76.
                            int thisCell = (int) (c + (i - (Math.floor(i / 9) * 9)));
                            for (int n = 0; n <= 2; n++) {
                                if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3)))) {
                                    currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3 + 1) + currentNotes.charAt(thisCell * 3 + 2) + "0" + currentNotes.substring(thisCell * 3 + 3);
                                } else if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3 + 1)))) {
                                    currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3) + currentNotes.charAt(thisCell * 3 + 2) + "0" + currentNotes.substring(thisCell * 3 + 3);
                                } else if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3 + 2)))) {
                                    currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3) + currentNotes.charAt(thisCell * 3 + 1) + "0" + currentNotes.substring(thisCell * 3 + 3);
                                }
                            }
                        }

                        //BOX
                        int thisBox = 0;
                        // Scans all nine boxes for the one listing i; cell 40 is found in
                        // boxChecker[4].
                        for (int x = 0; x <= 8; x++) {
                            for (int y = 0; y <= 8; y++) {
                                if (i == boxChecker[x][y]) {
                                    thisBox = x;
                                }
                            }
                        }

                        for (int b = 0; b <= 8; b++) {
                            int thisCell = boxChecker[thisBox][b];
                            for (int n = 0; n <= 2; n++) {
                                if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3)))) {
                                    currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3 + 1) + currentNotes.charAt(thisCell * 3 + 2) + "0" + currentNotes.substring(thisCell * 3 + 3);
                                } else if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3 + 1)))) {
                                    currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3) + currentNotes.charAt(thisCell * 3 + 2) + "0" + currentNotes.substring(thisCell * 3 + 3);
                                } else if (thisKey.getText().toString().equals(Character.toString(currentNotes.charAt(thisCell * 3 + 2)))) {
                                    currentNotes = currentNotes.substring(0, (thisCell * 3)) + currentNotes.charAt(thisCell * 3) + currentNotes.charAt(thisCell * 3 + 1) + "0" + currentNotes.substring(thisCell * 3 + 3);
                                }
                            }
                        }
                    }

                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("currentPuzzle", currentPuzzle);
                    editor.putString("currentNotes", currentNotes);
                    editor.commit();

                    // The redraw follows the save. The frame then shrinks away 200 ms later, and
                    // the pressed key pulses down from 1.2 scale.
                    setNotes();
                    findViewById(R.id.focus).animate().scaleX(0).scaleY(0).setInterpolator(materialOut).setStartDelay(two).setDuration(one);
                    thisKey.setScaleX(1.2f);
                    thisKey.setScaleY(1.2f);
                    thisKey.animate().scaleX(1).scaleY(1).setInterpolator(materialOut).setStartDelay(0).setDuration(two);
                    findViewById(R.id.puzzle_keys).animate().alpha(0.3f).setInterpolator(materialOut).setStartDelay(0).setDuration(two);

                    countNumbers();
                    // One digit per selection: the keys are disarmed, so another cell tap is
                    // needed before the next entry.
                    removeKeyListeners();
                    // Runs after every placement or clear; while blanks remain it only stores
                    // complete = false.
                    evaluateWin();

                }
            });
            // Long press toggles the key's number as a note on the cell
            thisKey.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    TextView focusNumber = (TextView) findViewById(R.id.focus_num);
                    focusNumber.setText("");

                    // The digit is cleared, and both strings are saved below.
                    currentPuzzle = currentPuzzle.substring(0, i) + "0" + currentPuzzle.substring(i + 1);
                    t.setText("");

                    // Note slots are packed left, so the first '0' slot gives the count: slot 0
                    // empty means no notes, slot 1 empty means one, slot 2 empty means two, and
                    // otherwise there are three. Pressing a digit that is already noted removes it
                    // and shifts the rest left; a new digit goes into the first free slot.
                    if (Character.toString(currentNotes.charAt(i * 3)).equals("0")) {
                        // With no notes yet, the digit becomes the only note: "000" with 4 gives
                        // "400".
                        currentNotes = currentNotes.substring(0, (i * 3)) + thisKey.getText().toString() + currentNotes.substring(i * 3 + 1);
                    } else if (Character.toString(currentNotes.charAt(i * 3 + 1)).equals("0")) {
                        if (thisKey.getText().equals(Character.toString(currentNotes.charAt(i * 3)))) {
                            // With one note equal to the key, all three slots go back to '0'.
                            currentNotes = currentNotes.substring(0, (i * 3)) + "000" + currentNotes.substring(i * 3 + 3);
                        } else {
                            currentNotes = currentNotes.substring(0, (i * 3 + 1)) + thisKey.getText().toString() + currentNotes.substring(i * 3 + 2);
                        }
                    } else if (Character.toString(currentNotes.charAt(i * 3 + 2)).equals("0")) {
                        if (thisKey.getText().equals(Character.toString(currentNotes.charAt(i * 3)))) {
                            // With two notes, removing the first: "470" with 4 gives "700".
                            currentNotes = currentNotes.substring(0, (i * 3)) + Character.toString(currentNotes.charAt(i * 3 + 1)) + "00" + currentNotes.substring(i * 3 + 3);
                        } else if (thisKey.getText().equals(Character.toString(currentNotes.charAt(i * 3 + 1)))) {
                            currentNotes = currentNotes.substring(0, (i * 3)) + Character.toString(currentNotes.charAt(i * 3)) + "00" + currentNotes.substring(i * 3 + 3);
                        } else {
                            // With two notes, adding a third: "470" with 2 gives "472".
                            currentNotes = currentNotes.substring(0, (i * 3 + 2)) + thisKey.getText().toString() + currentNotes.substring(i * 3 + 3);
                        }
                    } else {
                        // With three notes, a matching digit is removed using the same left shift
                        // as the tap handler.
                        if (thisKey.getText().equals(Character.toString(currentNotes.charAt(i * 3)))) {
                            currentNotes = currentNotes.substring(0, (i * 3)) + Character.toString(currentNotes.charAt(i * 3 + 1)) + Character.toString(currentNotes.charAt(i * 3 + 2)) + "0" + currentNotes.substring(i * 3 + 3);
                        } else if (thisKey.getText().equals(Character.toString(currentNotes.charAt(i * 3 + 1)))) {
                            currentNotes = currentNotes.substring(0, (i * 3)) + Character.toString(currentNotes.charAt(i * 3)) + Character.toString(currentNotes.charAt(i * 3 + 2)) + "0" + currentNotes.substring(i * 3 + 3);
                        } else if (thisKey.getText().equals(Character.toString(currentNotes.charAt(i * 3 + 2)))) {
                            currentNotes = currentNotes.substring(0, (i * 3)) + Character.toString(currentNotes.charAt(i * 3)) + Character.toString(currentNotes.charAt(i * 3 + 1)) + "0" + currentNotes.substring(i * 3 + 3);
                        } else {
                            // A fourth, different digit is refused: the notes are rebuilt
                            // unchanged, and the selection closes as after a tap, with the frame
                            // shrinking and the keys disarmed.
                            currentNotes = currentNotes.substring(0, (i * 3)) + Character.toString(currentNotes.charAt(i * 3)) + Character.toString(currentNotes.charAt(i * 3 + 1)) + Character.toString(currentNotes.charAt(i * 3 + 2)) + currentNotes.substring(i * 3 + 3);

                            findViewById(R.id.focus).animate().scaleX(0).scaleY(0).setInterpolator(materialOut).setStartDelay(two).setDuration(one);
                            thisKey.setScaleX(1.2f);
                            thisKey.setScaleY(1.2f);
                            thisKey.animate().scaleX(1).scaleY(1).setInterpolator(materialOut).setStartDelay(0).setDuration(two);
                            findViewById(R.id.puzzle_keys).animate().alpha(0.3f).setInterpolator(materialOut).setStartDelay(0).setDuration(two);
                            removeKeyListeners();

                        }
                    }

                    // The focus frame shows the updated notes with the '0' placeholders stripped.
                    TextView focusNote = (TextView) findViewById(R.id.focus_note);
                    String thisNote = Character.toString(currentNotes.charAt(i * 3)) + " " + Character.toString(currentNotes.charAt(i * 3 + 1)) + " " + Character.toString(currentNotes.charAt(i * 3 + 2));
                    thisNote = thisNote.replace("0 ", "").replace(" 0", "").replace("0", "");
                    focusNote.setText(thisNote);


                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("currentPuzzle", currentPuzzle);
                    editor.putString("currentNotes", currentNotes);
                    editor.commit();
                    setNotes();
                    countNumbers();

                    return true;
                }
            });
        }
    }

    /**
     * Dims the keys to 0.3 and clears both handlers on all nine keys, so key presses do nothing
     * until addKeyListeners binds them to a cell again.
     */
    public void removeKeyListeners() {
        findViewById(R.id.puzzle_keys).animate().alpha(0.3f).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
        for (int k = 1; k <= 9; k++) {
            String keyId = "game_key_" + k;
            TextView thisKey = (TextView) findViewById(getResources().getIdentifier(keyId, "id", "com.cysavo.doku"));
            thisKey.setOnClickListener(null);
            thisKey.setOnLongClickListener(null);
        }
    }

    /**
     * Sets gameDifficulty from the tapped option view, 1 to 4 by its ID; any other view leaves it
     * unchanged. It then collapses the previous option's underline, dims all four labels to 0.4
     * and brightens the chosen label and its underline. It also puts the matching title above the
     * timer and saves the difficulty. gameDifficulty must already be 1 to 4 on entry, since it
     * names the underline to collapse and indexes the four titles.
     */
    public void setDifficulty(View v) {
        findViewById(R.id.difficulty_option1_text).setAlpha(0.4f);
        findViewById(R.id.difficulty_option2_text).setAlpha(0.4f);
        findViewById(R.id.difficulty_option3_text).setAlpha(0.4f);
        findViewById(R.id.difficulty_option4_text).setAlpha(0.4f);

        // The underline collapsed here belongs to the value from before this call.
        String selectedOptionRule = "difficulty_option" + gameDifficulty + "_rule";
        int selectedRuleID = getResources().getIdentifier(selectedOptionRule, "id", "com.cysavo.doku");
        findViewById(selectedRuleID).animate().scaleX(0.0f).setInterpolator(materialOut).setDuration(one);

        if (v.getId() == R.id.difficulty_option1) {
            gameDifficulty = 1;
        } else if (v.getId() == R.id.difficulty_option2) {
            gameDifficulty = 2;
        } else if (v.getId() == R.id.difficulty_option3) {
            gameDifficulty = 3;
        } else if (v.getId() == R.id.difficulty_option4) {
            gameDifficulty = 4;
        }

        Resources resources = getResources();
        int[] titles = {R.string.difficulty_title1, R.string.difficulty_title2, R.string.difficulty_title3, R.string.difficulty_title4};
        // titles is indexed by gameDifficulty - 1, so difficulty 3 shows difficulty_title3.
        String titleString = resources.getString(titles[gameDifficulty - 1]);
        TextView titleView = (TextView) findViewById(R.id.timer_title);
        titleView.setText(titleString);

        String thisOption = "difficulty_option" + gameDifficulty + "_text";
        int optionID = getResources().getIdentifier(thisOption, "id", "com.cysavo.doku");

        String optionRule = "difficulty_option" + gameDifficulty + "_rule";
        int ruleID = getResources().getIdentifier(optionRule, "id", "com.cysavo.doku");

        findViewById(optionID).animate().alpha(1.0f).setInterpolator(materialIn).setDuration(two);
        findViewById(ruleID).animate().scaleX(1.0f).setInterpolator(materialIn).setDuration(two);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("difficulty", gameDifficulty);
        editor.commit();
    }

    /**
     * Puts the four difficulty options in their starting state for setupGame's entrance animation:
     * transparent and at half scale.
     */
    public void resetDifficulty() {
        for (int i = 1; i <= 4; i++) {
            String myOption = "difficulty_option" + i;
            int myOptionID = getResources().getIdentifier(myOption, "id", "com.cysavo.doku");
            findViewById(myOptionID).setAlpha(0);
            findViewById(myOptionID).setScaleX(0.5f);
            findViewById(myOptionID).setScaleY(0.5f);
        }
    }

    /**
     * Returns the three menu items to their hidden start state (transparent, half scale, underline
     * collapsed) and hides the container. The container's alpha is reset to 1, so once it is made
     * visible, the items' own animations decide what shows.
     */
    public void resetMenu() {
        findViewById(R.id.menu_main).setAlpha(1);
        findViewById(R.id.menu_clearall).setAlpha(0);
        findViewById(R.id.menu_clearall).setScaleX(0.5f);
        findViewById(R.id.menu_clearall).setScaleY(0.5f);
        findViewById(R.id.menu_clearall_rule).setScaleX(0.0f);
        findViewById(R.id.menu_startnew).setAlpha(0);
        findViewById(R.id.menu_startnew).setScaleX(0.5f);
        findViewById(R.id.menu_startnew).setScaleY(0.5f);
        findViewById(R.id.menu_startnew_rule).setScaleX(0.0f);
        findViewById(R.id.menu_howto).setAlpha(0);
        findViewById(R.id.menu_howto).setScaleX(0.5f);
        findViewById(R.id.menu_howto).setScaleY(0.5f);
        findViewById(R.id.menu_howto_rule).setScaleX(0.0f);

        findViewById(R.id.menu_startnew).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_clearall).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_howto).setVisibility(View.VISIBLE);

        findViewById(R.id.menu_main).setVisibility(View.INVISIBLE);
    }

    /**
     * Applies one of eight grid symmetries chosen with nextInt(8): identity, the two mirrors, the
     * two diagonal transposes, and rotations by 90, 180 and 270 degrees. Each maps rows, columns
     * and boxes onto rows, columns and boxes, so a valid puzzle stays valid and one stored string
     * can yield up to eight different boards. The result becomes both the givens and the player's
     * grid, which discards any progress, and it is then drawn and saved.
     */
    public void transformPuzzle(String randomPuzzle) {
        int randomTransformation = new Random().nextInt(8);

        if (randomTransformation == 0) {
            initPuzzle = randomPuzzle;
            currentPuzzle = initPuzzle;
        } else if (randomTransformation == 1) {
            // Mirror left to right
            char[] puzzleChars = randomPuzzle.toCharArray();
            int m;
            // m is the row start. Columns 0↔8, 1↔7, 2↔6 and 3↔5 swap and column 4 stays; in row 1,
            // for example, index 9 swaps with 17.
            for (int i = 0; i <= 8; i++) {
                m = i * 9;
                char temp = puzzleChars[m + 0];
                puzzleChars[m + 0] = puzzleChars[m + 8];
                puzzleChars[m + 8] = temp;
                temp = puzzleChars[m + 1];
                puzzleChars[m + 1] = puzzleChars[m + 7];
                puzzleChars[m + 7] = temp;
                temp = puzzleChars[m + 2];
                puzzleChars[m + 2] = puzzleChars[m + 6];
                puzzleChars[m + 6] = temp;
                temp = puzzleChars[m + 3];
                puzzleChars[m + 3] = puzzleChars[m + 5];
                puzzleChars[m + 5] = temp;
            }
            initPuzzle = String.valueOf(puzzleChars);
            currentPuzzle = initPuzzle;
        } else if (randomTransformation == 2) {
            // Mirror top to bottom
            char[] puzzleChars = randomPuzzle.toCharArray();
            for (int i = 0; i <= 8; i++) {
                // Index i is column i of row 0, and i + 72 is the same column in row 8. The swaps
                // pair rows 0↔8, 1↔7, 2↔6 and 3↔5, and row 4 (indices 36 to 44) is left alone.
                char temp = puzzleChars[i + 0];
                puzzleChars[i + 0] = puzzleChars[i + 72];
                puzzleChars[i + 72] = temp;
                temp = puzzleChars[i + 9];
                puzzleChars[i + 9] = puzzleChars[i + 63];
                puzzleChars[i + 63] = temp;
                temp = puzzleChars[i + 18];
                puzzleChars[i + 18] = puzzleChars[i + 54];
                puzzleChars[i + 54] = temp;
                temp = puzzleChars[i + 27];
                puzzleChars[i + 27] = puzzleChars[i + 45];
                puzzleChars[i + 45] = temp;
            }
            initPuzzle = String.valueOf(puzzleChars);
            currentPuzzle = initPuzzle;
        } else if (randomTransformation == 3) {
            // Transpose along the anti-diagonal
            char[] puzzleChars = randomPuzzle.toCharArray();
            // Swaps cell (row i, column n) with (8 - n, 8 - i), which is index 80 - n * 9 - i.
            // nLimit falls from 7, so each row only visits cells with i + n < 8 and every pair is
            // swapped once. For example, index 7 at (0, 7) swaps with 17 at (1, 8), and cells with
            // i + n = 8 stay.
            int nLimit = 7;
            for (int i = 0; i <= 7; i++) {
                for (int n = 0; n <= nLimit; n++) {
                    char temp = puzzleChars[i * 9 + n];
                    puzzleChars[i * 9 + n] = puzzleChars[80 - n * 9 - i];
                    puzzleChars[80 - n * 9 - i] = temp;
                }
                nLimit--;
            }
            initPuzzle = String.valueOf(puzzleChars);
            currentPuzzle = initPuzzle;
        } else if (randomTransformation == 4) {
            // Transpose along the main diagonal
            char[] puzzleChars = randomPuzzle.toCharArray();
            // Swaps (i, n) with (n, i) only for n > i, so each pair is swapped once; index 1 swaps
            // with 9, and the diagonal cells 0, 10, ..., 80 stay.
            int nStart = 1;
            for (int i = 0; i <= 7; i++) {
                for (int n = nStart; n <= 8; n++) {
                    char temp = puzzleChars[i * 9 + n];
                    puzzleChars[i * 9 + n] = puzzleChars[n * 9 + i];
                    puzzleChars[n * 9 + i] = temp;
                }
                nStart++;
            }
            initPuzzle = String.valueOf(puzzleChars);
            currentPuzzle = initPuzzle;
        } else if (randomTransformation == 5) {
            // Rotate clockwise
            char[] puzzleChars = randomPuzzle.toCharArray();
            // A four-way cycle: (i, n) takes (8 - n, i), which takes (8 - i, 8 - n), which takes
            // (n, 8 - i), which takes the saved (i, n). Rows 0 to 3 and columns 0 to 4 make 20
            // cells whose four images cover the other 60, leaving only the centre, index 40,
            // fixed. For example, index 0 takes 72, 72 takes 80, 80 takes 8, and 8 takes the old
            // 0.
            for (int i = 0; i <= 3; i++) {
                for (int n = 0; n <= 4; n++) {
                    char temp = puzzleChars[i * 9 + n];
                    puzzleChars[i * 9 + n] = puzzleChars[72 - n * 9 + i];
                    puzzleChars[72 - n * 9 + i] = puzzleChars[80 - i * 9 - n];
                    puzzleChars[80 - i * 9 - n] = puzzleChars[n * 9 + 8 - i];
                    puzzleChars[n * 9 + 8 - i] = temp;
                }
            }
            initPuzzle = String.valueOf(puzzleChars);
            currentPuzzle = initPuzzle;
        } else if (randomTransformation == 6) {
            // Rotate by 180 degrees
            initPuzzle = new StringBuffer(randomPuzzle).reverse().toString();
            currentPuzzle = initPuzzle;
        } else if (randomTransformation == 7) {
            // Rotate counter-clockwise
            char[] puzzleChars = randomPuzzle.toCharArray();
            // The same cycle as the clockwise case, run the other way: index 0 takes 8, 8 takes
            // 80, 80 takes 72, and 72 takes the old 0.
            for (int i = 0; i <= 3; i++) {
                for (int n = 0; n <= 4; n++) {
                    char temp = puzzleChars[i * 9 + n];
                    puzzleChars[i * 9 + n] = puzzleChars[n * 9 + 8 - i];
                    puzzleChars[n * 9 + 8 - i] = puzzleChars[80 - i * 9 - n];
                    puzzleChars[80 - i * 9 - n] = puzzleChars[72 - n * 9 + i];
                    puzzleChars[72 - n * 9 + i] = temp;
                }
            }
            initPuzzle = String.valueOf(puzzleChars);
            currentPuzzle = initPuzzle;
        }

        // setPuzzle rebinds every cell so the new givens are locked. Notes are not redrawn here;
        // resumeGame's setNotes follows in the new-game path.
        setPuzzle(initPuzzle, currentPuzzle);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("initPuzzle", initPuzzle);
        editor.putString("currentPuzzle", currentPuzzle);
        editor.commit();
    }

    /**
     * Restyles the whole screen for the current lowPower value and saves it. Normal mode restores
     * the theme colour, the background image alpha (0.2 when paused, 0.12 in play), the light
     * cover and the standard text styles, and recolours digits when the game is solved. Low power
     * uses black backgrounds, the _lp styles, dimmer grid lines and a bottom rule line. The round
     * button's icon is swapped for its counterpart by reading the drawable ID stored in the icon's
     * tag.
     */
    public void setLowPower() {
        if (!lowPower) {
            if (gamePaused) {
                findViewById(R.id.game_image).setAlpha(0.2f);
            } else {
                findViewById(R.id.game_image).setAlpha(0.12f);
            }
            findViewById(R.id.view_sudoku).setBackgroundColor(currentColor);
            findViewById(R.id.cover).setBackgroundColor(getResources().getColor(R.color.Grey200));
            findViewById(R.id.rule_bottom).setVisibility(View.GONE);

            TextView textTimerTitle = (TextView) findViewById(R.id.timer_title);
            textTimerTitle.setTextAppearance(getApplicationContext(), R.style.TitleType);
            TextView textTimer = (TextView) findViewById(R.id.timer);
            textTimer.setTextAppearance(getApplicationContext(), R.style.TimerType);

            findViewById(R.id.puzzle_board).setBackgroundResource(R.drawable.board);

            findViewById(R.id.puzzle_rules_k).setAlpha(1);
            findViewById(R.id.puzzle_rules_h).setAlpha(1);
            findViewById(R.id.puzzle_rules_v).setAlpha(1);


            for (int i = 0; i <= 80; i++) {
                String cellName = "num" + i;
                int cellID = getResources().getIdentifier(cellName, "id", "com.cysavo.doku");
                final TextView myText = (TextView) findViewById(cellID);
                myText.setTextAppearance(getApplicationContext(), R.style.NumType);
                String noteName = "note" + i;
                int noteID = getResources().getIdentifier(noteName, "id", "com.cysavo.doku");
                final TextView myNote = (TextView) findViewById(noteID);
                myNote.setTextAppearance(getApplicationContext(), R.style.NoteType);
                if (gameComplete) {
                    myText.setTextColor(currentColor);
                }
            }
            for (int k = 1; k <= 9; k++) {
                String keyId = "game_key_" + k;
                final TextView thisKey = (TextView) findViewById(getResources().getIdentifier(keyId, "id", "com.cysavo.doku"));
                thisKey.setTextAppearance(getApplicationContext(), R.style.KeyType);
            }

            TextView menuOption1 = (TextView) findViewById(R.id.menu_clearall_text);
            TextView menuOption2 = (TextView) findViewById(R.id.menu_startnew_text);
            TextView menuOption3 = (TextView) findViewById(R.id.menu_howto_text);

            menuOption1.setTextAppearance(getApplicationContext(), R.style.MenuType);
            menuOption2.setTextAppearance(getApplicationContext(), R.style.MenuType);
            menuOption3.setTextAppearance(getApplicationContext(), R.style.MenuType);

            findViewById(R.id.menu_clearall_rule).setBackgroundColor(getResources().getColor(R.color.Grey800));
            findViewById(R.id.menu_startnew_rule).setBackgroundColor(getResources().getColor(R.color.Grey800));
            findViewById(R.id.menu_howto_rule).setBackgroundColor(getResources().getColor(R.color.Grey800));

            findViewById(R.id.game_button).setBackgroundResource(R.drawable.button);

            // The tag must hold an Integer; initCreate sets one before onResume first calls this
            // method. An icon already in this mode's set matches no branch and stays as it is.
            int resId = (Integer) findViewById(R.id.game_button_icon).getTag();
            if (resId == R.drawable.ic_action_pause_lp) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_pause);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_pause);
            } else if (resId == R.drawable.ic_action_play_arrow_lp) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_play_arrow);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_play_arrow);
            } else if (resId == R.drawable.ic_action_add_lp) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_add);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_add);
            } else if (resId == R.drawable.ic_action_share_lp) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_share);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_share);
            } else if (resId == R.drawable.ic_action_close_lp) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_close);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_close);
            }

            TextView howToCopy1 = (TextView) findViewById(R.id.howto_copy1);
            howToCopy1.setTextAppearance(getApplicationContext(), R.style.CopyType);
            TextView howToCopy2 = (TextView) findViewById(R.id.howto_copy2);
            howToCopy2.setTextAppearance(getApplicationContext(), R.style.CopyType);
            TextView howToCopy3 = (TextView) findViewById(R.id.howto_copy3);
            howToCopy3.setTextAppearance(getApplicationContext(), R.style.CopyType);
            TextView howToCopy4 = (TextView) findViewById(R.id.howto_copy4);
            howToCopy4.setTextAppearance(getApplicationContext(), R.style.CopyType);
            TextView howToCopy5 = (TextView) findViewById(R.id.howto_copy5);
            howToCopy5.setTextAppearance(getApplicationContext(), R.style.CopyType);
            // howto_copy5 gets an explicit size of unit / 5 in scaled pixels after its style is
            // applied; a 100 px unit gives 20 sp.
            howToCopy5.setTextSize(unit / 5);

            TextView howToTitle1 = (TextView) findViewById(R.id.howto_title1);
            howToTitle1.setTextAppearance(getApplicationContext(), R.style.TitleType);
            howToTitle1.setTextColor(getResources().getColor(R.color.Grey800));
            TextView howToTitle2 = (TextView) findViewById(R.id.howto_title2);
            howToTitle2.setTextAppearance(getApplicationContext(), R.style.TitleType);
            howToTitle2.setTextColor(getResources().getColor(R.color.Grey800));

            countNumbers();
        } else {
            // The background image is nearly hidden, at 0.01 alpha, in low power mode.
            findViewById(R.id.game_image).setAlpha(0.01f);
            findViewById(R.id.view_sudoku).setBackgroundColor(getResources().getColor(R.color.Black));
            findViewById(R.id.cover).setBackgroundColor(getResources().getColor(R.color.Black));

            // The bottom rule sits u001 above the screen bottom.
            int ruleBottomY = Math.round(findViewById(R.id.view_sudoku).getHeight() - getResources().getDimension(R.dimen.u001));
            findViewById(R.id.rule_bottom).setY(ruleBottomY);

            findViewById(R.id.rule_bottom).setVisibility(View.VISIBLE);

            TextView textTimerTitle = (TextView) findViewById(R.id.timer_title);
            textTimerTitle.setTextAppearance(getApplicationContext(), R.style.TitleType_lp);
            TextView textTimer = (TextView) findViewById(R.id.timer);
            textTimer.setTextAppearance(getApplicationContext(), R.style.TimerType_lp);

            findViewById(R.id.puzzle_board).setBackgroundResource(R.drawable.board_lp);

            findViewById(R.id.puzzle_rules_k).setAlpha(0.8f);
            findViewById(R.id.puzzle_rules_h).setAlpha(0.3f);
            findViewById(R.id.puzzle_rules_v).setAlpha(0.3f);

            for (int i = 0; i <= 80; i++) {
                String cellName = "num" + i;
                int cellID = getResources().getIdentifier(cellName, "id", "com.cysavo.doku");
                final TextView myText = (TextView) findViewById(cellID);
                myText.setTextAppearance(getApplicationContext(), R.style.NumType_lp);
                String noteName = "note" + i;
                int noteID = getResources().getIdentifier(noteName, "id", "com.cysavo.doku");
                final TextView myNote = (TextView) findViewById(noteID);
                myNote.setTextAppearance(getApplicationContext(), R.style.NoteType_lp);
            }
            for (int k = 1; k <= 9; k++) {
                String keyId = "game_key_" + k;
                final TextView thisKey = (TextView) findViewById(getResources().getIdentifier(keyId, "id", "com.cysavo.doku"));
                thisKey.setTextAppearance(getApplicationContext(), R.style.KeyType_lp);
            }

            TextView menuOption1 = (TextView) findViewById(R.id.menu_clearall_text);
            TextView menuOption2 = (TextView) findViewById(R.id.menu_startnew_text);
            TextView menuOption3 = (TextView) findViewById(R.id.menu_howto_text);

            menuOption1.setTextAppearance(getApplicationContext(), R.style.MenuType_lp);
            menuOption2.setTextAppearance(getApplicationContext(), R.style.MenuType_lp);
            menuOption3.setTextAppearance(getApplicationContext(), R.style.MenuType_lp);

            findViewById(R.id.menu_clearall_rule).setBackgroundColor(getResources().getColor(R.color.Grey50));
            findViewById(R.id.menu_startnew_rule).setBackgroundColor(getResources().getColor(R.color.Grey50));
            findViewById(R.id.menu_howto_rule).setBackgroundColor(getResources().getColor(R.color.Grey50));

            findViewById(R.id.game_button).setBackgroundResource(R.drawable.button_lp);

            int resId = (Integer) findViewById(R.id.game_button_icon).getTag();
            if (resId == R.drawable.ic_action_pause) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_pause_lp);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_pause_lp);
            } else if (resId == R.drawable.ic_action_play_arrow) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_play_arrow_lp);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_play_arrow_lp);
            } else if (resId == R.drawable.ic_action_add) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_add_lp);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_add_lp);
            } else if (resId == R.drawable.ic_action_share) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_share_lp);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_share_lp);
            } else if (resId == R.drawable.ic_action_close) {
                findViewById(R.id.game_button_icon).setBackgroundResource(R.drawable.ic_action_close_lp);
                findViewById(R.id.game_button_icon).setTag(R.drawable.ic_action_close_lp);
            }

            TextView howToCopy1 = (TextView) findViewById(R.id.howto_copy1);
            howToCopy1.setTextAppearance(getApplicationContext(), R.style.CopyType_lp);
            TextView howToCopy2 = (TextView) findViewById(R.id.howto_copy2);
            howToCopy2.setTextAppearance(getApplicationContext(), R.style.CopyType_lp);
            TextView howToCopy3 = (TextView) findViewById(R.id.howto_copy3);
            howToCopy3.setTextAppearance(getApplicationContext(), R.style.CopyType_lp);
            TextView howToCopy4 = (TextView) findViewById(R.id.howto_copy4);
            howToCopy4.setTextAppearance(getApplicationContext(), R.style.CopyType_lp);
            TextView howToCopy5 = (TextView) findViewById(R.id.howto_copy5);
            howToCopy5.setTextAppearance(getApplicationContext(), R.style.CopyType_lp);
            howToCopy5.setTextSize(unit / 5);

            TextView howToTitle1 = (TextView) findViewById(R.id.howto_title1);
            howToTitle1.setTextAppearance(getApplicationContext(), R.style.TitleType_lp);
            TextView howToTitle2 = (TextView) findViewById(R.id.howto_title2);
            howToTitle2.setTextAppearance(getApplicationContext(), R.style.TitleType_lp);
        }

        // The value is saved on every call, including onResume's call, which only reapplies the
        // loaded value.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("lowPower", lowPower);
        editor.commit();
        // The recount reapplies the strike-throughs using the drawable for the new mode.
        countNumbers();

    }

    /**
     * Loads the saved game from preferences. Missing values fall back to a built-in starting
     * puzzle, empty notes, the first theme colour, bg01, difficulty 1 and no saved game. It then
     * builds the views with initCreate and schedules animateCreate 600 ms later, once views have
     * been laid out and report their sizes. The screen is kept on while this activity is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_sudoku);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        int[] bgColors = getResources().getIntArray(R.array.appThemes);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        gameExists = settings.getBoolean("game", false);
        gameComplete = settings.getBoolean("complete", false);
        // FTUE defaults to true when nothing is saved; resumeGame saves it as false.
        FTUE = settings.getBoolean("FTUE", true);
        gameDifficulty = settings.getInt("difficulty", 1);
        currentColor = settings.getInt("bgcolor", bgColors[0]);
        currentBG = settings.getString("bgimage", "bg01");
        initPuzzle = settings.getString("initPuzzle", "072000000916080000345020070090504086008201300460807020080050213000070859000000460");
        currentPuzzle = settings.getString("currentPuzzle", "072000000916080000345020070090504086008201300460807020080050213000070859000000460");
        currentNotes = settings.getString("currentNotes", "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000");
        // currentTime and lowPower fall back to their field values, 0 and false.
        currentTime = settings.getLong("time", currentTime);
        lowPower = settings.getBoolean("lowPower", lowPower);

        gameInit = true;
        // A saved game stays paused until the launch sequence resumes it, so leaving before then
        // keeps the saved time.
        gamePaused = gameExists;
        gameTimer = (Chronometer) findViewById(R.id.timer);

        // unit must be set before initCreate, which positions views by it.
        unit = Math.round(getResources().getDimension(R.dimen.u1));
        initCreate();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                animateCreate();
            }
        }, six);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reapplies the saved theme and notes, then decides what to show. On the first resume after
     * onCreate it plays the launch sequence: a saved game swaps the launch drawable at 2.2 s and
     * resumes at 2.8 s, while a new install shows the first-run screen at 2.8 s. On later resumes,
     * a saved, unsolved game resumes after 800 ms, and a solved game is left as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setLowPower();
        setNotes();

        if (gameInit) {
            if (gameExists) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.game_launch).setBackgroundResource(R.drawable.launch_out);
                        findViewById(R.id.game_button).setAlpha(0);
                    }
                }, 2200);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resumeGame();
                        findViewById(R.id.game_launch).animate().alpha(0).setInterpolator(materialOut).setStartDelay(0).setDuration(one);
                    }
                }, 2800);
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setFTUE();
                    }
                }, 2800);
            }


        } else {
            if (gameExists && !gameComplete) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        resumeGame();
                    }
                }, 800);
            }
        }

        // Cleared so that only the first resume plays the launch sequence.
        gameInit = false;
    }

    /**
     * Pauses a running, unsolved game and strips the handlers from the menu items and round
     * button, so taps do nothing while the activity is in the background. resumeGame, reached
     * through the next onResume, binds them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (gameExists && !gameComplete) {
            pauseGame();
            findViewById(R.id.menu_clearall).setOnClickListener(null);
            findViewById(R.id.menu_startnew).setOnClickListener(null);
            findViewById(R.id.menu_howto).setOnClickListener(null);
            findViewById(R.id.game_button).setOnClickListener(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
